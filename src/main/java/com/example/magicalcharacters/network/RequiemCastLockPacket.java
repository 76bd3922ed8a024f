/*
 * Carries a single boolean from server to client that switches the client-side Requiem lock flag.
 * The handler queues the change onto the client thread.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.client.RequiemClientLockState;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → Client: activate or release the Requiem skill lock on this client. */
public record RequiemCastLockPacket(boolean active) implements CustomPacketPayload {

    /**
     * The id "magicalcharacters:requiem_cast_lock" identifies this payload on both sides of the
     * connection.
     */
    public static final CustomPacketPayload.Type<RequiemCastLockPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "requiem_cast_lock"));

    /**
     * The wire format is one boolean, read back into the record constructor.
     */
    public static final StreamCodec<ByteBuf, RequiemCastLockPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, RequiemCastLockPacket::active,
                    RequiemCastLockPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RequiemCastLockPacket packet, IPayloadContext ctx) {
        // The registered handler passes the context straight through, so this enqueueWork is what
        // moves the update onto the client thread. true sets the lock and false clears it.
        ctx.enqueueWork(() ->
                RequiemClientLockState.setLocked(packet.active()));
    }
}
