/*
 * Runs the server side of the three skills of the "reality_scaler" character: a damage and slow
 * field at a target, three endermite minions paid for with health, and a hole that pins its caster
 * in place while victims orbit its centre. tryActivate checks cooldowns, records each effect's
 * centre, level and end tick in a per-player State, and spawns the visual. tickPlayer then runs
 * the live effects every tick and ends them on expiry or when the caster changes level.
 * modifyDamage reads the same states to scale damage near fields and blessed holes.
 * HOLE_VICTIM_CONTROLS is shared by all casters, so a mob caught in overlapping holes gets its AI
 * back only once the last hole releases it.
 */
package com.example.magicalcharacters.reality;

import com.example.magicalcharacters.MagicalCharactersMod;
import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.entity.SpellVisualEntity;
import com.example.magicalcharacters.network.CooldownNotifyPacket;
import com.example.magicalcharacters.skill.ShadowShamanSkillHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class RealityScalerHandler {
    private static final String ID = "reality_scaler";
    /**
     * Cooldowns and durations are in game ticks, 20 to the second: Z waits 3 s, X 10 s and C 50 s,
     * the field lasts 22 s, minions 20 s, and the hole 12 s, or 15 s with the blessing effect.
     */
    private static final int Z_CD = 60;
    private static final int X_CD = 200;
    private static final int C_CD = 1000;
    private static final int FIELD_TICKS = 440;
    private static final int MINION_TICKS = 400;
    private static final int HOLE_TICKS = 240;
    private static final int HOLE_BLESSING_TICKS = 300;
    /**
     * Keyed by caster UUID. Entries are created on first activation and removed only by
     * clearPlayerState.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    /**
     * Keyed by victim UUID rather than per caster, so holes from several casters holding one mob
     * share one record of its original no-AI flag.
     */
    private static final Map<UUID, HoleVictimControl> HOLE_VICTIM_CONTROLS = new ConcurrentHashMap<>();
    private static final double HOLE_ORBIT_SPEED = 0.05;

    private RealityScalerHandler() {
    }

    /**
     * Per-caster skill data. A zero end tick means that effect is inactive. The centre and level
     * are cleared together with the end tick, so a live effect always has both set.
     */
    private static final class State {
        long zReady;
        long xReady;
        long cReady;
        long fieldEnd;
        Vec3 fieldCenter;
        ServerLevel fieldLevel;
        long holeStart;
        long holeEnd;
        Vec3 holeCenter;
        ServerLevel holeLevel;
        Vec3 savedPlayerPos;
        float savedYaw;
        float savedPitch;
        final List<Endermite> minions = new ArrayList<>();
        final Set<UUID> holeVictims = new HashSet<>();
        final Map<UUID, Double> holeAngles = new HashMap<>();
        final Map<UUID, Double> holeRadii = new HashMap<>();
    }

    /**
     * Restore record for one held mob. The owners set lists each caster whose hole still holds the
     * mob, and the mob is only handed back when that set becomes empty.
     */
    private static final class HoleVictimControl {
        final Mob mob;
        final boolean originalNoAi;
        final Set<UUID> owners = ConcurrentHashMap.newKeySet();

        HoleVictimControl(Mob mob, boolean originalNoAi) {
            this.mob = mob;
            this.originalNoAi = originalNoAi;
        }
    }

    /**
     * Returns false only when the player is not this character. Cooldown, missing target and low
     * health all still return true. Skill 0 is Z, 1 is X, and any other value runs the hole (C)
     * path.
     */
    public static boolean tryActivate(ServerPlayer player, int skill) {
        if (!isReality(player)) {
            return false;
        }
        State state = STATES.computeIfAbsent(player.getUUID(), id -> new State());
        long now = player.serverLevel().getGameTime();
        boolean cooldownEnabled = player.serverLevel().getGameRules()
                .getBoolean(MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN);
        long ready;
        // With the cooldown game rule off, ready equals now, so every skill fires at once and the
        // stored ready ticks are still updated.
        if (cooldownEnabled) {
            switch (skill) {
            case 0:
                ready = state.zReady;
                break;
            case 1:
                ready = state.xReady;
                break;
            case 2:
                ready = state.cReady;
                break;
            default:
                ready = now;
                break;
            }
        } else {
            ready = now;
        }
        if (now < ready) {
            // The wait is sent in whole seconds, rounded up: with 41 ticks left, 41 / 20.0 is
            // 2.05, which is sent as 3.
            String label = skill == 0 ? "Z" : skill == 1 ? "X" : "C";
            PacketDistributor.sendToPlayer(player,
                    new CooldownNotifyPacket(label, (int) Math.ceil((ready - now) / 20.0)));
            return true;
        }
        // The Z cooldown starts only after a target is found, so a miss costs nothing and can be
        // retried on the next tick.
        if (skill == 0) {
            LivingEntity target = findTarget(player, 16.0);
            if (target == null) {
                return true;
            }
            state.zReady = now + Z_CD;
            state.fieldCenter = target.position();
            state.fieldLevel = player.serverLevel();
            state.fieldEnd = now + FIELD_TICKS;
            spawnVisual(player.serverLevel(), SpellVisualEntity.REALITY_FIELD, state.fieldCenter, 1.0F, FIELD_TICKS);
            player.serverLevel().playSound(null, BlockPos.containing(state.fieldCenter),
                    SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.8F, 0.65F);
            return true;
        }
        if (skill == 1) {
            // The 4 health cost is refused while health is 4 or less, so the cast never takes the
            // caster below zero through this path. A refused cast sets no cooldown.
            if (player.getHealth() <= 4.0F) {
                return true;
            }
            // A missing target does not stop the cast; the minions are then spawned idle.
            LivingEntity target = findTarget(player, 16.0);
            player.hurt(player.damageSources().magic(), 4.0F);
            state.xReady = now + X_CD;
            spawnMinions(player, target, now);
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.ENDERMITE_AMBIENT,
                    SoundSource.PLAYERS, 0.9F, 0.7F);
            return true;
        }
        LivingEntity target = findTarget(player, 24.0);
        if (target == null) {
            return true;
        }
        int duration = hasBlessing(player) ? HOLE_BLESSING_TICKS : HOLE_TICKS;
        state.cReady = now + C_CD;
        state.holeStart = now;
        state.holeEnd = now + duration;
        // The centre is shifted half a block on x and z from the target's position, and every
        // orbit and damage check uses this shifted point.
        state.holeCenter = target.position().add(0.5, 0.0, 0.5);
        state.holeLevel = player.serverLevel();
        // The caster's position and view are saved here because tickHole teleports the caster back
        // to them on every tick the hole is live.
        state.savedPlayerPos = player.position();
        state.savedYaw = player.getYRot();
        state.savedPitch = player.getXRot();
        // hasBlessing is read at cast time for the duration and the visual scale. tickHole reads
        // it again each tick for the catch radius, so gaining or losing the blessing mid-hole
        // changes only the radius.
        spawnVisual(player.serverLevel(), SpellVisualEntity.REALITY_HOLE, state.holeCenter, hasBlessing(player) ? 2.0F : 1.0F, duration);
        player.serverLevel().playSound(null, BlockPos.containing(state.holeCenter), SoundEvents.ENDER_DRAGON_GROWL,
                SoundSource.PLAYERS, 0.7F, 0.45F);
        return true;
    }

    public static void tickPlayer(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }
        // A player who is no longer this character loses all state at once, including held victims
        // and minions.
        if (!isReality(player)) {
            clearPlayerState(player);
            return;
        }
        State state = STATES.get(player.getUUID());
        if (state == null) {
            return;
        }
        long now = player.serverLevel().getGameTime();
        if (state.fieldEnd > now) {
            if (state.fieldCenter != null) {
                // Reference comparison on the level: once the caster is in another dimension the
                // field is dropped at once rather than left to run out.
                if (state.fieldLevel != player.serverLevel()) {
                    state.fieldEnd = 0L;
                    state.fieldCenter = null;
                    state.fieldLevel = null;
                } else {
                    tickField(player, state);
                }
            }
        } else if (state.fieldEnd != 0L && state.fieldEnd <= now) {
            state.fieldEnd = 0L;
            state.fieldCenter = null;
            state.fieldLevel = null;
        }
        if (state.holeEnd > now) {
            if (state.holeCenter != null) {
                // Leaving the hole's level releases its victims before the centre is cleared.
                // releaseHoleVictims also empties the angle and radius maps.
                if (state.holeLevel != player.serverLevel()) {
                    state.holeEnd = 0L;
                    releaseHoleVictims(player.getUUID(), state);
                    state.holeCenter = null;
                    state.holeLevel = null;
                } else {
                    tickHole(player, state, now);
                }
            }
        } else if (state.holeEnd != 0L && state.holeEnd <= now) {
            releaseHoleVictims(player.getUUID(), state);
            state.holeEnd = 0L;
            state.holeCenter = null;
            state.holeLevel = null;
            state.holeAngles.clear();
            state.holeRadii.clear();
        }
        // Minions are ticked even when no field or hole is active, since they have their own
        // lifetime.
        tickMinions(player, state, now);
    }

    /**
     * Applies two independent multipliers. A minion hitting something inside a blessed caster's
     * live hole doubles the damage. Anything other than a minion taking damage within 3 blocks of
     * a live field gets 1.5 times. Both can apply: a 4 damage minion bite becomes 8, then 12.
     */
    public static void modifyDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity victim)) {
            return;
        }
        if (!(victim.level() instanceof ServerLevel victimLevel)) {
            return;
        }
        Entity attacker = event.getSource().getEntity();
        if (attacker != null && attacker.getTags().contains("magicalcharacters_void_minion")) {
            long now = victimLevel.getGameTime();
            for (Map.Entry<UUID, State> entry : STATES.entrySet()) {
                State holeState = entry.getValue();
                // The minion must belong to this particular state's list, so one caster's minions
                // are never boosted by another caster's hole.
                if (holeState.holeEnd > now && holeState.holeCenter != null && holeState.holeLevel == victimLevel && holeState.minions.contains(attacker)) {
                    Entity ownerEntity = victimLevel.getEntity(entry.getKey());
                    // The owner is looked up in the victim's level only, so a caster in another
                    // dimension or logged off gives no boost.
                    if (!(ownerEntity instanceof ServerPlayer owner) || !hasBlessing(owner)) {
                        continue;
                    }
                    double dx = victim.getX() - holeState.holeCenter.x;
                    double dz = victim.getZ() - holeState.holeCenter.z;
                    // The check is a 6-block horizontal circle and 6 blocks up or down, matching
                    // the blessed catch radius in tickHole. The break keeps the doubling from
                    // stacking across several holes.
                    double holeRadius = 6.0;
                    if (!(dx * dx + dz * dz <= holeRadius * holeRadius) || !(Math.abs(victim.getY() - holeState.holeCenter.y) <= 6.0))
                        continue;
                    event.setNewDamage(event.getNewDamage() * 2.0f);
                    break;
                }
            }

        }
        for (Map.Entry<UUID, State> entry : STATES.entrySet()) {
            State state = entry.getValue();
            // The field is matched by its stored centre, whether or not the owner is nearby. The
            // owner only has to be a loaded player in the same level.
            if (state.fieldEnd <= victimLevel.getGameTime() || state.fieldCenter == null || state.fieldLevel != victimLevel) {
                continue;
            }
            Entity owner = victimLevel.getEntity(entry.getKey());
            // A squared distance of 9.0 means within 3 blocks of the centre, a sphere. The caster
            // is exempt from their own field but not from another caster's.
            if (!(owner instanceof ServerPlayer) || victim.getUUID().equals(entry.getKey()) || state.fieldCenter.distanceToSqr(victim.position()) > 9.0)
                continue;
            boolean isMinion = victim.getTags().contains("magicalcharacters_void_minion");
            if (!isMinion) {
                event.setNewDamage(event.getNewDamage() * 1.5f);
            }
            // Returning after the first matching field, even for a minion that got no boost, stops
            // overlapping fields from multiplying damage again.
            return;
        }
    }

    /**
     * Each tick the field strips decor blocks in a 6-block cube. It also reapplies 12-tick
     * Slowness II to everyone inside except the caster and minions, and gives 25-tick Poison to
     * those without it, so poison runs down to its next damage tick instead of being reset before
     * it. Both lapse soon after leaving.
     */
    private static void tickField(ServerPlayer caster, State state) {
        ServerLevel level = caster.serverLevel();
        AABB box = new AABB(state.fieldCenter.x - 3.0, state.fieldCenter.y - 3.0, state.fieldCenter.z - 3.0,
                state.fieldCenter.x + 3.0, state.fieldCenter.y + 3.0, state.fieldCenter.z + 3.0);
        // Decor is cleared before the entity scan on every tick, so blocks placed inside a live
        // field are removed again on the next tick.
        clearRealityFieldDecor(level, box);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (entity == caster || entity.getTags().contains("magicalcharacters_void_minion"))
                continue;
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 12, 1, false, false, true));
            if (!entity.hasEffect(MobEffects.POISON)) entity.addEffect(new MobEffectInstance(MobEffects.POISON, 25, 0, false, true, true));
        }
    }

    private static void clearRealityFieldDecor(ServerLevel level, AABB box) {
        // Both bounds are floored and the loops are inclusive. A centre at x = 10.5 gives 7.5 to
        // 13.5, which is columns 7 to 13, seven blocks. Y is clamped to the build limits so no
        // position outside the world is read.
        int minX = (int) Math.floor(box.minX);
        int maxX = (int) Math.floor(box.maxX);
        int minY = Math.max(level.getMinBuildHeight(), (int) Math.floor(box.minY));
        int maxY = Math.min(level.getMaxBuildHeight() - 1, (int) Math.floor(box.maxY));
        int minZ = (int) Math.floor(box.minZ);
        int maxZ = (int) Math.floor(box.maxZ);
        for (int x = minX; x <= maxX; ++x) {
            for (int y = minY; y <= maxY; ++y) {
                for (int z = minZ; z <= maxZ; ++z) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    Block block = state.getBlock();
                    if (!isRealityFieldDecor(block, state)) continue;
                    // Flag 3 is the usual neighbour-update plus client-sync flag, so the removal
                    // is seen by clients and triggers block updates around it.
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
    }

    private static boolean isGlassLike(Block block) {
        // Matches any block whose registry path contains "glass" in any namespace, so panes and
        // tinted variants count as well as plain glass.
        String id = BuiltInRegistries.BLOCK.getKey(block).getPath();
        return id.contains("glass");
    }

    /**
     * Checks run from broadest to narrowest: block tags, then block classes, then a fixed list of
     * plants not covered by the first two.
     */
    private static boolean isRealityFieldDecor(Block block, BlockState state) {
        if (state.is(BlockTags.LEAVES) || state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS)) {
            return true;
        }
        if (block instanceof LeavesBlock || isGlassLike(block) || block instanceof VineBlock || block instanceof IronBarsBlock) {
            return true;
        }
        return block == Blocks.SHORT_GRASS
                || block == Blocks.TALL_GRASS
                || block == Blocks.FERN
                || block == Blocks.LARGE_FERN
                || block == Blocks.VINE
                || block == Blocks.WEEPING_VINES
                || block == Blocks.WEEPING_VINES_PLANT
                || block == Blocks.TWISTING_VINES
                || block == Blocks.TWISTING_VINES_PLANT
                || block == Blocks.CAVE_VINES
                || block == Blocks.CAVE_VINES_PLANT;
    }

    private static void tickHole(ServerPlayer caster, State state, long now) {
        ServerLevel level = caster.serverLevel();
        // Pins the caster to the spot and view saved at cast time on every tick. hurtMarked pushes
        // the position and zero velocity to the client.
        if (state.savedPlayerPos != null) {
            caster.teleportTo(state.savedPlayerPos.x, state.savedPlayerPos.y, state.savedPlayerPos.z);
            caster.setYRot(state.savedYaw);
            caster.setXRot(state.savedPitch);
            caster.setDeltaMovement(Vec3.ZERO);
            caster.hurtMarked = true;
        }
        // Victims are caught in a square box 6 blocks tall each way, 3 blocks out from the centre
        // normally or 6 blocks with the blessing.
        double radius = hasBlessing(caster) ? 6.0 : 3.0;
        AABB box = new AABB(state.holeCenter.x - radius, state.holeCenter.y - 6.0, state.holeCenter.z - radius,
                state.holeCenter.x + radius, state.holeCenter.y + 6.0, state.holeCenter.z + radius);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (entity == caster || entity.getTags().contains("magicalcharacters_void_minion"))
                continue;
            UUID id = entity.getUUID();
            state.holeVictims.add(id);
            // Having no stored angle marks the first tick this hole has caught the entity. Only
            // then is the mob's original no-AI flag captured and this caster added as an owner.
            if (!state.holeAngles.containsKey(id)) {
                if (entity instanceof Mob mob) {
                    boolean originalNoAi = ShadowShamanSkillHandler.captureTransientOriginalNoAi(mob);
                    // compute merges into an existing record when another caster's hole already
                    // holds this mob. The flag captured by that first hole is kept, so its
                    // original state is not overwritten with the forced true.
                    HOLE_VICTIM_CONTROLS.compute(id, (victimId, control) -> {
                        HoleVictimControl actual = control == null ? new HoleVictimControl(mob, originalNoAi) : control;
                        actual.owners.add(caster.getUUID());
                        return actual;
                    });
                }
                double dx0 = entity.getX() - state.holeCenter.x;
                double dz0 = entity.getZ() - state.holeCenter.z;
                double initialRadius = Math.sqrt(dx0 * dx0 + dz0 * dz0);
                // The orbit radius keeps the catch distance but is clamped to between 0.35 and
                // radius minus 0.12. A box corner at about 4.24 blocks in a 3-block hole orbits at
                // 2.88, and an entity at the centre orbits at 0.35.
                state.holeRadii.put(id, Math.max(0.35, Math.min(radius - 0.12, initialRadius)));
                state.holeAngles.put(id, Math.atan2(dz0, dx0));
            }
            if (entity instanceof Mob mob) {
                mob.setNoAi(true);
                mob.setTarget(null);
                mob.setAggressive(false);
            }
            entity.setDeltaMovement(Vec3.ZERO);
            entity.fallDistance = 0.0f;
            // Each tick moves the angle on by 0.05 rad, so one lap takes about 126 ticks, a little
            // over 6 seconds.
            double angle = state.holeAngles.getOrDefault(id, 0.0) + HOLE_ORBIT_SPEED;
            double orbitRadius = state.holeRadii.getOrDefault(id, Math.max(0.35, radius - 0.2));
            state.holeAngles.put(id, angle);
            double y = state.holeCenter.y + 0.25;
            Vec3 orbitPos = new Vec3(state.holeCenter.x + Math.cos(angle) * orbitRadius, y,
                    state.holeCenter.z + Math.sin(angle) * orbitRadius);
            entity.teleportTo(orbitPos.x, orbitPos.y, orbitPos.z);
            // Adding 90 degrees turns the victim along its path rather than facing outward from
            // the centre.
            entity.setYRot((float) Math.toDegrees(angle + Math.PI / 2.0));
            entity.setXRot(0.0f);
            entity.hurtMarked = true;
            // Damage falls every 20 ticks counted from holeStart. A 240-tick hole therefore hits
            // at most 12 times, each for 4 magic damage, or 8 within 3 blocks of the same caster's
            // live field.
            if ((now - state.holeStart) % 20L != 0L)
                continue;
            boolean inRealityField = state.fieldEnd > now && state.fieldLevel == level
                    && state.fieldCenter != null && state.fieldCenter.distanceToSqr(entity.position()) <= 9.0;
            entity.hurt(caster.damageSources().magic(), (float) (inRealityField ? 8.0 : 4.0));
        }
        // Every victim caught so far is frozen again, including those no longer in the box, so a
        // victim stays locked until the hole ends even if it moved out.
        for (UUID id : state.holeVictims) {
            Entity entity = level.getEntity(id);
            if (!(entity instanceof LivingEntity living) || !living.isAlive()) continue;
            living.setDeltaMovement(Vec3.ZERO);
            if (!(living instanceof Mob mob)) continue;
            mob.setNoAi(true);
            mob.setTarget(null);
        }
        // The particles are redrawn every other tick as 18 points on rings of radius 0.8 up to
        // 3.2. The ring phase comes from the absolute game time, so the pattern keeps turning
        // smoothly between holes.
        if ((now - state.holeStart) % 2L == 0L) {
            for (int i = 0; i < 18; ++i) {
                double a = now * HOLE_ORBIT_SPEED * 2.4 + i * Math.PI * 2.0 / 18.0;
                double r = 0.8 + (i % 6) * 0.48;
                level.sendParticles(ParticleTypes.ENCHANT, state.holeCenter.x + Math.cos(a) * r,
                        state.holeCenter.y + 0.5 + Math.sin(a * 1.5) * 0.35, state.holeCenter.z + Math.sin(a) * r, 1, 0.0,
                        0.0, 0.0, 0.0);
            }
        }
    }

    private static void releaseHoleVictims(UUID ownerId, State state) {
        for (UUID victimId : state.holeVictims) {
            HoleVictimControl control = HOLE_VICTIM_CONTROLS.get(victimId);
            // AI is restored only when this owner was listed, it was the last one, and the
            // conditional remove finds the same record still in the map. Dead mobs are dropped
            // from the map without being touched.
            if (control == null || !control.owners.remove(ownerId) || !control.owners.isEmpty() || !HOLE_VICTIM_CONTROLS.remove(victimId, control)) continue;
            if (!control.mob.isAlive()) continue;
            ShadowShamanSkillHandler.restoreTransientNoAiIfFree(control.mob, control.originalNoAi);
        }
        state.holeVictims.clear();
        state.holeAngles.clear();
        state.holeRadii.clear();
    }

    public static void clearPlayerState(ServerPlayer player) {
        // The state is removed from STATES before cleanup, so modifyDamage and isHoleLocked stop
        // seeing it at once. Cooldowns are discarded with it, so a later State starts with all
        // three skills ready.
        State state = STATES.remove(player.getUUID());
        if (state == null) {
            return;
        }
        releaseHoleVictims(player.getUUID(), state);
        for (Endermite minion : state.minions) {
            if (minion == null || minion.isRemoved()) continue;
            minion.discard();
        }
        state.minions.clear();
        state.fieldEnd = 0L;
        state.fieldCenter = null;
        state.fieldLevel = null;
        state.holeEnd = 0L;
        state.holeCenter = null;
        state.holeLevel = null;
    }

    /**
     * True while the entity is listed as a victim of any live hole in its own level, even after it
     * has left the catch box.
     */
    public static boolean isHoleLocked(Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return false;
        }
        long now = living.level().getGameTime();
        for (State state : STATES.values()) {
            if (state.holeEnd <= now || state.holeCenter == null || state.holeLevel != living.level() || !state.holeVictims.contains(living.getUUID()))
                continue;
            return true;
        }
        return false;
    }

    private static void spawnMinions(ServerPlayer player, LivingEntity target, long now) {
        ServerLevel level = player.serverLevel();
        // Dead minions are pruned first. Each cast then adds three more, so the list can grow
        // across casts until tickMinions removes them.
        State state = STATES.computeIfAbsent(player.getUUID(), id -> new State());
        state.minions.removeIf(e -> e == null || !e.isAlive());
        for (int i = 0; i < 3; ++i) {
            Endermite minion = EntityType.ENDERMITE.create(level);
            if (minion == null) continue;
            // Three minions are placed 120 degrees apart, starting at 0.2 rad, 1.3 blocks from the
            // caster at the caster's feet height.
            double a = i * Math.PI * 2.0 / 3.0 + 0.2;
            minion.moveTo(player.getX() + Math.cos(a) * 1.3, player.getY(), player.getZ() + Math.sin(a) * 1.3,
                    player.getYRot(), 0.0f);
            minion.setHealth(minion.getMaxHealth());
            // This tag is what the field, the hole and modifyDamage check to exempt minions or to
            // recognise their attacks.
            minion.addTag("magicalcharacters_void_minion");
            minion.setBoundingBox(
                    new AABB(minion.getX() - 0.125, minion.getY(), minion.getZ() - 0.125, minion.getX() + 0.125,
                            minion.getY() + 1.5, minion.getZ() + 0.125));
            minion.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.42);
            // A minion gets AI only while it has a live target other than its caster. Without one
            // it is spawned with AI off and stands still.
            if (target != null && target.isAlive() && target != player) {
                minion.setTarget(target);
                minion.setNoAi(false);
            } else {
                minion.setTarget(null);
                minion.setNoAi(true);
            }
            level.addFreshEntity(minion);
            state.minions.add(minion);
        }
    }

    private static void tickMinions(ServerPlayer caster, State state, long now) {
        Iterator<Endermite> it = state.minions.iterator();
        while (it.hasNext()) {
            Endermite minion = it.next();
            if (minion == null || !minion.isAlive()) {
                it.remove();
                continue;
            }
            // Minions that end up in another level from their caster are discarded, as are any
            // older than MINION_TICKS by their own tick count.
            if (minion.level() != caster.level()) {
                minion.discard();
                it.remove();
                continue;
            }
            if (minion.tickCount >= MINION_TICKS) {
                minion.discard();
                it.remove();
                continue;
            }
            // Minions follow whatever the caster last hurt, else the target they were summoned
            // at, and go idle when it is gone or dead.
            LivingEntity target = caster.getLastHurtMob();
            if (target == null || !target.isAlive()) target = minion.getTarget();
            if (target != null && target.isAlive() && target != caster) {
                minion.setTarget(target);
                minion.setNoAi(false);
            } else {
                minion.setTarget(null);
                minion.setNoAi(true);
            }
            caster.serverLevel().sendParticles(ParticleTypes.DRAGON_BREATH, minion.getX(), minion.getY() + 0.2,
                    minion.getZ(), 2, 0.1, 0.06, 0.1, 0.02);
        }
    }

    /**
     * Returns null when the entity cannot be created. The life passed to setup matches the spell's
     * duration in ticks.
     */
    private static SpellVisualEntity spawnVisual(ServerLevel level, int mode, Vec3 pos, float scale, int life) {
        SpellVisualEntity visual = ModEntities.SPELL_VISUAL.get().create(level);
        if (visual == null) {
            return null;
        }
        visual.setPos(pos.x, pos.y, pos.z);
        visual.setup(mode, scale, life, Vec3.ZERO, false);
        level.addFreshEntity(visual);
        return visual;
    }

    /**
     * Casts a ray from the eyes along the view for maxDistance blocks and returns the nearest
     * living entity whose box, grown by 0.25, the ray crosses, or null if none does. The strict
     * comparison keeps the first entity found when two hits are equally near.
     */
    private static LivingEntity findTarget(ServerPlayer player, double maxDistance) {
        Vec3 start = player.getEyePosition(1.0f);
        Vec3 look = player.getViewVector(1.0f).normalize();
        Vec3 end = start.add(look.scale(maxDistance));
        // The search box spans the whole ray grown by one block, so entities beside the ray are
        // still clipped against it.
        AABB search = new AABB(start, end).inflate(1.0);
        LivingEntity best = null;
        double bestDist = maxDistance * maxDistance;
        for (LivingEntity entity : player.serverLevel().getEntitiesOfClass(LivingEntity.class, search)) {
            if (entity == player || !entity.isPickable() || !entity.isAlive())
                continue;
            AABB bb = entity.getBoundingBox().inflate(0.25);
            Optional<Vec3> hit = bb.clip(start, end);
            if (hit.isEmpty())
                continue;
            double d = start.distanceToSqr(hit.get());
            if (!(d < bestDist))
                continue;
            bestDist = d;
            best = entity;
        }
        return best;
    }

    private static boolean hasBlessing(ServerPlayer player) {
        return player.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get()));
    }

    private static boolean isReality(ServerPlayer player) {
        // The attachment must be present before getData is read, so a player without character
        // data is simply not this character.
        return player.hasData(ModAttachments.CHARACTER.get())
                && ModAttachments.CHARACTER.get() != null
                && player.getData(ModAttachments.CHARACTER.get()).character.id().equals(ID);
    }
}
