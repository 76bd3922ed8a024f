/*
 * A stationary ward that cages hostile living entities around a center point and spits at the
 * nearest one. Each server tick it counts down its lifetime and pulls every non-owner, non-allied
 * living entity near the cage back onto a 2.35-block horizontal circle. It then keeps or picks a
 * target within 12 blocks and runs the attack cycle: beginSpit starts an 8-tick animation, the
 * spit launches when the counter reads 3, and a 24-tick cooldown spaces the attacks. Target, aim
 * yaw and animation ticks are synced for rendering, while owner, cage center, lifetime and health
 * stay on the server and are saved with the entity. The cage center is the world origin until
 * setCage is called.
 */
package com.example.magicalcharacters.entity;

import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.skill.ShadowShamanSkillHandler;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ShamanWardEntity extends Entity {
    /**
     * Synced so clients can turn and animate the ward toward its target.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_TARGET = SynchedEntityData.defineId(ShamanWardEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Float> DATA_AIM_YAW = SynchedEntityData.defineId(ShamanWardEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS = SynchedEntityData.defineId(ShamanWardEntity.class, EntityDataSerializers.INT);

    /**
     * Horizontal radius of the cage; vertical position is never clamped.
     */
    public static final double BARRIER_RADIUS = 2.35;
    /**
     * Half-size of the cubic search box for new targets, and the horizontal keep distance for the
     * current one.
     */
    public static final double TARGET_RADIUS = 12.0;

    private static final int ATTACK_ANIMATION_TICKS = 8;

    private UUID ownerUuid;
    private Vec3 cageCenter = Vec3.ZERO;
    /**
     * Ticks remaining, 900 by default, decremented each server tick.
     */
    private int lifetime = 20 * 45;
    /**
     * The ward's own hit points, kept in 0..2 by setHealthValue and reduced in hurt.
     */
    private float health = 2.0f;
    /**
     * Ticks until a new attack may begin; set to 24 whenever one is attempted.
     */
    private int attackCooldown = 0;

    public ShamanWardEntity(EntityType<? extends ShamanWardEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_TARGET, Optional.empty());
        builder.define(DATA_AIM_YAW, 0.0f);
        builder.define(DATA_ATTACK_TICKS, 0);
    }

    public void setOwner(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    public UUID getOwnerUuid() {
        return this.ownerUuid;
    }

    public void setLifetime(int lifetime) {
        // Clamped to at least 1; a value of 1 removes the ward on its next server tick.
        this.lifetime = Math.max(1, lifetime);
    }

    public float getHealthValue() {
        return this.health;
    }

    public void setHealthValue(float health) {
        this.health = Math.max(0.0f, Math.min(2.0f, health));
    }

    public float getIdlePhase() {
        // Per-ward phase in radians taken from the entity id, so different wards get different
        // phases; e.g. id 10 gives 7.7 mod 2π ≈ 1.42.
        return (this.getId() * 0.77f) % (float)(Math.PI * 2.0);
    }

    public void setCage(Vec3 cageCenter) {
        // Also turns the ward toward the center, unless it sits directly on it.
        this.cageCenter = cageCenter;
        this.updateAimYawTowards(cageCenter);
    }

    public Vec3 getCageCenter() {
        return cageCenter;
    }

    public void setCurrentTarget(UUID target) {
        // Passing null clears the target.
        this.entityData.set(DATA_TARGET, Optional.ofNullable(target));
    }

    public UUID getCurrentTarget() {
        return this.entityData.get(DATA_TARGET).orElse(null);
    }

    public float getAimYaw() {
        return this.entityData.get(DATA_AIM_YAW);
    }

    public void updateAimYawTowards(Vec3 pos) {
        double dx = pos.x - this.getX();
        double dz = pos.z - this.getZ();
        // When the point is straight above or below, the previous yaw is kept instead of letting
        // atan2 of two zeros reset it to 0.
        if (dx * dx + dz * dz < 1.0E-8) {
            return;
        }

        // Minecraft yaw convention, where 0 faces +Z. A target 1 block toward +X (dx 1, dz 0)
        // gives atan2(-1, 0) = -90 degrees.
        float yaw = (float)(Math.atan2(-dx, dz) * (180D / Math.PI));
        this.entityData.set(DATA_AIM_YAW, yaw);
        this.setYRot(yaw);
    }

    public int getAttackAnimationTicks() {
        return this.entityData.get(DATA_ATTACK_TICKS);
    }

    private void setAttackAnimationTicks(int ticks) {
        this.entityData.set(DATA_ATTACK_TICKS, Math.max(0, ticks));
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // All logic is server-side; clients only render the synced fields.
        if (this.level().isClientSide()) {
            return;
        }

        this.lifetime--;
        if (this.lifetime <= 0 || this.health <= 0.0f) {
            this.discard();
            return;
        }

        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        // attackTicks keeps the value from before this tick's decrement. The launch check below
        // uses it, so the spit fires on the tick the counter goes from 3 to 2, the sixth tick
        // after beginSpit.
        int attackTicks = this.getAttackAnimationTicks();
        if (attackTicks > 0) {
            this.setAttackAnimationTicks(attackTicks - 1);
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // The barrier runs before targeting, so the target search sees positions that are already
        // pulled back onto the circle.
        this.enforceBarrier(serverLevel);
        this.updateTrackedTarget(serverLevel);

        // Launch the spit partway through the attack animation.
        if (attackTicks == 3) {
            this.launchSpitAtCurrentTarget(serverLevel);
        }

        // A new attack starts only once both the cooldown and the animation are done, so spits
        // come every 24 ticks while there is a target. beginSpit does nothing without a target,
        // but the cooldown is reset anyway.
        if (this.attackCooldown == 0 && this.getAttackAnimationTicks() == 0) {
            this.beginSpit(serverLevel);
            this.attackCooldown = 24;
        }
    }

    private void enforceBarrier(ServerLevel serverLevel) {
        // The check box covers the build height plus 16 above and below, but reaches only 2 blocks
        // past the radius horizontally. Entities farther out are not pulled in.
        double minY = serverLevel.getMinBuildHeight() - 16.0;
        double maxY = serverLevel.getMaxBuildHeight() + 16.0;
        AABB checkBox = new AABB(
                cageCenter.x - BARRIER_RADIUS - 2.0,
                minY,
                cageCenter.z - BARRIER_RADIUS - 2.0,
                cageCenter.x + BARRIER_RADIUS + 2.0,
                maxY,
                cageCenter.z + BARRIER_RADIUS + 2.0
        );

        LivingEntity owner = this.getOwner(serverLevel);
        // The owner and its allies are exempt. With no owner found, every other living
        // non-spectator is caged.
        List<LivingEntity> nearby = serverLevel.getEntitiesOfClass(LivingEntity.class, checkBox, entity ->
                entity.isAlive()
                        && entity != owner
                        && !entity.isSpectator()
                        && (owner == null || !entity.isAlliedTo(owner))
        );

        for (LivingEntity entity : nearby) {
            Vec3 offset = entity.position().subtract(cageCenter);
            double radiusXZ = Math.sqrt(offset.x * offset.x + offset.z * offset.z);
            // Entities inside the circle, or exactly on the center axis, are left alone.
            if (radiusXZ <= BARRIER_RADIUS || radiusXZ < 1.0E-6) {
                continue;
            }

            // Projects the entity straight out onto the circle: one 4 blocks east of the center
            // gets scale 2.35/4 = 0.5875 and lands 2.35 east, keeping its Y.
            double scale = BARRIER_RADIUS / radiusXZ;
            double clampedX = cageCenter.x + offset.x * scale;
            double clampedZ = cageCenter.z + offset.z * scale;
            // A teleport, so a player's client is moved too and not only the server's copy.
            entity.teleportTo(clampedX, entity.getY(), clampedZ);

            Vec3 motion = entity.getDeltaMovement();
            // Only outward horizontal velocity (a positive dot product with the offset) is cut to
            // 5%, so entities moving back inward keep their speed; vertical motion is untouched.
            if (motion.x * offset.x + motion.z * offset.z > 0.0) {
                entity.setDeltaMovement(motion.x * 0.05, motion.y, motion.z * 0.05);
            }
        }
    }

    private void updateTrackedTarget(ServerLevel serverLevel) {
        LivingEntity owner = this.getOwner(serverLevel);

        AABB targetBox = new AABB(
                cageCenter.x - TARGET_RADIUS,
                cageCenter.y - TARGET_RADIUS,
                cageCenter.z - TARGET_RADIUS,
                cageCenter.x + TARGET_RADIUS,
                cageCenter.y + TARGET_RADIUS,
                cageCenter.z + TARGET_RADIUS
        );

        List<LivingEntity> candidates = serverLevel.getEntitiesOfClass(LivingEntity.class, targetBox, entity ->
                entity.isAlive()
                        && entity != owner
                        && !entity.isSpectator()
                        && entity.isPickable()
                        && !entity.isInvulnerable()
                        && (owner == null || !entity.isAlliedTo(owner))
        );

        // Sorted by distance to the ward itself, not to the cage center.
        candidates.sort(Comparator.comparingDouble(this::distanceToSqr));

        LivingEntity currentEntity = this.resolveCurrentTarget(serverLevel);
        // The current target is kept while it is alive and within 12 blocks of the cage center
        // horizontally, since its own Y is used. Otherwise the nearest candidate replaces it, or
        // the target is cleared when there is none.
        if (currentEntity == null || currentEntity.distanceToSqr(cageCenter.x, currentEntity.getY(), cageCenter.z) > (TARGET_RADIUS * TARGET_RADIUS)) {
            currentEntity = candidates.isEmpty() ? null : candidates.get(0);
            this.setCurrentTarget(currentEntity == null ? null : currentEntity.getUUID());
        }

        if (currentEntity == null) {
            return;
        }

        // Aims at the middle of the target's height.
        Vec3 aimPoint = currentEntity.position().add(0.0, currentEntity.getBbHeight() * 0.50, 0.0);
        this.updateAimYawTowards(aimPoint);
    }

    private void beginSpit(ServerLevel serverLevel) {
        // Only faces the target and starts the animation; launchSpitAtCurrentTarget creates the
        // projectile three ticks of animation later.
        LivingEntity currentEntity = this.resolveCurrentTarget(serverLevel);
        if (currentEntity == null) {
            return;
        }

        Vec3 aimPoint = currentEntity.position().add(0.0, currentEntity.getBbHeight() * 0.50, 0.0);
        this.updateAimYawTowards(aimPoint);
        this.setAttackAnimationTicks(ATTACK_ANIMATION_TICKS);
    }

    private void launchSpitAtCurrentTarget(ServerLevel serverLevel) {
        LivingEntity owner = this.getOwner(serverLevel);
        LivingEntity currentEntity = this.resolveCurrentTarget(serverLevel);
        if (currentEntity == null || !currentEntity.isAlive()) {
            return;
        }

        Vec3 aimPoint = currentEntity.position().add(0.0, currentEntity.getBbHeight() * 0.50, 0.0);
        this.updateAimYawTowards(aimPoint);

        // The spawn point is 0.18 blocks ahead along the synced yaw and 1.28 up. forward uses the
        // same yaw convention as updateAimYawTowards, so yaw -90 gives (1, 0, 0).
        float radians = (float)Math.toRadians(this.getAimYaw());
        Vec3 forward = new Vec3(
                -Mth.sin(radians),
                0.0,
                Mth.cos(radians)
        );
        Vec3 spawnPos = this.position().add(forward.scale(0.18)).add(0.0, 1.28, 0.0);
        Vec3 targetCenter = currentEntity.getBoundingBox().getCenter();
        Vec3 direction = targetCenter.subtract(spawnPos);
        double distance = direction.length();
        // Too close to give a direction: no spit is fired, though the animation carries on.
        if (distance < 0.05) {
            return;
        }
        direction = direction.scale(1.0 / distance);

        ShamanSpitEntity spit = new ShamanSpitEntity(ModEntities.SHAMAN_SPIT.get(), serverLevel);
        spit.setOwner(owner == null ? null : owner.getUUID());
        spit.setTarget(currentEntity.getUUID());
        // Base damage is 5, or 10 if the owner has the blessing effect, and 30 if the blessed
        // owner's target is also shackled.
        float damage = this.hasBlessing(owner) ? 10.0f : 5.0f;
        if (this.hasBlessing(owner) && ShadowShamanSkillHandler.isShackledTarget(currentEntity)) {
            damage *= 3.0f;
        }
        spit.setDamage(damage);
        spit.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        // Moves 0.72 blocks per tick along the unit direction. The pitch is negative when the
        // target is above the spawn point.
        spit.setSyncedMotion(direction.scale(0.72));
        spit.setYRot((float)(Math.atan2(-direction.x, direction.z) * (180D / Math.PI)));
        spit.setXRot((float)(Math.atan2(-direction.y, Math.sqrt(direction.x * direction.x + direction.z * direction.z)) * (180D / Math.PI)));
        serverLevel.addFreshEntity(spit);
    }

    private LivingEntity resolveCurrentTarget(ServerLevel serverLevel) {
        UUID target = this.getCurrentTarget();
        if (target == null) {
            return null;
        }
        // Null for a missing, non-living, dead or removed entity; the stored UUID is left in
        // place.
        if (!(serverLevel.getEntity(target) instanceof LivingEntity living) || !living.isAlive() || living.isRemoved()) {
            return null;
        }
        return living;
    }

    private boolean hasBlessing(LivingEntity entity) {
        return entity != null
                && entity.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get()));
    }

    private LivingEntity getOwner(ServerLevel serverLevel) {
        if (this.ownerUuid == null) {
            return null;
        }
        // Only finds an owner present in this level; otherwise the ward behaves as ownerless.
        return serverLevel.getEntity(this.ownerUuid) instanceof LivingEntity living ? living : null;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.level().isClientSide()) {
            return false;
        }

        LivingEntity owner = this.level() instanceof ServerLevel serverLevel ? this.getOwner(serverLevel) : null;
        // Owner damage is ignored. With no owner found, owner is null, so damage that has no
        // causing entity is ignored too.
        if (source.getEntity() == owner) {
            return false;
        }

        // Each accepted hit subtracts its full amount, so a single hit of 2 or more removes the
        // ward at once.
        this.setHealthValue(this.health - amount);
        if (this.health <= 0.0f) {
            this.discard();
        }
        return true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys fall back to the constructor defaults; Target, AimYaw and AttackTicks go
        // straight into synced data.
        this.lifetime = tag.contains("Lifetime") ? tag.getInt("Lifetime") : 20 * 45;
        this.health = tag.contains("Health") ? tag.getFloat("Health") : 2.0f;
        if (tag.hasUUID("Owner")) {
            this.ownerUuid = tag.getUUID("Owner");
        }
        if (tag.hasUUID("Target")) {
            this.entityData.set(DATA_TARGET, Optional.of(tag.getUUID("Target")));
        }
        if (tag.contains("AimYaw")) {
            this.entityData.set(DATA_AIM_YAW, tag.getFloat("AimYaw"));
        }
        if (tag.contains("AttackTicks")) {
            this.entityData.set(DATA_ATTACK_TICKS, tag.getInt("AttackTicks"));
        }
        // The presence of CageX alone gates all three coordinates, which addAdditionalSaveData
        // writes together.
        if (tag.contains("CageX")) {
            this.cageCenter = new Vec3(
                    tag.getDouble("CageX"),
                    tag.getDouble("CageY"),
                    tag.getDouble("CageZ")
            );
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Lifetime", this.lifetime);
        tag.putFloat("Health", this.health);
        if (this.ownerUuid != null) {
            tag.putUUID("Owner", this.ownerUuid);
        }
        UUID currentTarget = this.getCurrentTarget();
        if (currentTarget != null) {
            tag.putUUID("Target", currentTarget);
        }
        tag.putFloat("AimYaw", this.getAimYaw());
        tag.putInt("AttackTicks", this.getAttackAnimationTicks());
        tag.putDouble("CageX", cageCenter.x);
        tag.putDouble("CageY", cageCenter.y);
        tag.putDouble("CageZ", cageCenter.z);
    }
}
