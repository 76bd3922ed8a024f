package com.example.magicalcharacters.network;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.client.CharacterClientData;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → Client: the player's character, by CharacterType id; the keybinds route keys by it. */
public record CharacterSyncPacket(String characterId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CharacterSyncPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "character_sync"));

    public static final StreamCodec<ByteBuf, CharacterSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, CharacterSyncPacket::characterId,
                    CharacterSyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** An unknown id leaves the client with no character, as before the first choice. */
    public static void handle(CharacterSyncPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> CharacterClientData.set(CharacterType.byId(packet.characterId())));
    }
}
