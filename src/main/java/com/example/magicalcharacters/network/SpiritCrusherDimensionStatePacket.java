/*
 * Tells the client whether the player is in the trial dimension and whether to grant the Spirit
 * Crusher character. The handler queues two independent checks on the client thread. Leaving the
 * dimension resets Spirit Crusher client state, and the grant flag sets the client's character to
 * SPIRIT_CRUSHER.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.client.CharacterClientData;
import com.example.magicalcharacters.client.SpiritCrusherClientState;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → Client: resets client state on leaving the trial dimension + optional Spirit Crusher character grant. */
public record SpiritCrusherDimensionStatePacket(
        boolean inTrialDimension,
        boolean grantSpiritCrusher
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SpiritCrusherDimensionStatePacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("magicalcharacters", "spirit_crusher_dimension_state"));

    /**
     * Both booleans are written and read in this order, inTrialDimension then grantSpiritCrusher;
     * swapping them would swap their meaning.
     */
    public static final StreamCodec<ByteBuf, SpiritCrusherDimensionStatePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SpiritCrusherDimensionStatePacket::inTrialDimension,
                    ByteBufCodecs.BOOL, SpiritCrusherDimensionStatePacket::grantSpiritCrusher,
                    SpiritCrusherDimensionStatePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SpiritCrusherDimensionStatePacket packet, IPayloadContext ctx) {
        // Worked cases: (false, true) resets and then grants; (true, false) changes nothing;
        // (false, false) only resets.
        ctx.enqueueWork(() -> {
            // Being inside the trial dimension triggers no client change here; only the outside
            // case resets state.
            if (!packet.inTrialDimension()) {
                SpiritCrusherClientState.resetAfterDimensionExit(Minecraft.getInstance());
            }
            // Runs after any reset in the same task, so a packet with both effects leaves the
            // client with Spirit Crusher set after the reset.
            if (packet.grantSpiritCrusher()) {
                CharacterClientData.set(CharacterType.SPIRIT_CRUSHER);
            }
        });
    }
}
