/*
 * Checks a character id the client sent and, if it names a CharacterType, stores that choice on
 * the server player and echoes it back in a CharacterSyncPacket.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client → Server: the character picked in CharacterSelectScreen, by CharacterType id. */
public record CharacterSelectPacket(String characterId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CharacterSelectPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "character_select"));

    /**
     * The codec takes any UTF-8 text without checking it, so handle is the only place an id is
     * validated.
     */
    public static final StreamCodec<ByteBuf, CharacterSelectPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, CharacterSelectPacket::characterId,
                    CharacterSelectPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** An unknown id is ignored; a valid one is stored and echoed so the client's copy follows. */
    public static void handle(CharacterSelectPacket packet, ServerPlayer player) {
        CharacterType type = CharacterType.byId(packet.characterId());
        // A null here means no CharacterType matched, so neither the stored character nor the
        // client changes.
        if (type == null) return;
        // A new CharacterData replaces the attachment outright; nothing from the earlier character
        // is kept.
        player.setData(ModAttachments.CHARACTER.get(), new CharacterData(type));
        // The reply carries the resolved type's own id rather than the string received, and
        // CharacterSyncPacket.handle resolves it again on the client.
        PacketDistributor.sendToPlayer(player, new CharacterSyncPacket(type.id()));
    }
}
