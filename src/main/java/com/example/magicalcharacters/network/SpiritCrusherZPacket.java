/*
 * Client-to-server press of the Spirit Crusher's Z charge, with no payload. The server checks its
 * own record of the player's character before calling SpiritCrusherSkillHandler.z. A press that
 * arrives from any other character is dropped.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.skill.SpiritCrusherSkillHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Client → Server: the Spirit Crusher's Z (charge). */
public record SpiritCrusherZPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SpiritCrusherZPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "spirit_crusher_z"));

    /**
     * No bytes are written, and every decode returns this same instance.
     */
    public static final StreamCodec<ByteBuf, SpiritCrusherZPacket> STREAM_CODEC =
            StreamCodec.unit(new SpiritCrusherZPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** The client picks this packet from its own copy of the character, which may be stale. */
    public static void handle(SpiritCrusherZPacket packet, ServerPlayer player) {
        // Because the client's choice of packet can lag behind the server, this server-side test
        // decides whether the charge starts.
        if (CharacterData.of(player) == CharacterType.SPIRIT_CRUSHER) {
            SpiritCrusherSkillHandler.z(player);
        }
    }
}
