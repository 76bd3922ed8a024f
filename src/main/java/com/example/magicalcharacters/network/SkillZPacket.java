package com.example.magicalcharacters.network;

import com.example.magicalcharacters.reality.RealityScalerHandler;
import com.example.magicalcharacters.skill.SkillZHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Client → Server: Skill Z, sent by every character except the magician and the Spirit Crusher. */
public record SkillZPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SkillZPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "skill_z"));

    /** The press itself is the message, so nothing goes on the wire. */
    public static final StreamCodec<ByteBuf, SkillZPacket> STREAM_CODEC = StreamCodec.unit(new SkillZPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SkillZPacket packet, ServerPlayer player) {
        // Reality Scaler gets first claim on slot index 0, as SkillCPacket does with 2.
        if (RealityScalerHandler.tryActivate(player, 0)) return; // Z slot
        // SkillZHandler dispatches the remaining characters by the server-side choice.
        SkillZHandler.activate(player);
    }
}
