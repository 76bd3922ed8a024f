package com.example.magicalcharacters;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.block.ModBlocks;
import com.example.magicalcharacters.block.entity.ModBlockEntities;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.item.ModItems;
import com.example.magicalcharacters.network.BalanceConfigSyncPacket;
import com.example.magicalcharacters.network.CharacterSyncPacket;
import com.example.magicalcharacters.network.MagicalCharactersNetwork;
import com.example.magicalcharacters.network.OpenCharacterSelectPacket;
import com.example.magicalcharacters.network.SpellLogic;
import com.example.magicalcharacters.network.SphereSyncPacket;
import com.example.magicalcharacters.particle.ModParticles;
import com.example.magicalcharacters.reality.RealityScalerHandler;
import com.example.magicalcharacters.skill.ShadowShamanSkillHandler;
import com.example.magicalcharacters.skill.SkillCHandler;
import com.example.magicalcharacters.skill.SkillZHandler;
import com.example.magicalcharacters.skill.SpiritCrusherSkillHandler;
import com.example.magicalcharacters.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Common entry point: registers the mod's content on the mod bus and connects the skill handlers,
 * which keep their state in static maps, to the game's tick, damage, attack and login events.
 */
@Mod("magicalcharacters")
public class MagicalCharactersMod {
    /**
     * True enforces skill cooldowns. Turning it off makes every skill always ready, which is meant
     * for testing and creative play.
     */
    public static final GameRules.Key<GameRules.BooleanValue> ENABLE_MAGIC_COOLDOWN =
            GameRules.register("enableMagicCooldown", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));

    public MagicalCharactersMod(IEventBus modEventBus, ModContainer container) {
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntities.register(modEventBus);
        ModSounds.register(modEventBus);
        ModAttachments.register(modEventBus);
        ModEffects.register(modEventBus);
        ModParticles.register(modEventBus);
        ModItems.register(modEventBus);
        MagicalCharactersNetwork.register(modEventBus);
        modEventBus.addListener(ModEntities::registerAttributes);
        NeoForge.EVENT_BUS.addListener(MagicalCharactersMod::onServerTick);
        NeoForge.EVENT_BUS.addListener(MagicalCharactersMod::onPlayerTickPre);
        NeoForge.EVENT_BUS.addListener(MagicalCharactersMod::onPlayerTickPost);
        NeoForge.EVENT_BUS.addListener(MagicalCharactersMod::onEntityTickPre);
        NeoForge.EVENT_BUS.addListener(MagicalCharactersMod::onEntityTickPost);
        NeoForge.EVENT_BUS.addListener(MagicalCharactersMod::onLivingDamage);
        NeoForge.EVENT_BUS.addListener(MagicalCharactersMod::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(MagicalCharactersMod::onAttackEntity);
        NeoForge.EVENT_BUS.addListener(MagicalCharactersMod::onLogin);
        NeoForge.EVENT_BUS.addListener(MagicalCharactersMod::onLogout);
        NeoForge.EVENT_BUS.addListener(MagicalCharactersMod::onRightClickBlock);
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        DelayedTaskManager.tick();
        SpellLogic.tickBlastControls();
        SpellLogic.tickTornadoVictims();
        SpiritCrusherTrial.onServerTick(event.getServer());
    }

    private static void onPlayerTickPre(PlayerTickEvent.Pre event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SkillCHandler.preTickRequiem(player);
            SpiritCrusherSkillHandler.preTick(player);
        }
    }

    private static void onPlayerTickPost(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SpiritCrusherSkillHandler.tick(player);
            RealityScalerHandler.tickPlayer(player);
        }
    }

    /**
     * Server entities only: the control maps are keyed by UUID, which a client copy in the same
     * JVM shares, so a client tick would move or release the server's state.
     */
    private static void onEntityTickPre(EntityTickEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) return;
        if (event.getEntity() instanceof LivingEntity living) ShadowShamanSkillHandler.tick(living);
        SpellLogic.tickControlledEntity(event.getEntity());
    }

    private static void onEntityTickPost(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof LivingEntity living) ShadowShamanSkillHandler.tickAfterMovement(living);
    }

    private static void onLivingDamage(LivingDamageEvent.Pre event) {
        SkillZHandler.modifyMeleeDamage(event);
        SpiritCrusherSkillHandler.modifyOutgoingDamage(event);
        RealityScalerHandler.modifyDamage(event);
    }

    /**
     * A blessed Spirit Crusher C makes its caster invulnerable while the lock lasts.
     */
    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && SpiritCrusherSkillHandler.isInvulnerableDuringC(player)) {
            event.setCanceled(true);
            return;
        }
        ShadowShamanSkillHandler.recordHexedReplacementDamage(event);
    }

    /**
     * A shackling Shadow Shaman cannot attack while the hold lasts.
     */
    private static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && ShadowShamanSkillHandler.isAttackLocked(player)) {
            event.setCanceled(true);
            return;
        }
        SpiritCrusherSkillHandler.onAttackEntity(event);
        ShadowShamanSkillHandler.onAttackEntity(event);
    }

    /**
     * The client knows nothing of the player's character until told: a player without one gets
     * the picker, and everyone gets the server's balance values.
     */
    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CharacterType type = CharacterData.of(player);
        if (type == null) {
            PacketDistributor.sendToPlayer(player, new OpenCharacterSelectPacket());
        } else {
            PacketDistributor.sendToPlayer(player, new CharacterSyncPacket(type.id()));
            if (type == CharacterType.MAGICIAN) {
                PacketDistributor.sendToPlayer(player, SphereSyncPacket.of(player.getData(ModAttachments.MAGICIAN.get())));
            }
        }
        PacketDistributor.sendToPlayer(player, BalanceConfigSyncPacket.current());
    }

    /**
     * The handlers' per-player state is keyed by UUID and would otherwise outlive the session.
     */
    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ShadowShamanSkillHandler.onPlayerLogout(player);
        SkillCHandler.clearRequiemCast(player);
        RealityScalerHandler.clearPlayerState(player);
        SpiritCrusherSkillHandler.reset(player);
    }

    /**
     * A portal skull opens the trial and the Aether Heart, a plain block, ends it; the click is
     * consumed only when one of them acts.
     */
    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        if (SpiritCrusherTrial.isPortalSkull(level, pos)) {
            SpiritCrusherTrial.enter(player);
        } else if (!level.getBlockState(pos).is(ModBlocks.AETHER_HEART.get()) || !SpiritCrusherTrial.useAetherHeart(player, pos)) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
