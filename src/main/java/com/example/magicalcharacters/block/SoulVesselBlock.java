/*
 * A block that stores a soul count from 0 to 3 in its block state and exposes a server-side method
 * that raises the count by one per call until it is full.
 */
package com.example.magicalcharacters.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class SoulVesselBlock extends Block {
    /**
     * The count lives in the block state itself, so each value is a separate state and no block
     * entity is needed.
     */
    public static final IntegerProperty SOULS = IntegerProperty.create("souls", 0, 3);

    public SoulVesselBlock() {
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE)
                .strength(3.0F, 6.0F)
                .sound(SoundType.GLASS));
        registerDefaultState(stateDefinition.any().setValue(SOULS, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SOULS);
    }

    /**
     * Returns true only when the block at the given state is a vessel, the code runs on the server
     * and the count is below 3; for example 2 becomes 3 and returns true, while a later call at 3
     * returns false and changes nothing.
     */
    public static boolean receiveHeart(Level level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof SoulVesselBlock)) return false;
        int souls = state.getValue(SOULS);
        if (souls >= 3 || level.isClientSide) return false;

        // Flag 2 sends the new state to clients without notifying neighbouring blocks.
        level.setBlock(pos, state.setValue(SOULS, souls + 1), 2);
        return true;
    }

}
