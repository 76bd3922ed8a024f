package com.example.magicalcharacters.network;

import com.example.magicalcharacters.skill.SkillCHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client: the server's tunables that client rendering reads, so a remote client draws
 * the Requiem soul trail with the server's length and width rather than its own defaults.
 */
public record BalanceConfigSyncPacket(double trailLength, double trailWidth) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BalanceConfigSyncPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "balance_config_sync"));

    public static final StreamCodec<ByteBuf, BalanceConfigSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.DOUBLE, BalanceConfigSyncPacket::trailLength,
                    ByteBufCodecs.DOUBLE, BalanceConfigSyncPacket::trailWidth,
                    BalanceConfigSyncPacket::new);

    /** The server's current values, to send at login or after they change. */
    public static BalanceConfigSyncPacket current() {
        return new BalanceConfigSyncPacket(SkillCHandler.getTrailLength(), SkillCHandler.getTrailWidth());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(BalanceConfigSyncPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            SkillCHandler.setTrailLength(packet.trailLength());
            SkillCHandler.setTrailWidth(packet.trailWidth());
        });
    }
}
