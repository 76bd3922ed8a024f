/*
 * Drives the heart ejector on the server as a two-phase cycle held in fields that persist across
 * saves. While closed it counts a random delay down to zero, then opens the block; after 20 ticks
 * open it spawns one floating heart entity with a sound, closes the block and draws a new delay.
 * Both counters at -1 mean nothing is scheduled yet, which is how a freshly placed ejector starts.
 * The static tick method must be wired as the block's ticker to advance the cycle.
 */
package com.example.magicalcharacters.block.entity;

import com.example.magicalcharacters.block.HeartEjectorBlock;
import com.example.magicalcharacters.entity.HeartEjectorHeartEntity;
import com.example.magicalcharacters.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class HeartEjectorBlockEntity extends BlockEntity {
    /**
     * Ticks left in the closed phase; -1 means no delay has been drawn yet.
     */
    private int ticksUntilNextShot = -1;
    /**
     * Ticks spent open; -1 means closed, and 0 or more means the open phase is running.
     */
    private int openTicks = -1;
    private boolean heartSpawnedThisCycle = false;

    public HeartEjectorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HEART_EJECTOR.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, HeartEjectorBlockEntity blockEntity) {
        if (level.isClientSide) return;

        // On the first server tick, or whenever neither phase is active, a delay is drawn.
        // nextInt(281) yields 0 to 280, giving 120 to 400 ticks.
        if (blockEntity.ticksUntilNextShot < 0 && blockEntity.openTicks < 0) {
            blockEntity.ticksUntilNextShot = 120 + level.random.nextInt(281); // 6-20 seconds
            blockEntity.setChanged();
        }

        // The open phase returns early, so the closed-phase countdown below never runs while the
        // block is open. openTicks goes from 0 to 20 in 20 ticks, and the heart comes out on the
        // tick it reaches 20.
        if (blockEntity.openTicks >= 0) {
            blockEntity.openTicks++;
            if (blockEntity.openTicks >= 20) {
                if (!blockEntity.heartSpawnedThisCycle) {
                    blockEntity.ejectHeart(level, pos);
                    blockEntity.heartSpawnedThisCycle = true;
                }
                blockEntity.setOpen(level, pos, false);
                blockEntity.openTicks = -1;
                blockEntity.heartSpawnedThisCycle = false;
                blockEntity.ticksUntilNextShot = 120 + level.random.nextInt(281);
                blockEntity.setChanged();
            }
            return;
        }

        // The countdown ends at 0 rather than going negative. The tick that finds 0 starts the
        // open phase instead of decrementing.
        if (blockEntity.ticksUntilNextShot > 0) {
            blockEntity.ticksUntilNextShot--;
        } else {
            blockEntity.openTicks = 0;
            blockEntity.setOpen(level, pos, true);
            blockEntity.setChanged();
        }
    }

    /**
     * Places the heart 0.66 above the block's centre, which is 1.16 above the block's base, with a
     * slight upward drift of 0.035 per tick. The sound pitch falls between 0.24 and 0.28.
     */
    private void ejectHeart(Level level, BlockPos pos) {
        Vec3 start = Vec3.atCenterOf(pos).add(0.0D, 0.66D, 0.0D);
        HeartEjectorHeartEntity heart = new HeartEjectorHeartEntity(ModEntities.HEART_EJECTOR_HEART.get(), level);
        heart.setPos(start.x, start.y, start.z);
        heart.setDeltaMovement(0.0D, 0.035D, 0.0D);
        level.addFreshEntity(heart);
        level.playSound(null, pos, SoundEvents.GHAST_SHOOT, SoundSource.HOSTILE, 0.9F, 0.24F + level.random.nextFloat() * 0.04F);
    }

    /**
     * Leaves the world alone when the block has been replaced by something else or already shows
     * the requested state. Flag 3 notifies neighbours and sends the change to clients.
     */
    private void setOpen(Level level, BlockPos pos, boolean open) {
        BlockState current = level.getBlockState(pos);
        if (!(current.getBlock() instanceof HeartEjectorBlock) || current.getValue(HeartEjectorBlock.OPEN) == open) return;
        level.setBlock(pos, current.setValue(HeartEjectorBlock.OPEN, open), 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("TicksUntilNextShot", ticksUntilNextShot);
        tag.putInt("OpenTicks", openTicks);
        tag.putBoolean("HeartSpawnedThisCycle", heartSpawnedThisCycle);
    }

    /**
     * Restores all three fields written by saveAdditional, so a cycle saved mid-phase resumes
     * where it stopped.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ticksUntilNextShot = tag.getInt("TicksUntilNextShot");
        openTicks = tag.getInt("OpenTicks");
        heartSpawnedThisCycle = tag.getBoolean("HeartSpawnedThisCycle");
    }
}
