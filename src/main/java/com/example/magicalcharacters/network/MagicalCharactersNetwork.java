/*
 * Registers the mod's custom network payloads with NeoForge and binds each one to its codec and
 * handler. register adds a listener to the mod event bus, and when RegisterPayloadHandlersEvent
 * fires, registerPackets declares each payload under the "magicalcharacters" namespace. All nine
 * client-to-server handlers follow one path: enqueue work on the server thread, cast the sender to
 * ServerPlayer, and call the packet's static handle only if runWhenUnlocked finds no Requiem lock.
 * Server-to-client handlers hand the packet and context straight to the packet's handle, except
 * CooldownNotifyPacket, which is queued here first.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.skill.SkillCHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class MagicalCharactersNetwork {

    /**
     * Static-only holder; never instantiated.
     */
    private MagicalCharactersNetwork() {}

    /** Run action only if no Requiem lock is active on {@code player}. */
    private static void runWhenUnlocked(ServerPlayer player, Runnable action) {
        // Runs inside the enqueued server task, so the lock is read when the work executes, not
        // when the packet arrives. A refused action is dropped and never retried later.
        if (!SkillCHandler.isRequiemLocked(player)) {
            action.run();
        }
    }

    /**
     * Must be given the mod event bus before RegisterPayloadHandlersEvent is posted; otherwise
     * none of these payloads get registered.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(MagicalCharactersNetwork::registerPackets);
    }

    private static void registerPackets(RegisterPayloadHandlersEvent event) {
        // This namespace matches the one in each packet's TYPE id, such as
        // "magicalcharacters:requiem_cast_lock".
        PayloadRegistrar registrar = event.registrar("magicalcharacters");

        // Client → Server: Skill Z
        registrar.playToServer(
                SkillZPacket.TYPE,
                SkillZPacket.STREAM_CODEC,
                (packet, ctx) -> ctx.enqueueWork(() -> {
                    // Payloads registered with playToServer are handled for a connected server
                    // player, so the cast matches the sender.
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    // The same lock gate wraps every client-to-server payload below, including
                    // character select, sphere, invoke and cast.
                    runWhenUnlocked(player, () -> SkillZPacket.handle(packet, player));
                })
        );

        // Client → Server: Skill X
        registrar.playToServer(
                SkillXPacket.TYPE,
                SkillXPacket.STREAM_CODEC,
                (packet, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    runWhenUnlocked(player, () -> SkillXPacket.handle(packet, player));
                })
        );

        // Client → Server: Skill C
        registrar.playToServer(
                SkillCPacket.TYPE,
                SkillCPacket.STREAM_CODEC,
                (packet, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    // While the lock is active, SkillCPacket.handle is never reached, so a Requiem
                    // start request cannot begin another cast.
                    runWhenUnlocked(player, () -> SkillCPacket.handle(packet, player));
                })
        );

        // Client → Server: Spirit Crusher Skill Z
        registrar.playToServer(
                SpiritCrusherZPacket.TYPE,
                SpiritCrusherZPacket.STREAM_CODEC,
                (packet, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    runWhenUnlocked(player, () -> SpiritCrusherZPacket.handle(packet, player));
                })
        );

        // Client → Server: Skill V
        registrar.playToServer(
                SkillVPacket.TYPE,
                SkillVPacket.STREAM_CODEC,
                (packet, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player = (ServerPlayer) ctx.player();
                    runWhenUnlocked(player, () -> SkillVPacket.handle(packet, player));
                })
        );

        // Server → Client: Spirit Crusher charge state
        registrar.playToClient(
                SpiritCrusherChargeStatePacket.TYPE,
                SpiritCrusherChargeStatePacket.STREAM_CODEC,
                (packet, ctx) -> SpiritCrusherChargeStatePacket.handle(packet, ctx)
        );

        // Server → Client: Spirit Crusher C lock
        registrar.playToClient(
                SpiritCrusherCLockPacket.TYPE,
                SpiritCrusherCLockPacket.STREAM_CODEC,
                (packet, ctx) -> SpiritCrusherCLockPacket.handle(packet, ctx)
        );

        // Server → Client: Spirit Crusher captured state
        registrar.playToClient(
                SpiritCrusherCapturePacket.TYPE,
                SpiritCrusherCapturePacket.STREAM_CODEC,
                (packet, ctx) -> SpiritCrusherCapturePacket.handle(packet, ctx)
        );

        // Server → Client: Spirit Crusher dimension state
        registrar.playToClient(
                SpiritCrusherDimensionStatePacket.TYPE,
                SpiritCrusherDimensionStatePacket.STREAM_CODEC,
                (packet, ctx) -> SpiritCrusherDimensionStatePacket.handle(packet, ctx)
        );

        // Server → Client: Requiem skill lock
        registrar.playToClient(
                RequiemCastLockPacket.TYPE,
                RequiemCastLockPacket.STREAM_CODEC,
                (packet, ctx) -> RequiemCastLockPacket.handle(packet, ctx)
        );

        // Gated like the skill packets, so a character change requested during a Requiem lock is
        // discarded.
        registrar.playToServer(
                CharacterSelectPacket.TYPE,
                CharacterSelectPacket.STREAM_CODEC,
                (packet, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player =
                            (ServerPlayer) ctx.player();
                    runWhenUnlocked(player, () -> CharacterSelectPacket.handle(packet, player));
                })
        );

        registrar.playToServer(
                SpherePacket.TYPE,
                SpherePacket.STREAM_CODEC,
                (packet, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player =
                            (ServerPlayer) ctx.player();
                    runWhenUnlocked(player, () -> SpherePacket.handle(packet, player));
                })
        );

        registrar.playToServer(
                InvokePacket.TYPE,
                InvokePacket.STREAM_CODEC,
                (packet, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player =
                            (ServerPlayer) ctx.player();
                    runWhenUnlocked(player, () -> InvokePacket.handle(packet, player));
                })
        );

        registrar.playToServer(
                CastPacket.TYPE,
                CastPacket.STREAM_CODEC,
                (packet, ctx) -> ctx.enqueueWork(() -> {
                    ServerPlayer player =
                            (ServerPlayer) ctx.player();
                    runWhenUnlocked(player, () -> CastPacket.handle(packet, player));
                })
        );

        // Only this client-bound handler is queued at registration. The other client-bound
        // handlers get the raw context, and any move to the client thread happens in their own
        // handle, as RequiemCastLockPacket.handle shows.
        registrar.playToClient(
                CooldownNotifyPacket.TYPE,
                CooldownNotifyPacket.STREAM_CODEC,
                (packet, ctx) -> ctx.enqueueWork(() ->
                        CooldownNotifyPacket.handle(packet, ctx))
        );

        // The handle receives the context directly, so scheduling on the client thread is left to
        // OpenCharacterSelectPacket.handle.
        registrar.playToClient(
                OpenCharacterSelectPacket.TYPE,
                OpenCharacterSelectPacket.STREAM_CODEC,
                (packet, ctx) -> OpenCharacterSelectPacket.handle(packet, ctx)
        );

        registrar.playToClient(
                CharacterSyncPacket.TYPE,
                CharacterSyncPacket.STREAM_CODEC,
                (packet, ctx) -> CharacterSyncPacket.handle(packet, ctx)
        );

        registrar.playToClient(
                SphereSyncPacket.TYPE,
                SphereSyncPacket.STREAM_CODEC,
                (packet, ctx) -> SphereSyncPacket.handle(packet, ctx)
        );

        registrar.playToClient(
                WristOffsetPacket.TYPE,
                WristOffsetPacket.STREAM_CODEC,
                (packet, ctx) -> WristOffsetPacket.handle(packet, ctx)
        );

        registrar.playToClient(
                BalanceConfigSyncPacket.TYPE,
                BalanceConfigSyncPacket.STREAM_CODEC,
                (packet, ctx) -> BalanceConfigSyncPacket.handle(packet, ctx)
        );
    }
}
