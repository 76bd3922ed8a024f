/*
 * Client-to-server sphere press for the magician. The handler checks the character and the
 * ordinal, appends the sphere to the server's MagicianData list and trims that list to the newest
 * three. It then sends SphereSyncPacket back so the client shows what the server holds. The
 * invoked spell is left as it is; InvokePacket reads these spheres later.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.MagicianData;
import com.example.magicalcharacters.character.SphereType;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client → Server: a magician adds a sphere, by SphereType ordinal (0 QUAS, 1 WEX, 2 EXORT). */
public record SpherePacket(int sphere) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SpherePacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "sphere"));

    /**
     * The ordinal travels as a plain VarInt and is not range-checked on decode; handle does that
     * check.
     */
    public static final StreamCodec<ByteBuf, SpherePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SpherePacket::sphere,
                    SpherePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Only the newest three spheres are kept, so a fourth press pushes out the oldest. */
    public static void handle(SpherePacket packet, ServerPlayer player) {
        // A non-magician is ignored. An ordinal such as 3 or -1 returns before it could index past
        // the end of SphereType.values().
        if (CharacterData.of(player) != CharacterType.MAGICIAN
                || packet.sphere() < 0 || packet.sphere() >= SphereType.values().length) return;
        MagicianData data = player.getData(ModAttachments.MAGICIAN.get());
        data.spheres.add(SphereType.values()[packet.sphere()]);
        // The list holds at most three before the add, so one removal restores the limit. For
        // example, QUAS, WEX, EXORT plus WEX becomes WEX, EXORT, WEX.
        if (data.spheres.size() > 3) data.spheres.remove(0);
        PacketDistributor.sendToPlayer(player, SphereSyncPacket.of(data));
    }
}
