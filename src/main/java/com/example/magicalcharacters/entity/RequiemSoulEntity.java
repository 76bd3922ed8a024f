/*
 * A short-lived magic projectile that flies straight out from its owner and damages each living
 * entity it passes once per leg. Unless returning is disabled, it then pauses and homes back to
 * its owner until it reaches them. A setup overload must be called before its first server tick,
 * or it removes itself. The server runs movement, hits and the out-and-back state, and publishes
 * the returning flag, the distance covered and the range through synced data so clients can choose
 * particles and read progress. Black-visual souls get their smoke as server-sent particles instead
 * of client-spawned ones.
 */
package com.example.magicalcharacters.entity;

import com.example.magicalcharacters.particle.ModParticles;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class RequiemSoulEntity extends Entity {
    /**
     * Synced to clients. DATA_RETURNING is also the server's own out/back state, while
     * DATA_TRAVELED and DATA_MAX_DISTANCE only mirror the traveled and maxDistance fields for
     * client reads.
     */
    private static final EntityDataAccessor<Boolean> DATA_RETURNING = SynchedEntityData.defineId(RequiemSoulEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_BLACK_VISUAL = SynchedEntityData.defineId(RequiemSoulEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_RETURN_ENABLED = SynchedEntityData.defineId(RequiemSoulEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_TRAVELED = SynchedEntityData.defineId(RequiemSoulEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_MAX_DISTANCE = SynchedEntityData.defineId(RequiemSoulEntity.class, EntityDataSerializers.FLOAT);

    private Vec3 direction = Vec3.ZERO;
    private double speed = 0.75;
    private double maxDistance = 15;
    /**
     * Distance covered on the current leg, in blocks. It grows by speed each moving tick and
     * resets to 0 at the turn-around and again when the pause ends.
     */
    private double traveled = 0;
    /**
     * Network entity id of the owner, resolved with level().getEntity every tick and excluded from
     * hits.
     */
    private int ownerId = -1;
    private float damage = 0f;
    /**
     * Ids already damaged on the current leg. It is cleared when the return begins, so one entity
     * can be hit once going out and once coming back.
     */
    private final Set<Integer> hitEntities = new HashSet<>();
    /**
     * Ticks left in the pause at the far end. While it is positive the soul stands still and hits
     * nothing.
     */
    private int waitTicks = 0;
    private int age = 0;
    private static final int MAX_AGE = 200; // fail-safe lifetime (10 seconds)

    /**
     * Set only by setup; a soul spawned without setup discards itself on its first server tick.
     */
    private boolean initialized = false;

    public RequiemSoulEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Blocks don't stop the soul; tick moves it directly with setPos.
        this.noPhysics = true;
    }

    /**
     * Defaults to the normal visual with the return enabled.
     */
    public void setup(Vec3 direction, double speed, double maxDistance, int ownerId, float damage, boolean returning) {
        setup(direction, speed, maxDistance, ownerId, damage, returning, false, true);
    }

    public void setup(Vec3 direction, double speed, double maxDistance, int ownerId, float damage, boolean returning, boolean blackVisual) {
        setup(direction, speed, maxDistance, ownerId, damage, returning, blackVisual, true);
    }

    /**
     * Resets all per-flight state, so a soul can be set up again. With speed 0.75 and maxDistance
     * 15 the outward leg lasts 20 moving ticks.
     */
    public void setup(Vec3 direction, double speed, double maxDistance, int ownerId, float damage, boolean returning, boolean blackVisual, boolean returnEnabled) {
        this.direction = direction.normalize();
        this.speed = speed;
        this.maxDistance = maxDistance;
        this.ownerId = ownerId;
        this.damage = damage;
        this.traveled = 0;
        this.hitEntities.clear();
        this.waitTicks = 0;
        this.age = 0;
        this.initialized = true;
        if (this.entityData != null) {
            this.entityData.set(DATA_RETURNING, returning);
            this.entityData.set(DATA_BLACK_VISUAL, blackVisual);
            this.entityData.set(DATA_RETURN_ENABLED, returnEnabled);
            this.entityData.set(DATA_TRAVELED, 0f);
            this.entityData.set(DATA_MAX_DISTANCE, (float) maxDistance);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_RETURNING, false);
        builder.define(DATA_BLACK_VISUAL, false);
        builder.define(DATA_RETURN_ENABLED, true);
        builder.define(DATA_TRAVELED, 0f);
        builder.define(DATA_MAX_DISTANCE, 15f);
    }

    @Override
    public void tick() {
        super.tick();

        // Fail-safe: a soul that was never set up discards itself on the server.
        if (!this.level().isClientSide() && !this.initialized) {
            this.discard();
            return;
        }

        if (this.entityData == null) return;

        // The age cap applies on both sides and bounds a soul whose owner never comes within
        // reach.
        this.age++;
        if (this.age > MAX_AGE) {
            this.discard();
            return;
        }

        // Clients only spawn trail particles and return; all movement, hits and state changes
        // below run on the server. Black souls skip this because their smoke comes from
        // emitBlackSmokeToClients.
        if (this.level().isClientSide) {
            if (!Boolean.TRUE.equals(this.entityData.get(DATA_BLACK_VISUAL))) {
                if (Boolean.TRUE.equals(this.entityData.get(DATA_RETURNING))) {
                    this.level().addParticle(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY(), this.getZ(), 0, 0, 0);
                } else {
                    this.level().addParticle(ParticleTypes.SWEEP_ATTACK, this.getX(), this.getY(), this.getZ(), 0, 0, 0);
                }
            }
            return;
        }

        if (Boolean.TRUE.equals(this.entityData.get(DATA_BLACK_VISUAL))) {
            emitBlackSmokeToClients((ServerLevel) this.level());
        }

        // Pause at the far end. On the tick the countdown reaches 0, the soul either switches to
        // returning with its distance and hit list reset, or vanishes if the owner can't be found.
        if (this.waitTicks > 0) {
            this.waitTicks--;
            if (this.waitTicks <= 0) {
                Entity owner = this.level().getEntity(this.ownerId);
                if (owner == null) { this.discard(); return; }
                this.entityData.set(DATA_RETURNING, true);
                this.traveled = 0;
                this.entityData.set(DATA_TRAVELED, 0f);
                this.hitEntities.clear();
            }
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }

        Entity owner = this.level().getEntity(this.ownerId);
        boolean returning = Boolean.TRUE.equals(this.entityData.get(DATA_RETURNING));
        if (returning) {
            // Homes on a point 0.8 above the owner's feet. Within 0.5 blocks (squared 0.25) the
            // soul is caught and removed before it moves again.
            if (owner == null || !owner.isAlive()) { this.discard(); return; }
            Vec3 target = owner.position().add(0, 0.8, 0);
            Vec3 toOwner = target.subtract(this.position());
            if (toOwner.lengthSqr() < 0.25) { this.discard(); return; }
            this.direction = toOwner.normalize();
        }

        Vec3 motion = this.direction.scale(speed);
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
        this.setDeltaMovement(motion);
        // traveled adds speed per tick rather than measuring real displacement.
        this.traveled += speed;
        this.entityData.set(DATA_TRAVELED, (float) this.traveled);

        // The bounding box is grown by 0.25 on each side and the owner is excluded. Each entity id
        // takes damage at most once per leg, as magic damage whose direct source is the soul, with
        // no attacker entity.
        AABB hitBox = this.getBoundingBox().inflate(0.25);
        for (Entity entity : this.level().getEntities(this, hitBox, e -> e instanceof LivingEntity && e.getId() != this.ownerId)) {
            LivingEntity living = (LivingEntity) entity;
            if (!hitEntities.contains(entity.getId())) {
                hitEntities.add(entity.getId());
                DamageSource source = new DamageSource(this.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.MAGIC), this, null);
                living.hurt(source, damage);
            }
        }

        if (!Boolean.TRUE.equals(this.entityData.get(DATA_RETURNING))) {
            // End of the outward leg; with speed 0.75 and range 15 this happens on the 20th moving
            // tick. The soul either discards itself or starts a 10-tick pause that the top of tick
            // handles.
            if (traveled >= maxDistance) {
                if (!Boolean.TRUE.equals(this.entityData.get(DATA_RETURN_ENABLED))) {
                    this.discard();
                    return;
                }
                this.waitTicks = 10; // wait before returning
                this.traveled = 0;
                this.entityData.set(DATA_TRAVELED, 0f);
            }
        } else {
            // After moving, the catch check runs again, this time against the owner's feet
            // position rather than the 0.8 offset.
            Entity currentOwner = this.level().getEntity(this.ownerId);
            if (currentOwner == null || !currentOwner.isAlive()) { this.discard(); return; }
            if (this.distanceToSqr(currentOwner) < 0.25) this.discard();
        }
    }

    private void emitBlackSmokeToClients(ServerLevel serverLevel) {
        // Smoke shows only during the first 65% of each leg, e.g. until traveled reaches 9.75 for
        // range 15. A near-zero range shows none.
        if (maxDistance <= 0.000001 || traveled >= maxDistance * 0.65) {
            return;
        }
        // Every 8th tick, offset by the entity id so that different souls emit on different ticks;
        // floorMod keeps the remainder non-negative.
        if (Math.floorMod(this.tickCount + this.getId(), 8) != 0) {
            return;
        }

        // During the pause motion is zero, so the planned direction is used instead. The puff is
        // placed 0.65 blocks behind the soul and 0.24 up.
        Vec3 motion = this.getDeltaMovement();
        if (motion.lengthSqr() <= 0.000001) {
            motion = this.direction.scale(speed);
        }

        Vec3 back = motion.lengthSqr() > 0.000001 ? motion.normalize().scale(-0.65) : Vec3.ZERO;
        double bx = this.getX() + back.x;
        double by = this.getY() + 0.24 + back.y;
        double bz = this.getZ() + back.z;

        // Sent to each player within 64 blocks with the force flag set. A count of 0 makes the
        // offset arguments act as the particle's motion, scaled by 1.0.
        for (ServerPlayer viewer : serverLevel.players()) {
            if (viewer.distanceToSqr(bx, by, bz) > 64 * 64) {
                continue;
            }
            // Black smoke trail behind the entity.
            serverLevel.sendParticles(viewer, ModParticles.REQUIEM_BLACK_SMOKE.get(), true, bx, by, bz, 0, motion.x * 0.012, 0.018, motion.z * 0.012, 1.0);
            serverLevel.sendParticles(viewer, ParticleTypes.LARGE_SMOKE, true, bx, by, bz, 0, motion.x * 0.008, 0.014, motion.z * 0.008, 1.0);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { this.discard(); }
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }

    @Override
    public boolean isNoGravity() { return true; }

    public boolean isBlackVisual() {
        return Boolean.TRUE.equals(this.entityData.get(DATA_BLACK_VISUAL));
    }

    public boolean isReturning() { return Boolean.TRUE.equals(this.entityData.get(DATA_RETURNING)); }
    public double getTraveledDistance() { return this.entityData.get(DATA_TRAVELED).doubleValue(); }
    public double getMaxDistance() { return this.entityData.get(DATA_MAX_DISTANCE).doubleValue(); }
    /**
     * Render spin angle of 0.2 per tick, interpolated by partialTick; e.g. 4.0 after 20 ticks.
     */
    public float visualSpin(float partialTick) { return (this.tickCount + partialTick) * 0.2f; }
}
