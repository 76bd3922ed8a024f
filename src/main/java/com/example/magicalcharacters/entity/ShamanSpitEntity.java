package com.example.magicalcharacters.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A ward's spit: flies straight, hurts the first living non-owner it touches and is gone. The
 * motion is kept as the entity's velocity, which the game sends to clients, so both sides move it
 * the same way.
 */
public class ShamanSpitEntity extends Entity {
    /**
     * About 29 blocks at 0.72 a tick, well past the ward's 12-block reach, so a miss cannot linger.
     */
    private static final int MAX_AGE = 40;

    private UUID ownerUuid;
    private UUID targetUuid;
    private float damage;
    private int age;

    public ShamanSpitEntity(EntityType<? extends ShamanSpitEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setOwner(UUID ownerUuid) { this.ownerUuid = ownerUuid; }
    public void setTarget(UUID targetUuid) { this.targetUuid = targetUuid; }
    public void setDamage(float damage) { this.damage = damage; }
    public void setSyncedMotion(Vec3 motion) { setDeltaMovement(motion); }

    @Override
    public void tick() {
        super.tick();
        setPos(position().add(getDeltaMovement()));
        if (level().isClientSide()) return;
        if (++age > MAX_AGE) {
            discard();
            return;
        }
        // Inflated so a 0.72-block step cannot pass through a mob; the ward's target wins when it
        // is among those touched.
        List<LivingEntity> touched = level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.3),
                entity -> entity.isAlive() && !entity.getUUID().equals(ownerUuid));
        if (touched.isEmpty()) return;
        LivingEntity hit = touched.stream().filter(entity -> entity.getUUID().equals(targetUuid)).findFirst().orElse(touched.get(0));
        hit.hurt(damageSources().magic(), damage);
        discard();
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) { discard(); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
