/*
 * Runs the C skill. For Heart Collector players it is a charged "requiem" that trades the caster's
 * health for radial soul attacks. beginRequiemCast checks the cooldown and records a
 * RequiemCastState in REQUIEM_CASTS. preTickRequiem then pins the player in place each tick until
 * the charge ends, and afterwards removes the state and calls activate. activate sends Spirit
 * Crusher and Shadow Shaman players to their own handlers. Otherwise it consumes health, spawns
 * soul entities and schedules the per-tick damage, lights, smoke and optional return wave through
 * DelayedTaskManager. The class also holds clamped trail length and width settings in static
 * volatile fields.
 */
package com.example.magicalcharacters.skill;

import com.example.magicalcharacters.DelayedTaskManager;
import com.example.magicalcharacters.MagicalCharactersMod;
import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.attachment.PlayerCooldownData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.entity.RequiemSoulEntity;
import com.example.magicalcharacters.network.CooldownNotifyPacket;
import com.example.magicalcharacters.network.RequiemCastLockPacket;
import com.example.magicalcharacters.particle.ModParticles;
import com.example.magicalcharacters.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class SkillCHandler {

    /**
     * Cooldown in game ticks; the messages divide by 20.0, so 600 ticks shows as 30 seconds.
     */
    private static final int COOLDOWN_TICKS = 600;
    private static final float BASE_DAMAGE = 5.0F;
    private static final double SOUL_SPEED = 0.6;
    /**
     * With SOUL_SPEED 0.6 per tick, the outward damage point reaches this cap after 25 ticks,
     * which matches outwardTicks in activate.
     */
    private static final double MAX_DIST = 15.0;
    private static final double DEFAULT_TRAIL_LENGTH = 14.5;
    private static final double DEFAULT_TRAIL_WIDTH = 1.0;
    /**
     * volatile makes a write from one thread visible to reads on another; the default pair and the
     * current pair are separate so the current value can be reset to the default.
     */
    private static volatile double defaultTrailLength = DEFAULT_TRAIL_LENGTH;
    private static volatile double clientTrailLength = DEFAULT_TRAIL_LENGTH;
    private static volatile double defaultTrailWidth = DEFAULT_TRAIL_WIDTH;
    private static volatile double clientTrailWidth = DEFAULT_TRAIL_WIDTH;
    /**
     * Length of the hold before the skill fires; finishAt is the cast's game time plus this.
     */
    private static final int REQUIEM_CHARGE_TICKS = 33;
    /**
     * A player counts as locked exactly while an entry exists under their UUID.
     */
    private static final Map<UUID, RequiemCastState> REQUIEM_CASTS = new ConcurrentHashMap<>();

    /**
     * Snapshot taken at cast start. The hold re-applies the position and rotation every tick, and
     * the gravity flag is restored when the cast ends.
     */
    private static final class RequiemCastState {
        final ServerLevel level;
        final Vec3 position;
        final float yaw;
        final float pitch;
        final boolean hadNoGravity;
        final long finishAt;

        RequiemCastState(ServerPlayer player, long finishAt) {
            this.level = player.serverLevel();
            this.position = player.position();
            this.yaw = player.getYRot();
            this.pitch = player.getXRot();
            this.hadNoGravity = player.isNoGravity();
            this.finishAt = finishAt;
        }
    }

    /**
     * Only checks the cooldown; activate rechecks it and stamps it. Returning while already locked
     * keeps an active state from being replaced.
     */
    public static void beginRequiemCast(ServerPlayer player) {
        if (isRequiemLocked(player)) return;

        PlayerCooldownData cooldowns = player.getData(ModAttachments.COOLDOWNS.get());
        long now = player.serverLevel().getGameTime();
        // Example: skillC 1000 and now 1300 give remaining 300, which is reported as ceil(300 /
        // 20.0) = 15 seconds.
        long remaining = COOLDOWN_TICKS - (now - cooldowns.skillC);
        // When the cooldown game rule is off, remaining is forced to 0 and the cast always
        // proceeds.
        if (!player.level().getGameRules().getBoolean(MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN)) {
            remaining = 0;
        }
        if (remaining > 0) {
            PacketDistributor.sendToPlayer(player,
                    new CooldownNotifyPacket("C", (int) Math.ceil(remaining / 20.0)));
            return;
        }

        RequiemCastState state = new RequiemCastState(player, now + REQUIEM_CHARGE_TICKS);
        REQUIEM_CASTS.put(player.getUUID(), state);
        // The player is frozen immediately, and the client is told to lock its own input via the
        // packet.
        player.setNoGravity(true);
        player.setDeltaMovement(Vec3.ZERO);
        PacketDistributor.sendToPlayer(player, new RequiemCastLockPacket(true));
    }

    public static boolean isRequiemLocked(Entity entity) {
        // Any entity that is not a server player is never locked.
        if (!(entity instanceof ServerPlayer player)) return false;
        return REQUIEM_CASTS.get(player.getUUID()) != null;
    }

    public static void preTickRequiem(ServerPlayer player) {
        RequiemCastState state = REQUIEM_CASTS.get(player.getUUID());
        if (state == null) return;

        // The cast is cancelled without firing if the player dies, changes level, or no longer is
        // a Heart Collector.
        if (!player.isAlive()
                || player.serverLevel() != state.level
                || !player.hasData(ModAttachments.CHARACTER.get())
                || player.getData(ModAttachments.CHARACTER.get()).character != CharacterType.HEART_COLLECTOR) {
            cancelRequiemCast(player, state);
            return;
        }

        long now = player.serverLevel().getGameTime();
        // During the hold, movement input, position, rotation, velocity and fall distance are
        // reset each tick. hurtMarked flags the motion for sending to the client.
        if (now < state.finishAt) {
            player.xxa = 0;
            player.yya = 0;
            player.zza = 0;
            player.setNoGravity(true);
            player.teleportTo(state.position.x, state.position.y, state.position.z);
            player.setYRot(state.yaw);
            player.setXRot(state.pitch);
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0;
            player.hurtMarked = true;
            return;
        }

        // Two-argument remove succeeds only if this exact state is still mapped, so activate runs
        // at most once even if a cancel has removed it meanwhile.
        if (REQUIEM_CASTS.remove(player.getUUID(), state)) {
            player.setNoGravity(state.hadNoGravity);
            PacketDistributor.sendToPlayer(player, new RequiemCastLockPacket(false));
            activate(player);
        }
    }

    /**
     * Does nothing when the player has no cast in progress.
     */
    public static void clearRequiemCast(ServerPlayer player) {
        RequiemCastState state = REQUIEM_CASTS.get(player.getUUID());
        if (state != null) {
            cancelRequiemCast(player, state);
        }
    }

    private static void cancelRequiemCast(ServerPlayer player, RequiemCastState state) {
        if (!REQUIEM_CASTS.remove(player.getUUID(), state)) return;
        player.setNoGravity(state.hadNoGravity);
        // The unlock packet is skipped when the player has no connection to send it on.
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, new RequiemCastLockPacket(false));
        }
    }

    public static void setTrailLength(double value) {
        clientTrailLength = clampTrailLength(value);
    }

    public static double getTrailLength() {
        return clientTrailLength;
    }

    /**
     * Setting the default also overwrites the current value, discarding any earlier
     * setTrailLength.
     */
    public static void setDefaultTrailLength(double value) {
        defaultTrailLength = clampTrailLength(value);
        clientTrailLength = defaultTrailLength;
    }

    public static double getDefaultTrailLength() {
        return defaultTrailLength;
    }

    public static void setTrailWidth(double value) {
        clientTrailWidth = clampTrailWidth(value);
    }

    public static double getTrailWidth() {
        return clientTrailWidth;
    }

    /**
     * Like setDefaultTrailLength, this resets the current width to the new default.
     */
    public static void setDefaultTrailWidth(double value) {
        defaultTrailWidth = clampTrailWidth(value);
        clientTrailWidth = defaultTrailWidth;
    }

    public static double getDefaultTrailWidth() {
        return defaultTrailWidth;
    }

    private static double clampTrailLength(double value) {
        // Example: 25 becomes 20.0, and 0 or any negative value becomes 0.05.
        return Math.max(0.05, Math.min(20.0, value));
    }

    private static double clampTrailWidth(double value) {
        // Keeps width within 0.005 to 1.0; for example, 2.0 becomes 1.0.
        return Math.max(0.005, Math.min(1.0, value));
    }

    /**
     * A player with no CHARACTER data falls through to the Heart Collector path, because the early
     * return needs both hasData and a different character.
     */
    public static void activate(ServerPlayer player) {
        if (player.hasData(ModAttachments.CHARACTER.get())
                && player.getData(ModAttachments.CHARACTER.get()).character == CharacterType.SPIRIT_CRUSHER) {
            SpiritCrusherSkillHandler.c(player);
            return;
        }
        if (player.hasData(ModAttachments.CHARACTER.get())
                && player.getData(ModAttachments.CHARACTER.get()).character == CharacterType.SHADOW_SHAMAN) {
            ShadowShamanSkillHandler.c(player);
            return;
        }
        if (player.hasData(ModAttachments.CHARACTER.get())
                && player.getData(ModAttachments.CHARACTER.get()).character != CharacterType.HEART_COLLECTOR) return;
        
        // Cooldown check
        PlayerCooldownData cooldowns = player.getData(ModAttachments.COOLDOWNS.get());
        long currentTime = player.level().getGameTime();
        // Checked again here because activate is public and may be reached without
        // beginRequiemCast.
        long remaining = COOLDOWN_TICKS - (currentTime - cooldowns.skillC);
        if (!player.level().getGameRules().getBoolean(MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN)) remaining = 0;
        if (remaining > 0) {
            PacketDistributor.sendToPlayer(player, new CooldownNotifyPacket("C", (int) Math.ceil(remaining / 20.0)));
            return; 
        }
        
        // Start the cooldown
        cooldowns.skillC = currentTime;
        // Writing the modified object back with setData stores the new timestamp on the player.
        player.setData(ModAttachments.COOLDOWNS.get(), cooldowns);

        // Collect the souls and work out the damage
        float currentHealth = player.getHealth();
        float absorption = player.getAbsorptionAmount();
        boolean hasShard = hasEffect(player, ModEffects.AGHANIM_SHARD.get());
        boolean hasBlessing = hasEffect(player, ModEffects.AGHANIM_BLESSING.get());
        
        // With the blessing, half of the current health is kept
        float targetHealth = hasBlessing ? Math.max(1.0F, currentHealth * 0.5F) : 1.0F;
        
        // Example: 20 health and 4 absorption without the blessing give target 1 and consume 23;
        // with the blessing, target is 10 and 14 is consumed.
        float totalConsumed = Math.max(0f, currentHealth + absorption - targetHealth);

        // Remove the effects and set the health
        var shardHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_SHARD.get());
        var blessingHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get());
        // Iterates over a copy because removeEffect changes the active-effect collection; only the
        // shard and blessing effects survive.
        for (MobEffectInstance effect : new ArrayList<>(player.getActiveEffects())) {
            var effHolder = effect.getEffect();
            if (!effHolder.equals(shardHolder) && !effHolder.equals(blessingHolder)) player.removeEffect(effHolder);
        }
        // min never raises health: a player already below 1 keeps their current value.
        player.setHealth(Math.min(currentHealth, targetHealth));
        player.setAbsorptionAmount(0f);

        // With the shard, half of the amount consumed is added as bonus damage
        float bonusDamage = hasShard ? totalConsumed / 2.0f : 0.0f;
        // Example: 23 consumed with no shard gives 5 + 46 = 51 damage, split as 12.75 per soul
        // hit; with the shard, 11.5 is added, giving 62.5 and 15.625 per soul.
        float damage = BASE_DAMAGE + (totalConsumed * 2.0f) + bonusDamage;
        float soulDamage = damage / 4.0f;

        ServerLevel serverLevel = (ServerLevel) player.level();
        Vec3 castPos = player.position().add(0.0, 0.3, 0.0);
        // One soul per two points consumed, rounded up: 23 gives 12, capped by
        // SkillZHandler.getMaxStoredHearts(). Nothing consumed means 0 souls and no soul effects.
        int soulCount = Math.min(SkillZHandler.getMaxStoredHearts(), Math.max(0, (int) Math.ceil(totalConsumed / 2.0f)));
        Vec3[] directions = new Vec3[soulCount];
        for (int i = 0; i < soulCount; i++) {
            // Souls are spread evenly on a horizontal circle; 12 souls sit 30 degrees apart.
            double angle = 2.0 * Math.PI * i / soulCount;
            directions[i] = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
        }
        // One hit set per soul, so a soul damages an entity at most once, though several souls may
        // each hit the same one.
        List<Set<Integer>> hitOutward = new ArrayList<>();
        for (int i = 0; i < soulCount; i++) hitOutward.add(new HashSet<>());

        // Twenty heart particles at random points within a 2-block cube around the cast point.
        for (int i = 0; i < 20; i++) {
            Vec3 off = new Vec3((Math.random() - 0.5) * 2.0, (Math.random() - 0.5) * 2.0, (Math.random() - 0.5) * 2.0);
            serverLevel.sendParticles(ParticleTypes.HEART, castPos.x + off.x, castPos.y + off.y, castPos.z + off.z, 1, 0, 0, 0, 0.1);
        }
        player.level().playSound(null, castPos.x, castPos.y, castPos.z, ModSounds.REQUIEM_HEARTBEAT.get(), SoundSource.PLAYERS, 2.0F, 1.0F);

        int outwardTicks = 25;
        int returnStart = outwardTicks + 10; // the souls halt for 0.5 s
        int returnComplete = returnStart + outwardTicks + 3; // the cooldown is reset once the returning souls are nearly back
        // Only bounds the smoke loop below; in both cases it is at least 8, so smoke follows at
        // ticks 4 and 8.
        int requiemDuration = (hasBlessing && soulCount > 0) ? returnComplete : outwardTicks;

        spawnRequiemPlayerSmoke(serverLevel, player, 10);
        for (int smokeTick = 4; smokeTick <= Math.min(requiemDuration, 8); smokeTick += 4) {
            DelayedTaskManager.schedule(smokeTick, () -> {
                if (player.isAlive() && player.level() == serverLevel) {
                    spawnRequiemPlayerSmoke(serverLevel, player, 3);
                }
            });
        }

        // Launch the souls (spawn RequiemSoulEntity)
        if (soulCount > 0) {
            for (int i = 0; i < soulCount; i++) {
                RequiemSoulEntity blackSoul = new RequiemSoulEntity(ModEntities.REQUIEM_SOUL.get(), serverLevel);
                blackSoul.setPos(castPos.x, castPos.y, castPos.z);
                // The first wave passes 0.0f where the returning wave passes soulDamage; outward
                // damage comes from the scheduled checkAndDamage calls below.
                blackSoul.setup(directions[i], SOUL_SPEED, MAX_DIST, player.getId(), 0.0f, false, true, false);
                serverLevel.addFreshEntity(blackSoul);
            }
        }

        // Damage and lights along the outward paths
        for (int tick = 0; tick <= outwardTicks; tick++) {
            // The lambda needs a final copy of the loop counter.
            final int t = tick;
            DelayedTaskManager.schedule(tick, () -> {
                if (!player.isAlive()) return;
                // Example: at tick 10 the damage point is 6 blocks out, and from tick 25 it stays
                // at 15.
                double dist = Math.min(t * SOUL_SPEED, MAX_DIST);

                for (int soulIndex = 0; soulIndex < soulCount; soulIndex++) {
                    Vec3 dir = directions[soulIndex];
                    Vec3 leaderPos = castPos.add(dir.scale(dist));
                    // Positions are computed from castPos and the fixed direction, not from the
                    // soul entities, so hits follow a straight ray even if the caster moves.
                    checkAndDamage(serverLevel, player, leaderPos, soulDamage, hitOutward.get(soulIndex));
                    
                    // Lights appear at ticks 0, 4, 8 and so on up to 24, each lasting 4 ticks.
                    if (t % 4 == 0) {
                        spawnLight(serverLevel, leaderPos);
                    }
                }
            });
        }

        // Blessing: spawn the returning souls (10 ticks after they halt, at the maximum distance, heading for the player)
        if (hasBlessing && soulCount > 0) {
            DelayedTaskManager.schedule(returnStart, () -> {
                if (!player.isAlive() || player.level() != serverLevel) return;
                // The return wave starts on a circle around the player's current position, not
                // around castPos.
                Vec3 currentPlayerPos = player.position().add(0.0, 0.3, 0.0);

                for (int soulIndex = 0; soulIndex < soulCount; soulIndex++) {
                    Vec3 dir = directions[soulIndex];
                    Vec3 spawnPos = currentPlayerPos.add(dir.scale(MAX_DIST));
                    RequiemSoulEntity secondWave = new RequiemSoulEntity(ModEntities.REQUIEM_SOUL.get(), serverLevel);
                    secondWave.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
                    // The reversed direction sends each soul back toward the center it was spawned
                    // around.
                    secondWave.setup(dir.scale(-1.0), SOUL_SPEED, MAX_DIST, player.getId(), soulDamage, true, true, false);
                    serverLevel.addFreshEntity(secondWave);
                    spawnLight(serverLevel, spawnPos);
                }
            });

            // At tick 63 the cooldown is cleared, so a blessed cast with souls can be used again
            // right away.
            DelayedTaskManager.schedule(returnComplete, () -> {
                if (!player.isAlive() || player.level() != serverLevel) return;
                spawnRequiemPlayerSmoke(serverLevel, player, 12);
                PlayerCooldownData refreshedCooldowns = player.getData(ModAttachments.COOLDOWNS.get());
                // Backdating by COOLDOWN_TICKS leaves remaining at 0 or less on the next check.
                refreshedCooldowns.skillC = serverLevel.getGameTime() - COOLDOWN_TICKS;
                player.setData(ModAttachments.COOLDOWNS.get(), refreshedCooldowns);
                PacketDistributor.sendToPlayer(player, new CooldownNotifyPacket("C", 0));
            });
        }
    }

    /**
     * intensity is the number of smoke points; each point goes to every player in the same level
     * within 64 blocks.
     */
    private static void spawnRequiemPlayerSmoke(ServerLevel level, ServerPlayer player, int intensity) {
        if (player.level() != level || !player.isAlive()) return;
        for (int i = 0; i < intensity; i++) {
            double angle = player.getRandom().nextDouble() * Math.PI * 2.0D;
            double radius = 0.18D + player.getRandom().nextDouble() * 0.58D;
            double x = player.getX() + Math.cos(angle) * radius;
            double y = player.getY() + 0.10D + player.getRandom().nextDouble() * 1.55D;
            double z = player.getZ() + Math.sin(angle) * radius;
            for (ServerPlayer viewer : level.players()) {
                if (viewer.distanceToSqr(x, y, z) > 64.0D * 64.0D) continue;
                // With a count of 0, the three offsets act as a motion direction scaled by the
                // final speed argument, and the true flag asks for long-distance display.
                level.sendParticles(viewer,
                        ModParticles.REQUIEM_BLACK_SMOKE.get(),
                        true, x, y, z, 0, 0.012D, 0.026D, 0.012D, 1.0D);
                level.sendParticles(viewer, ParticleTypes.LARGE_SMOKE,
                        true, x, y, z, 0, 0.006D, 0.018D, 0.006D, 1.0D);
            }
        }
    }

    private static void spawnLight(ServerLevel level, Vec3 pos) {
        // A light is placed only into air; existing blocks are never replaced.
        BlockPos blockPos = BlockPos.containing(pos.x, pos.y, pos.z);
        BlockState current = level.getBlockState(blockPos);
        if (current.isAir()) {
            BlockState lightState = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15);
            // Flag 3 triggers a block update and sends the change to clients.
            level.setBlock(blockPos, lightState, 3);
            DelayedTaskManager.schedule(4, () -> {
                // Removal only happens if the block is still a light, so a block placed there
                // during the 4 ticks is kept.
                if (level.getBlockState(blockPos).is(Blocks.LIGHT)) {
                    level.setBlock(blockPos, Blocks.AIR.defaultBlockState(), 3);
                }
            });
        }
    }

    private static void checkAndDamage(ServerLevel level, ServerPlayer player, Vec3 pos, float damage, Set<Integer> hitSet) {
        // A cube 1.6 blocks wide centered on the damage point.
        AABB box = new AABB(pos.x - 0.8, pos.y - 0.8, pos.z - 0.8, pos.x + 0.8, pos.y + 0.8, pos.z + 0.8);
        // The caster is excluded from the search, so only other living entities can be hurt.
        for (Entity entity : level.getEntities(player, box, e -> e instanceof LivingEntity)) {
            if (!hitSet.contains(entity.getId())) {
                hitSet.add(entity.getId());
                ((LivingEntity) entity).hurt(player.damageSources().magic(), damage);
            }
        }
    }

    private static boolean hasEffect(ServerPlayer player, MobEffect effect) {
        return player.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect));
    }

    public static void tickCooldowns(ServerPlayer player) {
    }
}
