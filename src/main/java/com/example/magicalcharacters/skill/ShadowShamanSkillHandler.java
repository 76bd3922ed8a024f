/*
 * Runs four caster abilities on the server: a chain strike that bounces between nearby enemies, a
 * hex that swaps a mob for a chicken and later rebuilds the mob from its saved NBT, a shackle that
 * pins the caster in place while holding and pulsing damage on one target, and a ring of ward
 * entities. Three concurrent maps keyed by UUID hold live hex, shackle and hand-stun state. tick
 * and tickAfterMovement each take one living entity and advance, re-apply or clear that entity's
 * entries. Mobs whose AI is forced off keep their prior NoAI flag in persistent data, and
 * restoreTransientNoAiIfFree puts it back only once no hex, shackle, hand stun or outside lock
 * still holds them. Tunables are clamped setters whose defaults also reset the live value.
 */
package com.example.magicalcharacters.skill;

import com.example.magicalcharacters.MagicalCharactersMod;
import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.attachment.PlayerCooldownData;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.entity.ShamanLightningBeamEntity;
import com.example.magicalcharacters.entity.ShamanWardEntity;
import com.example.magicalcharacters.network.CooldownNotifyPacket;
import com.example.magicalcharacters.particle.ModParticles;
import com.example.magicalcharacters.reality.RealityScalerHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds only static members, so every level and player handled by this class shares one set of
 * maps and tunables.
 */
public final class ShadowShamanSkillHandler {
    private ShadowShamanSkillHandler() {
    }

    /**
     * Changes the live hex length in seconds, clamped to 0.1..60. Only later casts read it through
     * getHexDurationTicks, because each hex stores its own end tick.
     */
    public static void setHexTime(double seconds) {
        hexTime = clampHexTime(seconds);
    }

    public static double getHexTime() {
        return hexTime;
    }

    /**
     * Setting the default also overwrites the live value, so any earlier setHexTime override is
     * replaced.
     */
    public static void setDefaultHexTime(double seconds) {
        defaultHexTime = clampHexTime(seconds);
        hexTime = defaultHexTime;
    }

    public static double getDefaultHexTime() {
        return defaultHexTime;
    }

    /**
     * Seconds become ticks at 20 per second, rounded, with a floor of 1. For example, 3.0 s gives
     * 60 ticks and the minimum clamp of 0.1 s gives 2.
     */
    public static int getHexDurationTicks() {
        return Math.max(1, (int) Math.round(hexTime * 20.0));
    }

    /**
     * Out-of-range input is pinned to the nearest bound, so 0 becomes 0.1 and 120 becomes 60.
     */
    private static double clampHexTime(double seconds) {
        return Math.max(0.1, Math.min(60.0, seconds));
    }

    /**
     * Caps how many entities one chain strike hits, the primary included, and how many one shard
     * shock hits. Clamped to 1..64.
     */
    public static void setMaxEnemy(int count) {
        maxEnemy = clampMaxEnemy(count);
    }

    public static int getMaxEnemy() {
        return maxEnemy;
    }

    /**
     * Resets the live cap to the new default as well.
     */
    public static void setDefaultMaxEnemy(int count) {
        defaultMaxEnemy = clampMaxEnemy(count);
        maxEnemy = defaultMaxEnemy;
    }

    public static int getDefaultMaxEnemy() {
        return defaultMaxEnemy;
    }

    private static int clampMaxEnemy(int count) {
        return Math.max(1, Math.min(64, count));
    }


    /**
     * Number of style-2 beams spawned from caster to shackled target on every shackle tick.
     * Clamped to 1..16.
     */
    public static void setCLightningCount(int count) {
        cLightningCount = clampCLightningCount(count);
    }

    public static int getCLightningCount() {
        return cLightningCount;
    }

    /**
     * Resets the live beam count to the new default as well.
     */
    public static void setDefaultCLightningCount(int count) {
        defaultCLightningCount = clampCLightningCount(count);
        cLightningCount = defaultCLightningCount;
    }

    public static int getDefaultCLightningCount() {
        return defaultCLightningCount;
    }

    private static int clampCLightningCount(int count) {
        return Math.max(1, Math.min(16, count));
    }

    /**
     * Read by every beam this class spawns when the beam is created; clamped to 0..1.
     */
    public static void setEmission(double value) {
        emission = clampEmission(value);
    }

    public static double getEmission() {
        return emission;
    }

    /**
     * Resets the live emission to the new default as well.
     */
    public static void setDefaultEmission(double value) {
        defaultEmission = clampEmission(value);
        emission = defaultEmission;
    }

    public static double getDefaultEmission() {
        return defaultEmission;
    }

    private static double clampEmission(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * Chain strike. It is refused while the caster is channeling a shackle or while on cooldown.
     * It also needs a target on the look ray within Z_RANGE, and the cooldown is stamped only
     * after that target is found, so a miss costs nothing.
     */
    public static void z(ServerPlayer player) {
        if (isShackled(player)) {
            return;
        }
        // The attachment object is changed in place and written back with setData so the new stamp
        // is stored.
        PlayerCooldownData cd = player.getData(ModAttachments.COOLDOWNS.get());
        long now = player.level().getGameTime();
        // Remaining time is 280 minus ticks since the last cast. A cast at tick 1000 retried at
        // tick 1100 leaves 180 ticks, reported as 9 seconds.
        if (!cooldownAllowed(player, Z_COOLDOWN_TICKS - (now - cd.skillZ), "Z")) {
            return;
        }
        LivingEntity primary = findTarget(player, Z_RANGE);
        if (primary == null) {
            return;
        }
        cd.skillZ = now;
        player.setData(ModAttachments.COOLDOWNS.get(), cd);

        ServerLevel level = player.serverLevel();
        List<LivingEntity> hit = new ArrayList<>();
        hit.add(primary);
        LivingEntity from = primary;
        // Each bounce searches around the entity hit last, not the primary, so the chain can walk
        // roughly Z_BOUNCE_RADIUS blocks per hop. With the default cap of 3 that is at most two
        // bounces, and the loop stops early when no candidate is left.
        while (hit.size() < maxEnemy) {
            LivingEntity next = findBounceTarget(level, player, from, hit);
            if (next == null) {
                break;
            }
            hit.add(next);
            from = next;
        }

        // Damage and beams are applied only after the whole chain is chosen, so a target that dies
        // from the hit still counted as a bounce point.
        for (int i = 0; i < hit.size(); i++) {
            LivingEntity target = hit.get(i);
            target.hurt(player.damageSources().magic(), Z_DAMAGE);
            if (hasEffect(player, ModEffects.AGHANIM_BLESSING.get())) {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false, true));
            }
            // A style-0 beam links each target to the one before it, and the first target to the
            // caster. Every bounced target also gets a style-1 beam from the previous target and,
            // when a next target exists, a style-1 beam that skips over it to that next one.
            spawnLightning(level, i == 0 ? player : hit.get(i - 1), target, 4, 0);
            if (i > 0) {
                spawnLightning(level, hit.get(i - 1), target, 4, 1);
                if (i + 1 < hit.size()) {
                    spawnLightning(level, hit.get(i - 1), hit.get(i + 1), 4, 1);
                }
            }
        }
        level.playSound(null, primary.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.55F, 1.45F);
    }

    /**
     * Returns the eligible living entity nearest to from, by squared distance, inside from's box
     * grown by 6 blocks. The owner, from itself, allies, invulnerable or unpickable entities and
     * anything already in the chain are excluded. It returns null when none qualifies, which ends
     * the chain.
     */
    private static LivingEntity findBounceTarget(ServerLevel level, ServerPlayer owner, LivingEntity from, List<LivingEntity> exclude) {
        AABB box = from.getBoundingBox().inflate(Z_BOUNCE_RADIUS);
        return level.getEntitiesOfClass(LivingEntity.class, box, e -> e != owner && e != from && e.isAlive() && e.isPickable() && !e.isInvulnerable() && !e.isAlliedTo(owner) && !exclude.contains(e))
                .stream()
                .min(Comparator.comparingDouble(from::distanceToSqr))
                .orElse(null);
    }

    /**
     * Does nothing when either end is null or in another level. Otherwise the beam is bound to
     * both UUIDs and placed at their midpoint, so ends at x=0 and x=10 put it at x=5.
     */
    private static void spawnLightning(ServerLevel level, Entity a, Entity b, int life, int style) {
        if (a == null || b == null || a.level() != level || b.level() != level) {
            return;
        }
        ShamanLightningBeamEntity beam = new ShamanLightningBeamEntity(ModEntities.SHAMAN_LIGHTNING_BEAM.get(), level);
        beam.setEntityEndpoints(a.getUUID(), b.getUUID());
        beam.setLife(life);
        beam.setStyle(style);
        beam.setEmission(emission);
        beam.setPos((a.getX() + b.getX()) * 0.5, (a.getY() + b.getY()) * 0.5, (a.getZ() + b.getZ()) * 0.5);
        level.addFreshEntity(beam);
    }

    /**
     * Spawns count style-3 beams bound to the target alone. Each gets its index and a seed spaced
     * 131 apart (seed, seed+131, seed+262, and so on), so no two share a seed. A null or dead
     * target yields no beams.
     */
    public static void spawnGroundLightning(ServerLevel level, LivingEntity target, int count, long seed) {
        if (target == null || !target.isAlive()) {
            return;
        }
        for (int i = 0; i < count; i++) {
            ShamanLightningBeamEntity beam = new ShamanLightningBeamEntity(ModEntities.SHAMAN_LIGHTNING_BEAM.get(), level);
            beam.setTargetOnly(target.getUUID(), i, seed + i * 131L);
            beam.setLife(4);
            beam.setStyle(3);
            beam.setEmission(emission);
            beam.setPos(target.getX(), target.getY(), target.getZ());
            level.addFreshEntity(beam);
        }
    }

    /**
     * Hex. The cooldown is stamped only after the swap succeeds, so a missed ray, a non-Mob or
     * chicken target, or a failed chicken spawn leaves it unspent.
     */
    public static void x(ServerPlayer player) {
        if (isShackled(player)) {
            return;
        }
        PlayerCooldownData cd = player.getData(ModAttachments.COOLDOWNS.get());
        long now = player.level().getGameTime();
        if (!cooldownAllowed(player, X_COOLDOWN_TICKS - (now - cd.skillX), "X")) {
            return;
        }
        Mob target = findHexTarget(player, HEX_RANGE);
        if (target == null || isHexed(target)) {
            return;
        }
        // The end tick is absolute game time. A cast at tick 500 with 3 s of hex time ends at tick
        // 560.
        HexState state = replaceMobWithChicken((ServerLevel) player.level(), target, now + getHexDurationTicks());
        if (state == null) {
            return;
        }
        cd.skillX = now;
        player.setData(ModAttachments.COOLDOWNS.get(), cd);
        ServerLevel level = player.serverLevel();
        level.sendParticles(ModParticles.VOODOO_SMOKE_CLOUD.get(), state.spawnPos.x, state.spawnPos.y + 0.65, state.spawnPos.z, 60, 0.5, 0.5, 0.5, 0.018);
        level.playSound(null, state.spawnBlockPos, SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    /**
     * Only Mobs qualify, and chickens are rejected, so a hex chicken or an ordinary chicken cannot
     * be hexed.
     */
    private static Mob findHexTarget(ServerPlayer player, double range) {
        LivingEntity target = findTarget(player, range);
        return target instanceof Mob mob && !(mob instanceof Chicken) ? mob : null;
    }

    /**
     * Snapshots the mob as NBT, then replaces it with a chicken under a fresh UUID. The chicken
     * copies the mob's pose, motion, maximum health and current health. The returned state is also
     * stored under the chicken's UUID.
     */
    private static HexState replaceMobWithChicken(ServerLevel level, Mob original, long endTick) {
        CompoundTag originalTag = new CompoundTag();
        original.saveWithoutId(originalTag);
        UUID originalUuid = original.getUUID();
        // saveWithoutId leaves out the type id, so it is added here. EntityType.create in
        // restoreOriginalFromChicken reads it to know which entity to build.
        originalTag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(original.getType()).toString());
        originalTag.putUUID("UUID", originalUuid);
        originalTag.putFloat("Health", original.getHealth());

        Vec3 pos = original.position();
        Vec3 movement = original.getDeltaMovement();
        float yRot = original.getYRot();
        float xRot = original.getXRot();
        float headYRot = original.getYHeadRot();
        float bodyYRot = original.yBodyRot;
        boolean glowing = original.hasGlowingTag();

        // This UUID becomes the HEX_STATES key, so it is fixed here rather than left to the new
        // entity.
        UUID chickenUuid = UUID.randomUUID();
        HexState hexState = new HexState(
                originalUuid,
                chickenUuid,
                originalTag,
                original.isNoAi(),
                original.isAggressive(),
                original.getTarget() == null ? null : original.getTarget().getUUID(),
                endTick,
                pos,
                original.blockPosition(),
                false
        );

        // The chicken is created before the original is removed, so if creation fails the mob
        // stays untouched.
        Chicken chicken = EntityType.CHICKEN.create(level);
        if (chicken == null) {
            return null;
        }
        // DISCARDED removes the mob without it dying.
        original.remove(Entity.RemovalReason.DISCARDED);

        chicken.setUUID(chickenUuid);
        chicken.setPos(pos.x, pos.y, pos.z);
        chicken.setYRot(yRot);
        chicken.setXRot(xRot);
        // The previous-tick rotations are set to match, so the chicken's first tick does not
        // interpolate from its default facing.
        chicken.yRotO = yRot;
        chicken.xRotO = xRot;
        chicken.setYHeadRot(headYRot);
        chicken.yHeadRotO = headYRot;
        chicken.yBodyRot = bodyYRot;
        chicken.yBodyRotO = bodyYRot;
        chicken.setDeltaMovement(movement);
        // The maximum health floor is 1, so a mob with 20 maximum health keeps 20, and one
        // reporting 0 would still get 1.
        AttributeInstance chickenHealth = chicken.getAttribute(Attributes.MAX_HEALTH);
        if (chickenHealth != null) {
            chickenHealth.setBaseValue(Math.max(1.0, original.getMaxHealth()));
        }
        // Current health carries over, so damage taken while hexed draws on the mob's own pool.
        chicken.setHealth(Math.max(0.0F, original.getHealth()));
        // The chicken always runs AI and is not aggressive. The mob's own flags wait in the hex
        // state.
        chicken.setNoAi(false);
        chicken.setAggressive(false);
        chicken.setGlowingTag(glowing);
        // Keeps the chicken from despawning while it carries the mob's data.
        chicken.setPersistenceRequired();

        // The original mob's data travels with the chicken so the hex survives a reload. The
        // hex state holds the same tag, so health recorded while hexed is saved as well.
        CompoundTag data = chicken.getPersistentData();
        data.putBoolean(HEX_MARKER, true);
        data.put(HEX_ORIGINAL_NBT, originalTag);
        data.putLong(HEX_END_TICK, endTick);

        // Registered before the chicken joins the level, so the state is present the first time
        // the chicken is ticked.
        HEX_STATES.put(chickenUuid, hexState);
        level.addFreshEntity(chicken);
        return hexState;
    }

    // Rebuilds the in-memory hex state for a replacement chicken loaded from saved data.
    private static void recoverPersistedHex(Chicken chicken) {
        // Called on every tick of every chicken passed to tickHex. The marker check lets ordinary
        // chickens leave at once, and the containsKey check stops the state from being rebuilt
        // each tick.
        if (!chicken.getPersistentData().getBoolean(HEX_MARKER)) {
            return;
        }
        UUID chickenUuid = chicken.getUUID();
        if (HEX_STATES.containsKey(chickenUuid)) {
            return;
        }
        CompoundTag originalTag = chicken.getPersistentData().getCompound(HEX_ORIGINAL_NBT);
        // A missing end tick reads as 0, so such a chicken passes the time check and is restored
        // on its next tick.
        long endTick = chicken.getPersistentData().getLong(HEX_END_TICK);
        // With no snapshot nothing can be rebuilt, so no state is made. isHexed still reports the
        // chicken from its marker.
        if (originalTag.isEmpty()) {
            return;
        }
        // Falls back to the chicken's own UUID when the snapshot lacks one.
        UUID originalUuid = originalTag.hasUUID("UUID") ? originalTag.getUUID("UUID") : chickenUuid;
        // Missing keys read as false. The mob's attack target is not in this tag, so a recovered
        // hex restores no target.
        boolean noAi = originalTag.getBoolean("NoAI");
        boolean aggressive = originalTag.getBoolean("Aggressive");
        HEX_STATES.put(chickenUuid, new HexState(
                originalUuid,
                chickenUuid,
                originalTag,
                noAi,
                aggressive,
                null,
                endTick,
                chicken.position(),
                chicken.blockPosition(),
                false
        ));
    }

    /**
     * Each tick first recovers saved state. It then either restores the mob, when the chicken is
     * no longer alive or the end tick is reached, or limits the chicken's movement.
     */
    private static void tickHex(Entity entity) {
        if (!(entity instanceof Chicken chicken)) {
            return;
        }
        recoverPersistedHex(chicken);
        HexState state = HEX_STATES.get(chicken.getUUID());
        if (state == null) {
            return;
        }
        long now = chicken.level().getGameTime();
        if (!chicken.isAlive() || now >= state.endTick) {
            restoreOriginalFromChicken((ServerLevel) chicken.level(), chicken, state);
            return;
        }

        // Horizontal speed is capped at 0.075 blocks per tick while keeping direction. A motion of
        // (0.3, y, 0.4) has length 0.5, so the scale is 0.15 and the result is (0.045, y, 0.06).
        Vec3 movement = chicken.getDeltaMovement();
        double horizontal = movement.x * movement.x + movement.z * movement.z;
        if (horizontal > CHICKEN_MAX_SPEED_PER_TICK * CHICKEN_MAX_SPEED_PER_TICK) {
            double scale = CHICKEN_MAX_SPEED_PER_TICK / Math.sqrt(horizontal);
            movement = new Vec3(movement.x * scale, movement.y, movement.z * scale);
        }
        // A shackled chicken cannot rise. Downward motion is kept, so it can still fall.
        if (movement.y > 0.0 && isShackledTarget(chicken)) {
            movement = new Vec3(movement.x, 0.0, movement.z);
        }
        chicken.setDeltaMovement(movement);
        chicken.setSprinting(false);
    }

    /**
     * The two-argument remove drops the entry only if it still maps to this exact state. The
     * chicken's pose and motion are read before it is discarded, because the mob takes them over.
     */
    private static void restoreOriginalFromChicken(ServerLevel level, Chicken chicken, HexState state) {
        HEX_STATES.remove(state.replacementUuid, state);
        Vec3 pos = chicken.position();
        Vec3 movement = chicken.getDeltaMovement();
        float yRot = chicken.getYRot();
        float xRot = chicken.getXRot();
        chicken.remove(Entity.RemovalReason.DISCARDED);

        // The mob is built from a copy of the snapshot. When the tag yields no entity or a
        // non-living one, the method returns with the chicken already gone.
        Optional<Entity> restored = EntityType.create(state.originalNbt.copy(), level);
        if (restored.isEmpty() || !(restored.get() instanceof LivingEntity living)) {
            return;
        }
        // The stored UUID is reapplied, so shackles and other references to the original mob find
        // it again.
        living.setUUID(state.originalUuid);
        living.setPos(pos.x, pos.y, pos.z);
        living.setYRot(yRot);
        living.setXRot(xRot);
        living.setDeltaMovement(movement);
        if (living instanceof Mob restoredMob) {
            restoredMob.setNoAi(state.originalNoAi);
            restoredMob.setAggressive(state.originalAggressive);
            // The old attack target is restored only if it still exists in this level and is
            // alive.
            if (state.originalTargetUuid != null
                    && level.getEntity(state.originalTargetUuid) instanceof LivingEntity target
                    && target.isAlive()) {
                restoredMob.setTarget(target);
            }
        }
        // The dead flag comes from damage recorded on the chicken, and the health check comes from
        // the snapshot's Health. In either case the mob is removed before it is added, so nothing
        // reappears.
        if (state.dead || living.getHealth() <= 0.0F) {
            living.remove(Entity.RemovalReason.KILLED);
            return;
        }
        // Shackles on the chicken carry over to the restored mob.
        ShacklesState shackles = findShacklesForTarget(state.replacementUuid);
        if (shackles != null) {
            shackles.targetId = state.originalUuid;
            if (living instanceof Mob mob) {
                captureTransientOriginalNoAi(mob);
                mob.setNoAi(true);
                mob.setAggressive(false);
                mob.setTarget(null);
                mob.getNavigation().stop();
            }
        }
        level.addFreshEntity(living);
    }

    /**
     * Shackles. Cooldown and the caster's own channel are both checked before anything changes.
     * The target must be on the look ray within 8 blocks.
     */
    public static void c(ServerPlayer player) {
        PlayerCooldownData cd = player.getData(ModAttachments.COOLDOWNS.get());
        long now = player.level().getGameTime();
        if (!cooldownAllowed(player, C_COOLDOWN_TICKS - (now - cd.skillC), "C")) {
            return;
        }
        if (isShackled(player)) {
            return;
        }
        LivingEntity target = findTarget(player, SHACKLES_RANGE);
        if (target == null || target == player) {
            return;
        }
        Mob mob = target instanceof Mob m ? m : null;
        boolean originalNoAi = mob != null && mob.isNoAi();
        boolean originalAggressive = mob != null && mob.isAggressive();
        UUID originalTargetUuid = mob != null && mob.getTarget() != null ? mob.getTarget().getUUID() : null;
        // For a hex chicken, the hex state's saved flags and target replace the chicken's own. If
        // the hex ends mid-shackle, finishShackles then restores the mob's values rather than the
        // chicken's.
        HexState hexState = HEX_STATES.get(target.getUUID());
        if (hexState != null) {
            originalNoAi = hexState.originalNoAi;
            originalAggressive = hexState.originalAggressive;
            originalTargetUuid = hexState.originalTargetUuid;
        }

        if (mob != null) {
            // The prior NoAI is recorded before it is forced on; calling this afterwards would
            // capture true.
            captureTransientOriginalNoAi(mob);
            mob.setNoAi(true);
            mob.setTarget(null);
            mob.setAggressive(false);
            mob.getNavigation().stop();
        }
        cd.skillC = now;
        player.setData(ModAttachments.COOLDOWNS.get(), cd);

        // Blessing is sampled once here and later fixes the pulse multiplier. hexedAtStart counts
        // only when blessing is also present.
        boolean blessing = hasEffect(player, ModEffects.AGHANIM_BLESSING.get());
        boolean hexed = isHexed(target);
        // Keyed by the caster's UUID, so a caster has at most one shackle. nextPulseTick starts at
        // now, so the first pulse lands on the first shackle tick.
        SHACKLES.put(player.getUUID(), new ShacklesState(
                target.getUUID(),
                player.serverLevel(),
                now + SHACKLES_TICKS,
                blessing,
                blessing && hexed,
                stateAnchor(player),
                player.getYRot(),
                player.getXRot(),
                originalNoAi,
                originalAggressive,
                originalTargetUuid,
                now,
                player.getUUID()
        ));
        if (blessing) {
            spawnGroundLightning(player.serverLevel(), target, 10, now * 1009L + target.getId() * 31L);
        }
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1.0F, 0.68F);
    }

    /**
     * Anchors the caster at the position held when casting.
     */
    private static Vec3 stateAnchor(ServerPlayer player) {
        return player.position();
    }

    /**
     * Ends the shackle when the caster changes level, dies or reaches the end tick. Otherwise it
     * pins the caster, checks the target, and applies freezes, pulses and beams. If ticked every
     * game tick, pulses fall at offsets 0, 10, …, 160, which is 17 pulses of 2 damage, or 34 in
     * total.
     */
    private static void tickShackles(ServerPlayer player) {
        ShacklesState state = SHACKLES.get(player.getUUID());
        if (state == null) {
            return;
        }
        if (state.targetLevel != player.serverLevel()) {
            finishShackles(player, state);
            return;
        }
        long now = player.level().getGameTime();
        if (!player.isAlive() || now >= state.endTick) {
            finishShackles(player, state);
            return;
        }

        player.teleportTo(state.anchor.x, state.anchor.y, state.anchor.z);
        player.setYRot(state.anchorYaw);
        player.setXRot(state.anchorPitch);
        player.setDeltaMovement(Vec3.ZERO);
        // hurtMarked makes the server send the zeroed velocity to the client, so client-side
        // movement is undone.
        player.hurtMarked = true;
        player.hasImpulse = false;
        player.fallDistance = 0.0F;

        // The target must still exist in the caster's level, be alive and be within 14 blocks; the
        // comparison uses the square, 196.
        if (!(player.serverLevel().getEntity(state.targetId) instanceof LivingEntity target) || !target.isAlive() || player.distanceToSqr(target) > 14.0 * 14.0) {
            finishShackles(player, state);
            return;
        }
        if (target instanceof Mob mob) {
            mob.setNoAi(true);
            mob.setTarget(null);
            mob.setAggressive(false);
            mob.getNavigation().stop();
        }
        target.setDeltaMovement(Vec3.ZERO);
        target.fallDistance = 0.0F;
        // Fires when game time is divisible by 10, separate from the pulse schedule, and only
        // while the caster currently has the shard effect.
        if (hasEffect(player, ModEffects.AGHANIM_SHARD.get()) && now % 10L == 0L) {
            castShacklesShardEtherShock(player, target);
        }
        if (now >= state.nextPulseTick) {
            applyShacklesDamage(player, target, computePulseDamage(state));
            state.nextPulseTick += SHACKLES_PULSE_TICKS;
        }
        for (int i = 0; i < cLightningCount; i++) {
            spawnLightning((ServerLevel) player.level(), player, target, 4, 2);
        }
        // This checks the effect live each tick, unlike the pulse multiplier, which uses the
        // blessing captured at cast. It fires on ticks divisible by 3.
        if (hasEffect(player, ModEffects.AGHANIM_BLESSING.get()) && now % 3L == 0L) {
            spawnGroundLightning((ServerLevel) player.level(), target, 6, now * 733L + target.getId() * 97L);
        }
    }

    /**
     * Hits up to maxEnemy of the entities nearest the shackled target within 6 blocks. Each takes
     * Z_DAMAGE directly, with no chaining, and gets a style-1 beam from the target.
     */
    private static void castShacklesShardEtherShock(ServerPlayer player, LivingEntity center) {
        ServerLevel level = player.serverLevel();
        AABB box = center.getBoundingBox().inflate(Z_BOUNCE_RADIUS);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, box, e -> e != center && e != player && e.isAlive() && e.isPickable() && !e.isInvulnerable() && !e.isAlliedTo(player));
        targets.sort(Comparator.comparingDouble(center::distanceToSqr));
        int count = Math.min(maxEnemy, targets.size());
        for (int i = 0; i < count; i++) {
            LivingEntity enemy = targets.get(i);
            enemy.hurt(player.damageSources().magic(), Z_DAMAGE);
            if (hasEffect(player, ModEffects.AGHANIM_BLESSING.get())) {
                enemy.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false, true));
            }
            spawnLightning(level, center, enemy, 5, 1);
        }
    }

    /**
     * For a hex chicken, health is lowered directly instead of through hurt. The new value is
     * mirrored into the snapshot, so a chicken at 20 taking a 12 pulse stores 8 for the restored
     * mob. At 0 the chicken is marked dead and removed.
     */
    private static void applyShacklesDamage(ServerPlayer player, LivingEntity target, float amount) {
        HexState hexState = HEX_STATES.get(target.getUUID());
        if (hexState != null && target instanceof Chicken chicken) {
            float nextHealth = Math.max(0.0F, chicken.getHealth() - amount);
            chicken.setHealth(nextHealth);
            hexState.originalNbt.putFloat("Health", nextHealth);
            if (nextHealth <= 0.0F) {
                hexState.dead = true;
                chicken.remove(Entity.RemovalReason.KILLED);
            }
            return;
        }
        target.hurt(player.damageSources().magic(), amount);
    }

    /**
     * The multipliers stack: blessing alone gives 4, and blessing with a target hexed at start
     * gives 2×2×3 = 12 per pulse.
     */
    private static float computePulseDamage(ShacklesState state) {
        float damage = SHACKLES_PULSE_DAMAGE;
        if (state.blessing) {
            damage *= 2.0F;
        }
        if (state.hexedAtStart) {
            damage *= 3.0F;
        }
        return damage;
    }

    /**
     * The entry is removed first, so isShackledTarget no longer blocks restoreTransientNoAiIfFree.
     * Removal is by value, so an entry replaced in the meantime survives. Only a living Mob target
     * is touched. A hex chicken just gets its AI back, while a mob gets its aggression, NoAI and
     * still-living attack target restored.
     */
    private static void finishShackles(ServerPlayer player, ShacklesState state) {
        SHACKLES.remove(player.getUUID(), state);
        Entity targetEntity = state.targetLevel.getEntity(state.targetId);
        if (targetEntity instanceof Mob mob && mob.isAlive()) {
            if (targetEntity instanceof Chicken chicken && isHexed(chicken)) {
                restoreTransientNoAiIfFree(chicken);
                chicken.setNoAi(false);
                return;
            }
            mob.setAggressive(state.originalAggressive);
            restoreTransientNoAiIfFree(mob, state.originalNoAi);
            mob.setTarget(null);
            if (state.originalTargetUuid != null
                    && state.targetLevel.getEntity(state.originalTargetUuid) instanceof LivingEntity target
                    && target.isAlive()) {
                mob.setTarget(target);
            }
        }
    }

    /**
     * Ending the channel on logout releases the target, which would otherwise stay frozen with no
     * caster to tick it.
     */
    public static void onPlayerLogout(ServerPlayer player) {
        ShacklesState state = SHACKLES.get(player.getUUID());
        if (state != null) {
            finishShackles(player, state);
        }
    }

    /**
     * True while this player is the caster of an active shackle, since the map is keyed by caster.
     */
    public static boolean isShackled(ServerPlayer player) {
        return SHACKLES.containsKey(player.getUUID());
    }

    /**
     * Scans every active shackle, so the cost grows with the number of casters.
     */
    public static boolean isShackledTarget(LivingEntity entity) {
        return findShacklesForTarget(entity.getUUID()) != null;
    }

    private static ShacklesState findShacklesForTarget(UUID targetId) {
        for (ShacklesState state : SHACKLES.values()) {
            if (state.targetId.equals(targetId)) {
                return state;
            }
        }
        return null;
    }

    public static boolean isAttackLocked(ServerPlayer player) {
        return isShackled(player);
    }

    /**
     * Only server players can be locked. Any other entity returns false.
     */
    public static boolean isActionLocked(Entity entity) {
        return entity instanceof ServerPlayer player && isShackled(player);
    }

    /**
     * Hand stun. It needs a SHADOW_SHAMAN character, the blessing effect, an empty main hand, and
     * a living, non-allied Mob target. Each hit freezes the mob until 6 ticks after the latest
     * hit.
     */
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!player.hasData(ModAttachments.CHARACTER.get())) {
            return;
        }
        CharacterData data = player.getData(ModAttachments.CHARACTER.get());
        if (data.character != CharacterType.SHADOW_SHAMAN) {
            return;
        }
        if (!hasEffect(player, ModEffects.AGHANIM_BLESSING.get())) {
            return;
        }
        if (!player.getMainHandItem().isEmpty()) {
            return;
        }
        if (!(event.getTarget() instanceof Mob target) || !target.isAlive() || target.isAlliedTo(player)) {
            return;
        }

        long now = player.level().getGameTime();
        // Captured before NoAI is forced on. On repeat hits the first record's flags are kept,
        // because the mob already has NoAI on and no target, so reading them again would save the
        // stun's own values.
        boolean originalNoAi = captureTransientOriginalNoAi(target);
        HandStunState existing = HAND_STUNS.get(target.getUUID());
        if (existing == null) {
            HAND_STUNS.put(target.getUUID(), new HandStunState(
                    originalNoAi,
                    target.isAggressive(),
                    target.getTarget() == null ? null : target.getTarget().getUUID(),
                    now + 6L
            ));
        } else {
            // Math.max stops a later hit from shortening a stun.
            HAND_STUNS.put(target.getUUID(), new HandStunState(
                    existing.originalNoAi(),
                    existing.originalAggressive(),
                    existing.originalTargetUuid(),
                    Math.max(existing.endTick(), now + 6L)
            ));
        }
        target.setNoAi(true);
        target.setAggressive(false);
        target.setTarget(null);
        target.getNavigation().stop();
    }

    /**
     * While active, the freeze is reasserted every tick. On expiry the entry is removed first so
     * restoreTransientNoAiIfFree is not blocked by it. Aggression and target are left alone while
     * a SpiritCrusher stun or a shackle still holds the mob.
     */
    private static void tickHandStun(LivingEntity entity) {
        if (!(entity instanceof Mob mob)) {
            return;
        }
        HandStunState state = HAND_STUNS.get(mob.getUUID());
        if (state == null) {
            return;
        }
        if (mob.level().getGameTime() >= state.endTick) {
            HAND_STUNS.remove(mob.getUUID(), state);
            restoreTransientNoAiIfFree(mob, state.originalNoAi);
            if (isHandStunnedBySpiritCrusher(mob) || isShackledTarget(mob)) {
                return;
            }
            mob.setAggressive(state.originalAggressive);
            if (state.originalTargetUuid != null
                    && (mob.level() instanceof ServerLevel level)
                    && level.getEntity(state.originalTargetUuid) instanceof LivingEntity target
                    && target.isAlive()) {
                mob.setTarget(target);
            }
            return;
        }
        mob.setNoAi(true);
        mob.setAggressive(false);
        mob.setTarget(null);
        mob.getNavigation().stop();
    }

    /**
     * Runs after movement on the server for entities that are not dying. It snaps a channeling
     * caster back to the anchor, so motion applied during the tick is undone. It also recaps hex
     * chicken speed. Pulses and beams happen only in tickShackles.
     */
    public static void tickAfterMovement(LivingEntity entity) {
        if (entity.level().isClientSide() || entity.isDeadOrDying()) {
            return;
        }
        if (entity instanceof ServerPlayer player) {
            ShacklesState state = SHACKLES.get(player.getUUID());
            if (state != null && state.targetLevel != player.serverLevel()) {
                finishShackles(player, state);
                state = null;
            }
            if (state != null) {
                long now = player.level().getGameTime();
                if (now >= state.endTick) {
                    finishShackles(player, state);
                } else {
                    Vec3 anchor = state.anchor;
                    player.teleportTo(anchor.x, anchor.y, anchor.z);
                    player.setYRot(state.anchorYaw);
                    player.setXRot(state.anchorPitch);
                    player.setDeltaMovement(Vec3.ZERO);
                    player.hurtMarked = true;
                    player.hasImpulse = false;
                    player.fallDistance = 0.0F;
                }
            }
        }
        if (entity instanceof Chicken chicken && isHexed(chicken)) {
            Vec3 movement = chicken.getDeltaMovement();
            double horizontal = movement.x * movement.x + movement.z * movement.z;
            if (horizontal > CHICKEN_MAX_SPEED_PER_TICK * CHICKEN_MAX_SPEED_PER_TICK) {
                double scale = CHICKEN_MAX_SPEED_PER_TICK / Math.sqrt(horizontal);
                movement = new Vec3(movement.x * scale, movement.y, movement.z * scale);
            }
            chicken.setDeltaMovement(movement);
        }
    }

    /**
     * Order per entity: hand stun, then hex, then NoAI cleanup, then the caster's shackle. The
     * cleanup runs for every Mob, so a stored NoAI flag left in persistent data is restored once
     * no lock holds it.
     */
    public static void tick(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return;
        }
        tickHandStun(entity);
        tickHex(entity);
        if (entity instanceof Mob mob) {
            restoreTransientNoAiIfFree(mob);
        }
        if (entity instanceof ServerPlayer player) {
            tickShackles(player);
        }
    }

    /**
     * Wards. The cooldown is stamped only after a centre is resolved. Ten wards are spaced 36°
     * apart on a 2.5-block circle at the centre's height, so ward 0 sits at centre x+2.5 and ward
     * 1 at about x+2.02, z+1.47.
     */
    public static void v(ServerPlayer player) {
        if (isShackled(player)) {
            return;
        }
        PlayerCooldownData cd = player.getData(ModAttachments.COOLDOWNS.get());
        long now = player.level().getGameTime();
        if (!cooldownAllowed(player, V_COOLDOWN_TICKS - (now - cd.skillV), "V")) {
            return;
        }
        ServerLevel level = player.serverLevel();

        Vec3 center = resolveWardCenter(player);
        if (center == null) {
            return;
        }

        cd.skillV = now;
        player.setData(ModAttachments.COOLDOWNS.get(), cd);

        for (int i = 0; i < WARD_COUNT; i++) {
            double angle = Math.PI * 2.0 * i / WARD_COUNT;
            double x = center.x + Math.cos(angle) * WARD_RADIUS;
            double z = center.z + Math.sin(angle) * WARD_RADIUS;

            ShamanWardEntity ward = new ShamanWardEntity(ModEntities.SHAMAN_WARD.get(), level);
            ward.setPos(x, center.y, z);
            ward.setOwner(player.getUUID());
            ward.setCage(center);
            ward.setLifetime(WARD_LIFETIME);
            level.addFreshEntity(ward);
        }

        level.sendParticles(ModParticles.VOODOO_SMOKE_CLOUD.get(), center.x, center.y + 0.1, center.z, 100, WARD_RADIUS * 0.5, 0.35, WARD_RADIUS * 0.5, 0.028);
        level.playSound(null, BlockPos.containing(center), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.15F, 0.52F);
    }

    /**
     * Tries, in order: the feet of a targeted entity within 18 blocks, then the first block
     * outline hit along an 18-block look ray with fluids ignored, then the ray's far end in open
     * air.
     */
    private static Vec3 resolveWardCenter(ServerPlayer player) {
        LivingEntity target = findTarget(player, 18.0);
        if (target != null) {
            return new Vec3(target.getX(), target.getY(), target.getZ());
        }

        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 end = eye.add(player.getLookAngle().normalize().scale(18.0));
        ClipContext context = new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player);
        BlockHitResult hit = player.serverLevel().clip(context);
        if (hit.getType() == HitResult.Type.BLOCK) {
            return hit.getLocation();
        }
        return end;
    }

    /**
     * The first capture wins, and later calls return the stored value. A mob with NoAI false is
     * recorded as false, and a second call made during the stun still returns false. The key lives
     * in persistent data, so it stays with the entity when it is saved.
     */
    public static boolean captureTransientOriginalNoAi(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        if (!data.contains(TRANSIENT_NOAI_ORIGINAL_KEY)) {
            data.putBoolean(TRANSIENT_NOAI_ORIGINAL_KEY, mob.isNoAi());
        }
        return data.getBoolean(TRANSIENT_NOAI_ORIGINAL_KEY);
    }

    /**
     * Falls back to the mob's current flag, so with no stored value nothing changes.
     */
    public static void restoreTransientNoAiIfFree(Mob mob) {
        restoreTransientNoAiIfFree(mob, mob.isNoAi());
    }

    /**
     * Any active lock leaves everything as is: this class's hand stun, a SpiritCrusher stun, a
     * shackle or a hole lock. A hex chicken has its stored flag dropped and its AI switched on.
     * Otherwise a stored flag is restored and cleared, or vanillaNoAi is applied.
     */
    public static void restoreTransientNoAiIfFree(Mob mob, boolean vanillaNoAi) {
        if (isHandStunned(mob) || isHandStunnedBySpiritCrusher(mob) || isShackledTarget(mob) || RealityScalerHandler.isHoleLocked(mob)) {
            return;
        }
        CompoundTag data = mob.getPersistentData();
        if (isHexed(mob)) {
            data.remove(TRANSIENT_NOAI_ORIGINAL_KEY);
            mob.setNoAi(false);
            return;
        }
        if (data.contains(TRANSIENT_NOAI_ORIGINAL_KEY)) {
            boolean original = data.getBoolean(TRANSIENT_NOAI_ORIGINAL_KEY);
            mob.setNoAi(original);
            data.remove(TRANSIENT_NOAI_ORIGINAL_KEY);
            return;
        }
        mob.setNoAi(vanillaNoAi);
    }

    public static boolean isHandStunned(Mob mob) {
        return mob != null && HAND_STUNS.containsKey(mob.getUUID());
    }

    private static boolean isHandStunnedBySpiritCrusher(Mob mob) {
        return mob != null && SpiritCrusherSkillHandler.isHandStunned(mob);
    }

    /**
     * The marker also covers chickens loaded from saved data whose state has not yet been rebuilt.
     */
    public static boolean isHexed(LivingEntity entity) {
        return HEX_STATES.containsKey(entity.getUUID())
                || (entity instanceof Chicken chicken && chicken.getPersistentData().getBoolean(HEX_MARKER));
    }

    /**
     * Mirrors incoming damage into the snapshot's Health using the event amount at this point. A
     * chicken at 10 taking 4 stores 6, and reaching 0 marks the hex dead so restore removes the
     * mob. Chickens without live state are skipped.
     */
    public static void recordHexedReplacementDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Chicken chicken) || !isHexed(chicken)) {
            return;
        }
        HexState hexState = HEX_STATES.get(chicken.getUUID());
        if (hexState == null) {
            return;
        }
        float nextHealth = Math.max(0.0F, chicken.getHealth() - event.getAmount());
        hexState.originalNbt.putFloat("Health", nextHealth);
        if (nextHealth <= 0.0F) {
            hexState.dead = true;
        }
    }

    /**
     * Candidates come from a box swept along the look direction. Each one's eye offset is
     * projected onto the ray: candidates behind the eye or beyond range are skipped, and so are
     * those whose squared distance from the ray exceeds r² + 0.5, where r = max(0.65, half width).
     * Of the rest, the nearest by straight-line distance wins, and that distance must also be
     * under range.
     */
    private static LivingEntity findTarget(ServerPlayer player, double range) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getLookAngle().normalize();
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(2.0);
        LivingEntity best = null;
        double bestDistance = range * range;
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, e -> e != player && e.isAlive() && e.isPickable() && !e.isInvulnerable() && !e.isAlliedTo(player))) {
            Vec3 to = entity.getEyePosition(1.0F).subtract(eye);
            double distance = to.dot(look);
            if (distance < 0.0 || distance > range) {
                continue;
            }
            Vec3 closest = to.subtract(look.scale(distance));
            double radius = Math.max(0.65, entity.getBbWidth() * 0.5);
            // Example: an entity 10 blocks out, 0.8 off the ray, 0.6 wide gives r = 0.65 and a
            // limit of 0.9225, and 0.64 is within it.
            if (closest.lengthSqr() > radius * radius + 0.5) {
                continue;
            }
            double distanceSqr = to.lengthSqr();
            if (distanceSqr < bestDistance) {
                bestDistance = distanceSqr;
                best = entity;
            }
        }
        return best;
    }

    /**
     * Cooldowns in ticks: 280 is 14 s, 260 is 13 s, 320 is 16 s and 600 is 30 s.
     */
    private static final int Z_COOLDOWN_TICKS = 280;
    private static final int X_COOLDOWN_TICKS = 260;
    private static final int C_COOLDOWN_TICKS = 320;
    private static final int V_COOLDOWN_TICKS = 600;
    private static final double DEFAULT_HEX_TIME = 3.0;
    /**
     * The tunables are volatile, so a write from another thread is seen by the next read.
     */
    private static volatile double defaultHexTime = DEFAULT_HEX_TIME;
    private static volatile double hexTime = DEFAULT_HEX_TIME;
    private static final int DEFAULT_MAX_ENEMY = 3;
    private static volatile int defaultMaxEnemy = DEFAULT_MAX_ENEMY;
    private static volatile int maxEnemy = DEFAULT_MAX_ENEMY;
    private static final double DEFAULT_EMISSION = 0.18;
    private static final int DEFAULT_C_LIGHTNING_COUNT = 2;
    private static volatile int defaultCLightningCount = DEFAULT_C_LIGHTNING_COUNT;
    private static volatile int cLightningCount = DEFAULT_C_LIGHTNING_COUNT;
    private static volatile double defaultEmission = DEFAULT_EMISSION;
    private static volatile double emission = DEFAULT_EMISSION;
    private static final double Z_RANGE = 12.0;
    private static final double Z_BOUNCE_RADIUS = 6.0;
    private static final float Z_DAMAGE = 14.0F;
    private static final double HEX_RANGE = 18.0;
    private static final double CHICKEN_MAX_SPEED_PER_TICK = 0.075;
    /**
     * Keys written into the chicken's persistent data so a hex can be rebuilt after loading.
     */
    private static final String HEX_MARKER = "magicalcharacters_hex_replacement";
    private static final String HEX_ORIGINAL_NBT = "OriginalEntityNBT";
    private static final String HEX_END_TICK = "HexEndTick";
    /**
     * Shackles last 170 ticks (8.5 s) and pulse every 10.
     */
    private static final int SHACKLES_TICKS = 170;
    private static final int SHACKLES_PULSE_TICKS = 10;
    private static final float SHACKLES_PULSE_DAMAGE = 2.0F;
    private static final double SHACKLES_RANGE = 8.0;
    private static final int WARD_LIFETIME = 900;
    private static final double WARD_RADIUS = 2.5;
    private static final int WARD_COUNT = 10;
    /**
     * Persistent-data key holding a mob's NoAI flag from before the first forced freeze.
     */
    private static final String TRANSIENT_NOAI_ORIGINAL_KEY = "magicalcharacters_transient_noai_original";
    /**
     * Hex states are keyed by chicken UUID, shackles by caster UUID and hand stuns by mob UUID.
     */
    private static final Map<UUID, HexState> HEX_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, ShacklesState> SHACKLES = new ConcurrentHashMap<>();
    private static final Map<UUID, HandStunState> HAND_STUNS = new ConcurrentHashMap<>();

    /**
     * When the gamerule is off, casting is always allowed. Otherwise the remaining ticks are
     * rounded up to seconds for the notice, so 181 ticks shows 10, and false is returned.
     */
    private static boolean cooldownAllowed(ServerPlayer player, long remainingTicks, String skill) {
        if (!player.level().getGameRules().getBoolean(MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN)) {
            return true;
        }
        if (remainingTicks <= 0L) {
            return true;
        }
        PacketDistributor.sendToPlayer(player, new CooldownNotifyPacket(skill, (int) Math.ceil(remainingTicks / 20.0)));
        return false;
    }

    /**
     * The registry wraps the effect as a holder, which is the form the player's effect lookup
     * uses.
     */
    private static boolean hasEffect(ServerPlayer player, MobEffect effect) {
        return player.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect));
    }

    /**
     * Snapshot of one hex. Everything except dead is fixed, though originalNbt's contents are
     * updated as the chicken takes damage.
     */
    private static final class HexState {
        private final UUID originalUuid;
        private final UUID replacementUuid;
        private final CompoundTag originalNbt;
        private final boolean originalNoAi;
        private final boolean originalAggressive;
        private final UUID originalTargetUuid;
        private final long endTick;
        private final Vec3 spawnPos;
        private final BlockPos spawnBlockPos;
        /**
         * Set once tracked health reaches 0; the restore step then removes the mob instead of
         * spawning it.
         */
        private boolean dead;

        private HexState(UUID originalUuid, UUID replacementUuid, CompoundTag originalNbt, boolean originalNoAi, boolean originalAggressive, UUID originalTargetUuid, long endTick, Vec3 spawnPos, BlockPos spawnBlockPos, boolean dead) {
            this.originalUuid = originalUuid;
            this.replacementUuid = replacementUuid;
            this.originalNbt = originalNbt;
            this.originalNoAi = originalNoAi;
            this.originalAggressive = originalAggressive;
            this.originalTargetUuid = originalTargetUuid;
            this.endTick = endTick;
            this.spawnPos = spawnPos;
            this.spawnBlockPos = spawnBlockPos;
            this.dead = dead;
        }
    }

    /**
     * State for one active shackle. targetId changes when a hexed target reverts, and
     * nextPulseTick advances by 10 after each pulse.
     */
    private static final class ShacklesState {
        private UUID targetId;
        private final ServerLevel targetLevel;
        private final long endTick;
        private final boolean blessing;
        private final boolean hexedAtStart;
        private final Vec3 anchor;
        private final float anchorYaw;
        private final float anchorPitch;
        private final boolean originalNoAi;
        private final boolean originalAggressive;
        private final UUID originalTargetUuid;
        private long nextPulseTick;
        private final UUID casterUuid;

        private ShacklesState(UUID targetId, ServerLevel targetLevel, long endTick, boolean blessing, boolean hexedAtStart, Vec3 anchor, float anchorYaw, float anchorPitch, boolean originalNoAi, boolean originalAggressive, UUID originalTargetUuid, long nextPulseTick, UUID casterUuid) {
            this.targetId = targetId;
            this.targetLevel = targetLevel;
            this.endTick = endTick;
            this.blessing = blessing;
            this.hexedAtStart = hexedAtStart;
            this.anchor = anchor;
            this.anchorYaw = anchorYaw;
            this.anchorPitch = anchorPitch;
            this.originalNoAi = originalNoAi;
            this.originalAggressive = originalAggressive;
            this.originalTargetUuid = originalTargetUuid;
            this.nextPulseTick = nextPulseTick;
            this.casterUuid = casterUuid;
        }
    }

    /**
     * Immutable; a repeat hit swaps in a new record that keeps the first flags and the later end
     * tick.
     */
    private record HandStunState(boolean originalNoAi, boolean originalAggressive, UUID originalTargetUuid, long endTick) {
    }
}
