/*
 * Runs a full-health boss body that exists only while SpiritCrusherTrial.isActiveBoss confirms it.
 * On the server each tick, a body that is no longer the active boss discards itself before any mob
 * logic runs. A surviving body has its health reset to maximum after the tick, so damage does not
 * carry over between ticks. A synced final-run flag is exposed to clients, and riders are offset
 * horizontally from the body.
 */
package com.example.magicalcharacters.entity;

import com.example.magicalcharacters.SpiritCrusherTrial;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Boss with no AI of its own (SpiritCrusherTrial moves it), kept from despawning and giving no XP. It lives only while
 * SpiritCrusherTrial reports it as the active boss.
 */
public class SpiritCrusherEntity extends Mob {
    /**
     * Synced boolean, false by default, written through setFinalRun.
     */
    private static final EntityDataAccessor<Boolean> FINAL_RUN =
            SynchedEntityData.defineId(SpiritCrusherEntity.class, EntityDataSerializers.BOOLEAN);

    public SpiritCrusherEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.setNoAi(true);
        this.setPersistenceRequired();
        this.xpReward = 0;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FINAL_RUN, false);
    }

    public void setFinalRun(boolean finalRun) {
        this.entityData.set(FINAL_RUN, finalRun);
    }

    public boolean isFinalRun() {
        return this.entityData.get(FINAL_RUN);
    }

    /**
     * A knockback resistance of 1.0 cancels knockback entirely.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 200.0D)
                .add(Attributes.MOVEMENT_SPEED, 1.80D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D);
    }

    // Passengers are carried in front of the crusher rather than on top of it.
    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        // For example, a body width of 2 and a rider width of 0.6 give an offset of 1 + 0.3 + 2.5
        // = 3.8, added on the world Z axis. The rider's height is capped at 1.2, so a 1.8-tall
        // rider gets 1.2 rather than 1.44.
        double forwardOffset = this.getBbWidth() * 0.5 + passenger.getBbWidth() * 0.5 + 2.50;
        return this.position().add(0.0, Math.min(1.20, passenger.getBbHeight() * 0.80), forwardOffset);
    }

    /**
     * Other entities cannot push it, and doPush is empty, so it does not push them either.
     */
    @Override public boolean isPushable() { return false; }
    @Override protected void doPush(Entity entity) { }

    @Override
    public void tick() {
        // Server-only check. Returning before super.tick means a discarded body runs no further
        // logic.
        if (!this.level().isClientSide && !SpiritCrusherTrial.isActiveBoss(this)) {
            this.discard();
            return;
        }
        super.tick();
        // Only damage that kills within a single tick, before this reset, can end the boss.
        if (this.getHealth() < this.getMaxHealth()) this.setHealth(this.getMaxHealth());
    }
}
