package com.example.magicalcharacters.network;

import com.example.magicalcharacters.client.SpiritCrusherClientState;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → Client: the Spirit Crusher charge state, sent every charge tick; speed is 0 when not charging. */
public record SpiritCrusherChargeStatePacket(boolean charging, double speed) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SpiritCrusherChargeStatePacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "spirit_crusher_charge_state"));

    public static final StreamCodec<ByteBuf, SpiritCrusherChargeStatePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SpiritCrusherChargeStatePacket::charging,
                    ByteBufCodecs.DOUBLE, SpiritCrusherChargeStatePacket::speed,
                    SpiritCrusherChargeStatePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Tracking restarts only when a charge begins, so the per-tick updates keep the measured run
     * speed instead of resetting it.
     */
    public static void handle(SpiritCrusherChargeStatePacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (packet.charging() && !SpiritCrusherClientState.isCharging()) {
                SpiritCrusherClientState.beginTracking(Minecraft.getInstance());
            }
            SpiritCrusherClientState.setCharging(packet.charging(), packet.speed());
        });
    }
}
