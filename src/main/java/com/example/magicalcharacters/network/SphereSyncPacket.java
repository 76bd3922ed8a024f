package com.example.magicalcharacters.network;

import com.example.magicalcharacters.character.MagicianData;
import com.example.magicalcharacters.character.SphereType;
import com.example.magicalcharacters.client.CharacterClientData;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → Client: a magician's spheres (oldest first) and invoked spell, for the HUD and the cast key. */
public record SphereSyncPacket(List<SphereType> spheres, String spell) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SphereSyncPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "sphere_sync"));

    /** Spheres travel as their ordinals, at most three of them. */
    public static final StreamCodec<ByteBuf, SphereSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.idMapper(i -> SphereType.values()[i], SphereType::ordinal)
                            .apply(ByteBufCodecs.list(3)), SphereSyncPacket::spheres,
                    ByteBufCodecs.STRING_UTF8, SphereSyncPacket::spell,
                    SphereSyncPacket::new);

    /** Copies the list, so a later sphere press cannot change a packet not yet sent. */
    public static SphereSyncPacket of(MagicianData data) {
        return new SphereSyncPacket(List.copyOf(data.spheres), data.spell);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SphereSyncPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> CharacterClientData.setMagician(packet.spheres(), packet.spell()));
    }
}
