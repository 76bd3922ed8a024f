/*
 * Server-to-client offset of the magician's sphere ring from the wrist. It is sent as three
 * doubles, x, y and z. The client handler passes them to WristOffsetConfig.set on the main thread.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.client.WristOffsetConfig;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → Client: where the magician's sphere ring sits relative to the wrist. */
public record WristOffsetPacket(double x, double y, double z) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<WristOffsetPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "wrist_offset"));

    /**
     * Decoded values reach the constructor in the order listed, so these lines must stay x, y, z;
     * swapping two of them would swap those axes on the client.
     */
    public static final StreamCodec<ByteBuf, WristOffsetPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.DOUBLE, WristOffsetPacket::x,
                    ByteBufCodecs.DOUBLE, WristOffsetPacket::y,
                    ByteBufCodecs.DOUBLE, WristOffsetPacket::z,
                    WristOffsetPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(WristOffsetPacket packet, IPayloadContext ctx) {
        // The config is updated from queued work on the client main thread, not from the network
        // thread.
        ctx.enqueueWork(() -> WristOffsetConfig.set(packet.x(), packet.y(), packet.z()));
    }
}
