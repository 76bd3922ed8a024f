package com.example.magicalcharacters.network;

import com.example.magicalcharacters.client.CooldownClientState;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → Client: the skill or spell with this label is on cooldown for seconds more; 0 clears it. */
public record CooldownNotifyPacket(String label, int seconds) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CooldownNotifyPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "cooldown_notify"));

    public static final StreamCodec<ByteBuf, CooldownNotifyPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, CooldownNotifyPacket::label,
                    ByteBufCodecs.VAR_INT, CooldownNotifyPacket::seconds,
                    CooldownNotifyPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** The registration already runs this through enqueueWork, so it applies at once. */
    public static void handle(CooldownNotifyPacket packet, IPayloadContext ctx) {
        CooldownClientState.set(packet.label(), packet.seconds());
    }
}
