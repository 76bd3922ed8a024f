package com.example.magicalcharacters.network;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.MagicianData;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client → Server: a magician turns the current spheres into the spell the cast key will fire. */
public record InvokePacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<InvokePacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "invoke"));

    public static final StreamCodec<ByteBuf, InvokePacket> STREAM_CODEC = StreamCodec.unit(new InvokePacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** The spheres stay, so the same spell can be invoked again; fewer than three give "none". */
    public static void handle(InvokePacket packet, ServerPlayer player) {
        if (CharacterData.of(player) != CharacterType.MAGICIAN) return;
        MagicianData data = player.getData(ModAttachments.MAGICIAN.get());
        data.spell = SpellLogic.identify(data.spheres);
        PacketDistributor.sendToPlayer(player, SphereSyncPacket.of(data));
    }
}
