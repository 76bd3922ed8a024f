/*
 * Client-to-server key press for skill V, carrying no data. The server reads the player's
 * character from its own record and forwards the press to ShadowShamanSkillHandler.v only for the
 * Shadow Shaman.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.skill.ShadowShamanSkillHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Client → Server: Skill V, which only the Shadow Shaman has (the ward ring). */
public record SkillVPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SkillVPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "skill_v"));

    /**
     * The press is the whole message, so nothing is written, and decoding always yields this one
     * instance.
     */
    public static final StreamCodec<ByteBuf, SkillVPacket> STREAM_CODEC = StreamCodec.unit(new SkillVPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SkillVPacket packet, ServerPlayer player) {
        // The character comes from the server side, not from the client that sent the press, so a
        // V press from any other character does nothing.
        if (CharacterData.of(player) == CharacterType.SHADOW_SHAMAN) {
            ShadowShamanSkillHandler.v(player);
        }
    }
}
