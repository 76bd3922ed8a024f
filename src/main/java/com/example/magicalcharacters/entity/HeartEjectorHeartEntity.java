/*
 * Drives a heart entity that rises straight up at a fixed speed with no physics or gravity. Each
 * server tick it checks the block its centre is entering. Rising into a SoulVesselBlock from below
 * delivers the heart, while any solid block, hurting a player, or outliving its age limit starts a
 * fade. The fade counter is synced, so the client sees it too. The server advances it and discards
 * the entity once it passes the fade duration, while the client only moves the heart locally and
 * spawns smoke. Render alpha multiplies a fade-in over the first FADE_DURATION_TICKS of age by the
 * fade-out from that counter.
 */
package com.example.magicalcharacters.entity;

import com.example.magicalcharacters.block.SoulVesselBlock;
import com.example.magicalcharacters.particle.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HeartEjectorHeartEntity extends Entity {
    /**
     * Synced so the client's alpha and smoke follow the server's fade; -1 means not fading.
     */
    private static final EntityDataAccessor<Integer> FADE_TICKS =
            SynchedEntityData.defineId(HeartEjectorHeartEntity.class, EntityDataSerializers.INT);
    private static final double UPWARD_SPEED = 0.035D;
    private static final float DAMAGE = 5.0F;
    /**
     * 600 ticks, which is 30 seconds at 20 ticks per second.
     */
    private static final int MAX_AGE_TICKS = 20 * 30;
    public static final int FADE_DURATION_TICKS = 10;

    /**
     * Not synced: the client counts its own ticks, so its age starts from when it began ticking
     * the entity.
     */
    private int age;

    public HeartEjectorHeartEntity(EntityType<? extends HeartEjectorHeartEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FADE_TICKS, -1);
    }

    public int getVisualAge() {
        return this.age;
    }

    /** -1 while alive; 0..{@link #FADE_DURATION_TICKS} while dying. */
    public int getFadeTicks() {
        return this.getEntityData().get(FADE_TICKS);
    }

    public float getVisualAlpha(float partialTick) {
        // At age 5 with partialTick 0.5, fade-in is 5.5 / 10 = 0.55; if fade is 4, fade-out is 1 -
        // 4.5 / 10 = 0.55, giving an alpha near 0.30.
        float fadeIn = clamp01((this.age + partialTick) / FADE_DURATION_TICKS);
        int fade = this.getFadeTicks();
        float fadeOut = fade < 0 ? 1.0F : clamp01(1.0F - (fade + partialTick) / FADE_DURATION_TICKS);
        return fadeIn * fadeOut;
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    @Override
    public void tick() {
        super.tick();
        this.age++;

        int fade = this.getFadeTicks();
        // The server counts the fade from 0 up to 10 and discards on the tick it reads 10, eleven
        // ticks after beginFade; a fading heart no longer moves.
        if (fade >= 0) {
            this.spawnSmoke();
            if (!this.level().isClientSide) {
                if (fade >= FADE_DURATION_TICKS) {
                    this.discard();
                } else {
                    this.getEntityData().set(FADE_TICKS, fade + 1);
                }
            }
            return;
        }

        // Past the age limit the heart fades in place; only the server starts the fade, so the
        // client just stops moving.
        if (this.age > MAX_AGE_TICKS) {
            if (!this.level().isClientSide) {
                this.beginFade();
            }
            return;
        }

        Vec3 current = this.position();
        Vec3 next = current.add(0.0D, UPWARD_SPEED, 0.0D);
        // The client predicts the rise and returns early, leaving collision, vessel delivery and
        // damage to the server alone.
        if (this.level().isClientSide) {
            this.setPos(next.x, next.y, next.z);
            this.spawnSmoke();
            return;
        }

        // Both samples use the box's vertical centre, so the heart counts as entering a block only
        // when its middle crosses into it.
        BlockPos previousBlock = BlockPos.containing(
                current.x,
                current.y + this.getBbHeight() * 0.5D,
                current.z);
        BlockPos nextBlock = BlockPos.containing(
                next.x,
                next.y + this.getBbHeight() * 0.5D,
                next.z);
        BlockState state = this.level().getBlockState(nextBlock);
        if (state.getBlock() instanceof SoulVesselBlock) {
            // Only rising into the vessel from the block below delivers the heart.
            if (nextBlock.getY() > previousBlock.getY()) {
                SoulVesselBlock.receiveHeart(this.level(), nextBlock, state);
            }
            this.beginFade();
            return;
        }

        // Any block with a non-empty collision shape stops the rise; blocks with no collision
        // shape are passed through.
        if (!state.getCollisionShape(this.level(), nextBlock).isEmpty()) {
            this.beginFade();
            return;
        }

        this.setPos(next.x, next.y, next.z);
        this.setDeltaMovement(0.0D, UPWARD_SPEED, 0.0D);

        // The search box is next tick's box plus 0.05 on every side, so players just above are hit
        // before the heart reaches them.
        AABB upcoming = this.getBoundingBox().move(0.0D, UPWARD_SPEED, 0.0D).inflate(0.05D);
        for (Player player : this.level().getEntitiesOfClass(Player.class, upcoming)) {
            if (player.isAlive() && player.getBoundingBox().intersects(upcoming)) {
                // hurt returning false, such as on an invulnerable player, lets the heart keep
                // rising and try the next player.
                if (player.hurt(this.level().damageSources().magic(), DAMAGE)) {
                    this.beginFade();
                    return;
                }
            }
        }
    }

    private void beginFade() {
        // Guarded to the server and to the first call, so repeated triggers never restart a fade
        // already under way.
        if (!this.level().isClientSide && this.getFadeTicks() < 0) {
            this.getEntityData().set(FADE_TICKS, 0);
            this.setDeltaMovement(Vec3.ZERO);
        }
    }

    private void spawnSmoke() {
        // Smoke is client-only and is skipped once the heart is nearly invisible.
        if (!this.level().isClientSide || this.getVisualAlpha(0.0F) <= 0.025F) {
            return;
        }
        double spread = 0.2D;
        double x = this.getX() + (this.random.nextDouble() - 0.5D) * spread;
        double y = this.getY() + this.getBbHeight() * 0.5D + this.random.nextDouble() * 0.12D;
        double z = this.getZ() + (this.random.nextDouble() - 0.5D) * spread;

        // Age drives the cadence: plain smoke every 2 ticks, large smoke and ash every 4, and the
        // mod's black smoke every 7.
        if (this.age % 2 == 0) {
            this.level().addParticle(ParticleTypes.SMOKE, x, y, z,
                    (this.random.nextDouble() - 0.5D) * 0.012D,
                    0.008D + this.random.nextDouble() * 0.012D,
                    (this.random.nextDouble() - 0.5D) * 0.012D);
        }
        if (this.age % 4 == 0) {
            this.level().addParticle(ParticleTypes.LARGE_SMOKE, x, y, z,
                    (this.random.nextDouble() - 0.5D) * 0.006D,
                    0.012D,
                    (this.random.nextDouble() - 0.5D) * 0.006D);
            this.level().addParticle(ParticleTypes.ASH, x, y, z,
                    (this.random.nextDouble() - 0.5D) * 0.018D,
                    0.014D,
                    (this.random.nextDouble() - 0.5D) * 0.018D);
        }
        if (this.age % 7 == 0) {
            this.level().addParticle(ModParticles.REQUIEM_BLACK_SMOKE.get(), x, y, z,
                    (this.random.nextDouble() - 0.5D) * 0.015D,
                    0.010D,
                    (this.random.nextDouble() - 0.5D) * 0.015D);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.age = tag.getInt("Age");
        // The fade is stored shifted up by one, so a missing FadeTicks tag reads as 0 and restores
        // -1, not fading.
        this.getEntityData().set(FADE_TICKS, tag.getInt("FadeTicks") - 1);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", this.age);
        tag.putInt("FadeTicks", this.getFadeTicks() + 1);
    }
}
