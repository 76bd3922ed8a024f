/*
 * Client-to-server key press for skill X with an empty body. The handler first offers it to
 * RealityScalerHandler for slot index 1. Only if that declines does it dispatch on the server-side
 * character to the Spirit Crusher or Shadow Shaman handler.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.reality.RealityScalerHandler;
import com.example.magicalcharacters.skill.ShadowShamanSkillHandler;
import com.example.magicalcharacters.skill.SpiritCrusherSkillHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Client → Server: Skill X. Characters without an X skill are ignored. */
public record SkillXPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SkillXPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "skill_x"));

    public static final StreamCodec<ByteBuf, SkillXPacket> STREAM_CODEC = StreamCodec.unit(new SkillXPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SkillXPacket packet, ServerPlayer player) {
        // A true return means the press was used up there, so no character skill below also fires
        // on that press.
        if (RealityScalerHandler.tryActivate(player, 1)) return; // X slot
        CharacterType character = CharacterData.of(player);
        // Any character other than these two falls through both branches, so the press has no
        // effect for them.
        if (character == CharacterType.SPIRIT_CRUSHER) {
            SpiritCrusherSkillHandler.x(player);
        } else if (character == CharacterType.SHADOW_SHAMAN) {
            ShadowShamanSkillHandler.x(player);
        }
    }
}
