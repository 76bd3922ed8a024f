/*
 * Server-to-client flag for whether the Spirit Crusher's C cast is holding the player in place.
 * The single boolean is stored in SpiritCrusherClientState on the client main thread. The lock
 * stays set until a packet carrying false arrives.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.client.SpiritCrusherClientState;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → Client: the Spirit Crusher's C cast pins the player (true) or releases it (false). */
public record SpiritCrusherCLockPacket(boolean locked) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SpiritCrusherCLockPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "spirit_crusher_c_lock"));

    /**
     * One boolean on the wire, passed straight to the record constructor when decoding.
     */
    public static final StreamCodec<ByteBuf, SpiritCrusherCLockPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SpiritCrusherCLockPacket::locked,
                    SpiritCrusherCLockPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SpiritCrusherCLockPacket packet, IPayloadContext ctx) {
        // The state is written from queued work on the client main thread, not directly from the
        // network thread.
        ctx.enqueueWork(() -> SpiritCrusherClientState.setCLocked(packet.locked()));
    }
}
