/*
 * Drives short-lived spell visuals whose synced mode picks how the server moves them and which
 * entities they push, burn or hurt. setup must run first, since it sets the synced values and arms
 * the server state. After that, tick either runs a terrain fade, discards an expired effect, or
 * dispatches to a per-mode routine. Ground-following modes move through advanceAlongGround and
 * groundSurfaceY, and they switch to a shrinking fade when the terrain cannot be followed.
 * refreshCullingBounds rebuilds the box from the same growth formulas the hit tests use. The
 * effect is never saved: a reloaded copy discards itself.
 */
package com.example.magicalcharacters.entity;

import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.network.SpellLogic;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Short-lived spell effect whose synced mode picks its behaviour. Only BLAST, BLAST_SHARD, TORNADO
 * and METEOR move or affect entities on the server. The other modes just expire once age passes
 * life. Mode, scale, alpha and life are synced for the client renderer.
 */
public class SpellVisualEntity extends Entity {
    /**
     * Mode ids stored in DATA_MODE. tick, refreshCullingBounds and shouldRenderAtSqrDistance
     * switch on these values, and any other value falls to their default cases.
     */
    public static final int SUNSTRIKE = 0;
    public static final int BLAST = 1;
    public static final int BLAST_SHARD = 2;
    public static final int TORNADO = 3;
    public static final int METEOR = 4;
    public static final int EMP = 5;
    public static final int REALITY_FIELD = 6;
    public static final int REALITY_HOLE = 7;
    public static final int EMP_LIGHTNING = 8;

    /**
     * Synced to clients, with defaults from defineSynchedData. Only the server-side setup and the
     * fade routines write them.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.defineId(SpellVisualEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_SCALE = SynchedEntityData.defineId(SpellVisualEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_ALPHA = SynchedEntityData.defineId(SpellVisualEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.defineId(SpellVisualEntity.class, EntityDataSerializers.INT);

    /**
     * None of the fields below is synced. On the client copy they keep their defaults, except age
     * and meteorRollTicks, which the client's own ticks advance.
     */
    private Vec3 motion = Vec3.ZERO;
    private int life;
    private int age;
    private boolean active;
    private boolean landed;
    private boolean terrainFading;
    private boolean meteorImpactTriggered;
    private boolean meteorImpactDamageDone;
    private UUID ownerUuid;
    /**
     * NaN means no target. tickMeteor tests each axis with Double.isFinite, so a Y-only target
     * keeps the meteor's own X and Z.
     */
    private double meteorTargetX = Double.NaN;
    private double meteorTargetY = Double.NaN;
    private double meteorTargetZ = Double.NaN;
    private int meteorRollTicks;
    private int meteorGroundTicks;
    private int fadeTicks;
    private float baseScale = 1.0F;
    private static final int TERRAIN_FADE_TICKS = 10;
    /**
     * Number of ground-rolling ticks a meteor completes before its impact.
     */
    private static final int METEOR_GROUND_TRAVEL_TICKS = 28;
    private static final int METEOR_FADE_TICKS = 16;
    /**
     * damagedEntities limits meteor path damage to once per entity, and blastHitEntities limits
     * blast pushes to once per entity. setup clears both.
     */
    private final Set<UUID> damagedEntities = new HashSet<>();
    private final Set<UUID> blastHitEntities = new HashSet<>();

    /**
     * The default inactive flag means an entity that never had setup called is discarded on its
     * first server tick. The tall initial box is replaced once refreshCullingBounds runs.
     */
    public SpellVisualEntity(EntityType<?> type, Level level) { super(type, level); noPhysics = true; setBoundingBox(new AABB(-2.0, 0.0, -2.0, 2.0, 32.0, 2.0)); }
    /**
     * Resets every flag and counter, so calling it again restarts the effect cleanly. DATA_LIFE is
     * synced so the client can compute progress. refreshCullingBounds comes last because it reads
     * the new mode and motion.
     */
    public void setup(int mode, float baseScale, int life, Vec3 motion, boolean landed) { this.entityData.set(DATA_MODE, mode); this.entityData.set(DATA_SCALE, baseScale); this.entityData.set(DATA_ALPHA, 1.0F); this.entityData.set(DATA_LIFE, life); this.baseScale = baseScale; this.life = life; this.motion = motion; this.setDeltaMovement(motion); this.active = true; this.terrainFading = false; this.landed = landed; this.meteorImpactTriggered = false; this.meteorImpactDamageDone = false; this.meteorRollTicks = 0; this.meteorGroundTicks = 0; this.fadeTicks = 0; this.age = 0; this.damagedEntities.clear(); this.blastHitEntities.clear(); this.refreshCullingBounds(); }
    public int getMode() { return this.entityData.get(DATA_MODE); }
    public float getScale() { return this.entityData.get(DATA_SCALE); }
    public float getVisualAlpha() { return this.entityData.get(DATA_ALPHA); }
    /**
     * Progress from 0 to 1, with life clamped to at least 1 so it never divides by zero. Example:
     * age 9, partialTick 0.5, life 19 gives 0.5. Life is read from the synced value, since the
     * client's copy never runs setup.
     */
    public float getAnimationProgress(float partialTick) { return Math.min(1.0F, (age + partialTick) / Math.max(1, this.entityData.get(DATA_LIFE))); }
    /**
     * Uses tickCount rather than age. TORNADO spins 16 times faster per tick than the other modes
     * (0.72 against 0.045).
     */
    public float getSpin(float partialTick) { return getMode() == TORNADO ? (tickCount + partialTick) * 0.72F : (tickCount + partialTick) * 0.045F; }
    public Vec3 getMotion() { return motion; }
    public boolean isLanded() { return landed; }
    public int getRollTicks() { return meteorRollTicks; }
    public int getAge() { return age; }
    /**
     * Like getAnimationProgress but with a caller-chosen duration and no partial tick. For
     * example, age 5 with duration 20 gives 0.25.
     */
    public float getAnimation01(int duration) { return Math.min(1.0F, age / (float)Math.max(1, duration)); }
    public boolean isMeteorImpactTriggered() { return meteorImpactTriggered; }
    /**
     * Only sets the flag. Impact damage is dealt once, by tickMeteor, and is guarded by
     * meteorImpactDamageDone.
     */
    public void triggerMeteorImpact() { this.meteorImpactTriggered = true; }
    public void setOwner(UUID ownerUuid) { this.ownerUuid = ownerUuid; }
    public void setMeteorTarget(double x, double y, double z) { this.meteorTargetX = x; this.meteorTargetY = y; this.meteorTargetZ = z; }
    public void setMeteorTargetY(double y) { this.meteorTargetY = y; }
    /**
     * Roll angle grows by 0.24 per tick.
     */
    public float getMeteorRoll(float partialTick) { return (meteorRollTicks + partialTick) * 0.24F; }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_MODE, SUNSTRIKE); builder.define(DATA_SCALE, 1.0F); builder.define(DATA_ALPHA, 1.0F); builder.define(DATA_LIFE, 0); }

    @Override
    public void tick() {
        super.tick();
        age++;
        // The client does no movement. It rolls a meteor only while its synced scale is above
        // 0.999, and fades lower the scale.
        if (level().isClientSide) {
            if (getMode() == METEOR && getScale() > 0.999F) meteorRollTicks++;
            refreshCullingBounds();
            return;
        }
        // Checked before expiry, so a fade that has started runs its full ten ticks even after age
        // passes life.
        if (terrainFading) { tickTerrainFade(); return; }
        // For example, with life 20 the mode routine runs at ages 1 to 20, and the entity is
        // discarded at age 21. This can also cut short a meteor before its impact.
        if (!active || age > life) { discard(); return; }
        switch (getMode()) { case BLAST -> tickBlast(); case BLAST_SHARD -> tickBlastShard(); case TORNADO -> tickTornado(); case METEOR -> tickMeteor(); default -> {} }
    }

    private void tickBlast() {
        if (!(level() instanceof ServerLevel server)) return;
        // A blast with no motion neither moves nor hits anything.
        if (motion.lengthSqr() < 0.00001) return;
        Vec3 horizontal = new Vec3(motion.x, 0.0, motion.z);
        Vec3 visualStart = position();
        // If the ground step starts a terrain fade, this tick applies no pushes.
        if (!advanceAlongGround(horizontal)) return;

        // For example, at age 9 progress is 0.5, which gives a length of 3 × (0.8 + 3.1) = 11.7
        // and a width of 3 × (0.72 + 0.09) = 2.43. From age 18 they settle at 21 and 2.7.
        double progress = Math.min(1.0, age / 18.0);
        double visualLength = 3.0 * (0.80 + progress * 6.20);
        double visualWidth = 3.0 * (0.72 + progress * 0.18);
        Vec3 forward = horizontal.normalize();
        Vec3 visualEnd = position().add(forward.scale(visualLength));
        // Broad-phase box spanning from the position before the move to the tip, padded by the
        // width sideways, 1.25 below and 2 above.
        AABB box = new AABB(
                Math.min(visualStart.x, visualEnd.x) - visualWidth, Math.min(visualStart.y, visualEnd.y) - 1.25, Math.min(visualStart.z, visualEnd.z) - visualWidth,
                Math.max(visualStart.x, visualEnd.x) + visualWidth, Math.max(visualStart.y, visualEnd.y) + 2.0, Math.max(visualStart.z, visualEnd.z) + visualWidth);

        for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, box)) {
            if (ownerUuid != null && entity.getUUID().equals(ownerUuid)) continue;
            if (!entity.isAlive() || entity == getEntityOwner(server)) continue;
            // Exact test against the segment from the new position to the tip, measured
            // horizontally only.
            if (!segmentDistanceWithin(entity.position(), position(), visualEnd, visualWidth)) continue;
            // Set.add returns false for an entity already hit, so each entity is pushed once per
            // setup.
            if (!blastHitEntities.add(entity.getUUID())) continue;

            // getOwnerPosition falls back to this entity's position when the owner is absent. An
            // entity standing level with the origin then uses the blast's forward direction.
            Vec3 away = entity.position().subtract(getOwnerPosition(server));
            Vec3 outward = new Vec3(away.x, 0.0, away.z);
            if (outward.lengthSqr() < 0.0001) outward = forward;
            outward = outward.normalize();
            double firstPushSpeed = 0.055;
            Vec3 delivered = outward.scale(firstPushSpeed);
            // Hands the push to SpellLogic.applyBlastControl with a horizontal speed of 0.055 and
            // the value 40.
            SpellLogic.applyBlastControl(entity, ownerUuid, entity.position(), delivered, 40);
        }
        refreshCullingBounds();
    }

        private void tickBlastShard() {
        if (!(level() instanceof ServerLevel server)) return;
        // Stationary ring whose radius grows over 10 ticks. For example, age 5 gives 2.4 × (0.03 +
        // 1.36) ≈ 3.34, and from age 10 it holds at 6.6.
        double progress = Math.min(1.0, age / 10.0);
        double visualRadius = 2.4 * (0.03 + 2.72 * progress);
        Vec3 center = position();
        AABB box = new AABB(center.x - visualRadius - 0.5, center.y - 1.25, center.z - visualRadius - 0.5,
                center.x + visualRadius + 0.5, center.y + 2.0, center.z + visualRadius + 0.5);
        for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, box)) {
            if (ownerUuid != null && entity.getUUID().equals(ownerUuid)) continue;
            if (!entity.isAlive() || entity == getEntityOwner(server)) continue;
            Vec3 horizontalOffset = entity.position().subtract(center);
            // Horizontal circle test that ignores height within the box's vertical band.
            if (horizontalOffset.x * horizontalOffset.x + horizontalOffset.z * horizontalOffset.z > visualRadius * visualRadius) continue;
            if (!blastHitEntities.add(entity.getUUID())) continue;

            Vec3 away = entity.position().subtract(getOwnerPosition(server));
            Vec3 outward = new Vec3(away.x, 0.0, away.z);
            // An entity directly at the origin is pushed along +X.
            if (outward.lengthSqr() < 0.0001) outward = new Vec3(1.0, 0.0, 0.0);
            double firstPushSpeed = 0.045;
            Vec3 delivered = outward.normalize().scale(firstPushSpeed);
            // Same handoff as the blast, with speed 0.045 and the value 110.
            SpellLogic.applyBlastControl(entity, ownerUuid, entity.position(), delivered, 110);
        }
        refreshCullingBounds();
    }

    /**
     * Null when no owner is set or the owner is not loaded in this level.
     */
    private Entity getEntityOwner(ServerLevel server) { return ownerUuid == null ? null : server.getEntity(ownerUuid); }
    private Vec3 getOwnerPosition(ServerLevel server) { Entity owner = getEntityOwner(server); return owner == null ? position() : owner.position(); }

        /**
         * Clamps the point's projection onto the segment, then compares horizontal distance only.
         * For example, with a start of (0,0,0), an end of (10,0,0) and the point (12,5,3), the
         * projection clamps to the end, so dx = 2, dz = 3, and the test passes for a width of 3.61
         * or more.
         */
        private static boolean segmentDistanceWithin(Vec3 point, Vec3 start, Vec3 end, double width) {
        Vec3 segment = end.subtract(start);
        Vec3 pointFromStart = point.subtract(start);
        double lengthSqr = segment.lengthSqr();
        // A near-zero-length segment collapses to its start point.
        double amount = lengthSqr < 0.00000001 ? 0.0 : Math.max(0.0, Math.min(1.0, pointFromStart.dot(segment) / lengthSqr));
        Vec3 closest = start.add(segment.scale(amount));
        double dx = point.x - closest.x, dz = point.z - closest.z;
        return dx * dx + dz * dz <= width * width;
    }

    private void tickMeteor() {
        // Falling phase. The meteor moves by motion with no block collision until it reaches the
        // target height or a solid block below.
        if (!landed) {
            Vec3 next = position().add(motion);
            damageEntitiesAlongPath(next, 1.2);
            boolean hitTarget = Double.isFinite(meteorTargetY) && next.y <= meteorTargetY;
            if (hitTarget || isSolidBelow(next)) {
                // Without a target Y, the meteor lands on the ground found under the next column.
                // If none is found, it fades instead of landing.
                double impactY = Double.isFinite(meteorTargetY) ? meteorTargetY : groundSurfaceY(next.x, next.z);
                if (!Double.isFinite(impactY)) { beginTerrainFade(); return; }
                setPos(Double.isFinite(meteorTargetX) ? meteorTargetX : next.x, impactY,
                        Double.isFinite(meteorTargetZ) ? meteorTargetZ : next.z);
                landed = true;
                // Falling straight down, it rolls toward its yaw instead. For example, a yaw of 0
                // gives +Z.
                Vec3 forward = new Vec3(motion.x, 0.0, motion.z);
                Vec3 ground = forward.lengthSqr() < 0.0001
                        ? new Vec3(-Math.sin((float) Math.toRadians(getYRot())), 0.0, Math.cos((float) Math.toRadians(getYRot()))) : forward.normalize();
                // Rolls along the ground at 0.24 blocks per tick.
                motion = ground.scale(0.24);
                setDeltaMovement(motion);
                return;
            }
            setPos(next.x, next.y, next.z); setDeltaMovement(motion); meteorRollTicks++; return;
        }

        // After 28 ground ticks, the meteor stops, deals impact damage once, and shrinks over 16
        // ticks. For example, fadeTicks 4 gives an alpha of 0.75 and a scale of 0.75 × baseScale.
        if (meteorGroundTicks >= METEOR_GROUND_TRAVEL_TICKS) {
            motion = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
            if (!meteorImpactDamageDone) {
                meteorImpactDamageDone = true;
                meteorImpactTriggered = true;
                dealMeteorImpactDamage();
            }
            fadeTicks++;
            float visual = Math.max(0.0F, 1.0F - fadeTicks / (float)METEOR_FADE_TICKS);
            this.entityData.set(DATA_ALPHA, visual);
            this.entityData.set(DATA_SCALE, baseScale * visual);
            if (fadeTicks >= METEOR_FADE_TICKS) discard();
            return;
        }

        // A failed ground step starts a terrain fade, which tick runs ahead of this method. A
        // meteor that fades this way never deals impact damage.
        if (!advanceAlongGround(motion)) return;
        Vec3 current = position();
        setDeltaMovement(motion);
        damageEntitiesAlongPath(current, 1.35);
        meteorRollTicks++;
        meteorGroundTicks++;
    }

    private void damageEntitiesAlongPath(Vec3 center, double radius) {
        if (!(level() instanceof ServerLevel server)) return;
        AABB box = new AABB(center.x - radius, center.y - 1.0, center.z - radius,
                center.x + radius, center.y + 2.5, center.z + radius);
        for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, box)) {
            if (ownerUuid != null && entity.getUUID().equals(ownerUuid)) continue;
            // Fire is topped up to at least 100 ticks on every call for each entity in the box,
            // including entities already hit.
            entity.setRemainingFireTicks(Math.max(entity.getRemainingFireTicks(), 100));
            // Damage is dealt only on the first contact per setup: 16 if the owner has the
            // blessing effect, otherwise 7.
            if (damagedEntities.add(entity.getUUID())) entity.hurt(server.damageSources().inFire(), hasOwnerBlessing(server) ? 16.0F : 7.0F);
        }
    }

    private boolean hasOwnerBlessing(ServerLevel server) {
        if (ownerUuid == null) return false;
        // Only a loaded player owner can carry the blessing. Any other owner counts as unblessed.
        if (server.getEntity(ownerUuid) instanceof ServerPlayer player) {
            return player.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get()));
        }
        return false;
    }

    private void dealMeteorImpactDamage() {
        if (!(level() instanceof ServerLevel server)) return;
        Vec3 center = position().add(0.0, 0.15, 0.0);
        AABB box = new AABB(center.x - 3.5, center.y - 1.5, center.z - 3.5,
                center.x + 3.5, center.y + 3.0, center.z + 3.5);
        for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, box)) {
            if (ownerUuid != null && entity.getUUID().equals(ownerUuid)) continue;
            // Keeps only entities within 4 blocks in 3D of the centre, raised 0.15. Since the box
            // reaches 3.5 sideways, this trims only its corners.
            if (entity.position().distanceTo(center) > 4.0) continue;
            entity.setRemainingFireTicks(Math.max(entity.getRemainingFireTicks(), 140));
            entity.hurt(server.damageSources().magic(), 20.0F);
            Vec3 push = entity.position().subtract(center);
            if (push.lengthSqr() < 0.0001) push = new Vec3(0.0, 1.0, 0.0);
            // Launches entities outward at 1.2 and up by 0.65. An entity exactly at the centre
            // goes straight up at 1.85. Setting hurtMarked makes the server send the new velocity
            // to clients.
            entity.setDeltaMovement(push.normalize().scale(1.20).add(0.0, 0.65, 0.0));
            entity.hurtMarked = true;
        }
        // One explosion particle is sent whether or not anything was hit.
        server.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
    }

    private boolean isSolidBelow(Vec3 pos) {
        if (!(level() instanceof ServerLevel server)) return false;
        // Tests the block 0.15 below the position.
        return server.getBlockState(BlockPos.containing(pos.x, pos.y - 0.15, pos.z)).isSolid();
    }

    private void tickTornado() {
        // Zero motion keeps the tornado in place, because advanceAlongGround returns true without
        // moving.
        if (!advanceAlongGround(motion)) return;
        setDeltaMovement(motion);
    }

    private boolean advanceAlongGround(Vec3 horizontalMotion) {
        if (!(level() instanceof ServerLevel server)) return false;
        Vec3 current = position();
        Vec3 horizontal = new Vec3(horizontalMotion.x, 0.0, horizontalMotion.z);
        // Zero horizontal motion counts as success and leaves the position unchanged.
        if (horizontal.lengthSqr() < 0.00000001) return true;
        Vec3 candidate = current.add(horizontal);
        double candidateY = groundSurfaceY(candidate.x, candidate.z);
        if (!Double.isFinite(candidateY)) { beginTerrainFade(); return false; }
        // Allows a climb of up to 3 blocks and a drop of up to 4. For example, moving from y 64 to
        // ground at 68 gives a delta of 4, which exceeds 3.0001 and starts a fade.
        double maxUp = 3.0001;
        double maxDown = 4.0001;
        double delta = candidateY - current.y;
        if (delta > maxUp || delta < -maxDown) { beginTerrainFade(); return false; }
        // Snaps Y onto the found ground surface.
        setPos(candidate.x, candidateY, candidate.z);
        setDeltaMovement(horizontal);
        return true;
    }

    private double groundSurfaceY(double x, double z) {
        if (!(level() instanceof ServerLevel server)) return Double.NaN;
        // The search starts from this entity's own feet height, not from the height of the queried
        // column.
        BlockPos base = BlockPos.containing(x, getY() - 0.01, z);
        // Scans from 3 blocks above to 8 below, taking the first solid block from the top and
        // returning its top face. For example, at getY 64.0 the base is block 63; if that block is
        // the highest solid one in range, the result is 64.
        for (int down = 3; down >= -8; down--) {
            BlockPos check = base.offset(0, down, 0);
            if (server.getBlockState(check).isSolid()) return check.getY() + 1.0;
        }
        return Double.NaN;
    }

    private void beginTerrainFade() {
        // Idempotent, so a second call does not restart the fade.
        if (terrainFading) return;
        terrainFading = true;
        fadeTicks = 0;
        motion = Vec3.ZERO;
        setDeltaMovement(Vec3.ZERO);
    }

    private void tickTerrainFade() {
        fadeTicks++;
        // Alpha and scale fall together. For example, fadeTicks 5 gives 0.5, and the entity is
        // discarded at 10.
        float alpha = Math.max(0.0F, 1.0F - fadeTicks / (float)TERRAIN_FADE_TICKS);
        this.entityData.set(DATA_ALPHA, alpha);
        this.entityData.set(DATA_SCALE, baseScale * alpha);
        if (fadeTicks >= TERRAIN_FADE_TICKS) discard();
    }

    private void refreshCullingBounds() {
        // Runs on both sides. The blast and shard boxes repeat the growth formulas from their tick
        // routines, plus a 0.75 margin.
        switch (getMode()) {
            // The box reaches 8 blocks above the build limit, over the top of the sunstrike column.
            case SUNSTRIKE -> { double top = level().getMaxBuildHeight() + 8.0; setBoundingBox(new AABB(getX() - 2.5, getY() - 1.0, getZ() - 2.5, getX() + 2.5, top, getZ() + 2.5)); }
            case BLAST, BLAST_SHARD -> {
                // Zero horizontal motion falls back to +Z.
                Vec3 dir = new Vec3(motion.x, 0.0, motion.z); if (dir.lengthSqr() < 0.00000001) dir = new Vec3(0.0, 0.0, 1.0); dir = dir.normalize();
                if (getMode() == BLAST) {
                    double p = Math.min(1.0, age / 18.0);
                    double len = 3.0 * (0.80 + p * 6.20), width = 3.0 * (0.72 + p * 0.18) + 0.75;
                    Vec3 end = position().add(dir.scale(len));
                    // Centred halfway between the position and the tip, 3.5 tall.
                    setBoundingBox(AABB.ofSize(position().add(end).scale(0.5), Math.abs(end.x - getX()) + width * 2.0 + 1.0, 3.5, Math.abs(end.z - getZ()) + width * 2.0 + 1.0));
                } else {
                    double radius = 2.4 * (0.03 + 2.72 * Math.min(1.0, age / 10.0)) + 0.75;
                    setBoundingBox(AABB.ofSize(position(), radius * 2.0, 3.5, radius * 2.0));
                }
            }
            case TORNADO -> setBoundingBox(new AABB(getX() - 7.0, getY(), getZ() - 7.0, getX() + 7.0, getY() + 14.0, getZ() + 7.0));
            case METEOR -> setBoundingBox(new AABB(getX() - 3.0, getY() - 1.0, getZ() - 3.0, getX() + 3.0, getY() + 5.0, getZ() + 3.0));
            case EMP, EMP_LIGHTNING -> setBoundingBox(new AABB(getX() - 7.0, getY() - 1.0, getZ() - 7.0, getX() + 7.0, getY() + 3.0, getZ() + 7.0));
            case REALITY_FIELD -> setBoundingBox(new AABB(getX() - 7.0, getY() - 1.0, getZ() - 7.0, getX() + 7.0, getY() + 1.0, getZ() + 7.0));
            case REALITY_HOLE -> setBoundingBox(new AABB(getX() - 9.0, getY() - 1.0, getZ() - 9.0, getX() + 9.0, getY() + 1.0, getZ() + 9.0));
            default -> {}
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Recomputed on every culling query, so the box follows age growth between ticks.
        refreshCullingBounds();
        return super.getBoundingBoxForCulling();
    }
    /**
     * A copy loaded from a save discards itself, and addAdditionalSaveData writes nothing.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { discard(); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
    /**
     * The listed modes render at any squared distance below 1e12, which is a million blocks. Other
     * modes use the default range check.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return getMode() == SUNSTRIKE || getMode() == TORNADO || getMode() == REALITY_FIELD || getMode() == REALITY_HOLE || getMode() == EMP_LIGHTNING ? distance < 1_000_000_000_000.0 : super.shouldRenderAtSqrDistance(distance); }
    @Override public boolean isPickable() { return false; }
}
