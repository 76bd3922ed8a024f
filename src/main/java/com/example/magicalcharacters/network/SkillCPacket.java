/*
 * Handles the client's Skill C key on the server, choosing among three paths in priority order. A
 * Reality Scaler activation for slot 2 takes precedence. Next, a Heart Collector may only start a
 * Requiem cast. Every other player gets the generic Skill C activation.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.reality.RealityScalerHandler;
import com.example.magicalcharacters.skill.SkillCHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client → Server: Skill C.
 * <ul>
 *   <li>Generic: {@code requiemStartRequested} is ignored and Skill C is activated.</li>
 *   <li>Heart Collector: the Requiem cast starts only when
 *       {@code requiemStartRequested = true}.</li>
 * </ul>
 */
public record SkillCPacket(boolean requiemStartRequested) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SkillCPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "skill_c"));

    /**
     * The wire format is one boolean, requiemStartRequested.
     */
    public static final StreamCodec<ByteBuf, SkillCPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SkillCPacket::requiemStartRequested,
                    SkillCPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SkillCPacket packet, ServerPlayer player) {
        // If tryActivate reports true, the press is consumed and neither the character path nor
        // the generic path runs.
        if (RealityScalerHandler.tryActivate(player, 2)) return; // C slot
        // A player with no CHARACTER attachment fails this check and falls through to the generic
        // activation.
        if (player.hasData(ModAttachments.CHARACTER.get())
                && player.getData(ModAttachments.CHARACTER.get()).character
                == CharacterType.HEART_COLLECTOR) {
            // A Heart Collector press with the flag false does nothing, because the return below
            // still runs.
            if (packet.requiemStartRequested()) {
                SkillCHandler.beginRequiemCast(player);
            }
            return;
        }
        // The flag is ignored here, so true and false both reach the same activation.
        SkillCHandler.activate(player);
    }
}
