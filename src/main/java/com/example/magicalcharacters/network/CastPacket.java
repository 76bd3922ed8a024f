package com.example.magicalcharacters.network;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Client → Server: cast the invoked spell at the client's hit point. The block coordinates mean
 * something only when hasBlock is true.
 */
public record CastPacket(double x, double y, double z, boolean hasBlock, int blockX, int blockY, int blockZ)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CastPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "cast"));

    /**
     * Seven fields are more than StreamCodec.composite takes, so the codec is written by hand.
     * read must take the fields in the order write puts them.
     */
    public static final StreamCodec<ByteBuf, CastPacket> STREAM_CODEC = StreamCodec.ofMember(CastPacket::write, CastPacket::read);

    private void write(ByteBuf buf) {
        buf.writeDouble(x).writeDouble(y).writeDouble(z).writeBoolean(hasBlock)
                .writeInt(blockX).writeInt(blockY).writeInt(blockZ);
    }

    private static CastPacket read(ByteBuf buf) {
        return new CastPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean(),
                buf.readInt(), buf.readInt(), buf.readInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The client's hit result reaches only a few blocks and is not trusted, so the server aims
     * again the way the spell needs: sun strike along its long pass-through ray, ground spells at
     * the solid block under the crosshair. Sun strike hits only what its ray finds; for ground
     * spells the client's block is the fallback when that finds none.
     */
    public static void handle(CastPacket packet, ServerPlayer player) {
        if (CharacterData.of(player) != CharacterType.MAGICIAN) return;
        String spell = player.getData(ModAttachments.MAGICIAN.get()).spell;
        Vec3 point = new Vec3(packet.x(), packet.y(), packet.z());
        BlockPos block = packet.hasBlock() ? new BlockPos(packet.blockX(), packet.blockY(), packet.blockZ()) : null;
        if ("sun_strike".equals(spell)) {
            block = SpellLogic.resolveSunStrikeTargetBlock(player);
            // With no target there is nothing to strike; sunStrike returns on a null point.
            point = block == null ? null : SpellLogic.surfaceForBlock(block);
        } else if (SpellLogic.requiresGroundTarget(spell)) {
            BlockPos target = SpellLogic.resolveGroundTargetBlock(player, false, block);
            if (target != null) block = target;
            Vec3 ground = SpellLogic.positionForGroundTarget(player.serverLevel(), block);
            if (ground != null) point = ground;
        }
        SpellLogic.cast(player, point, block);
    }
}
