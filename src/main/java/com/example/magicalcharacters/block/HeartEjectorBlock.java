/*
 * Declares a block with one boolean state, OPEN, closed by default, which gives each placed block
 * a HeartEjectorBlockEntity and passes that entity's ticks to the static
 * HeartEjectorBlockEntity.tick.
 */
package com.example.magicalcharacters.block;

import com.example.magicalcharacters.block.entity.HeartEjectorBlockEntity;
import com.example.magicalcharacters.block.entity.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Its block entity runs the eject cycle; OPEN only picks the model while a heart is on its way
 * out.
 */
public class HeartEjectorBlock extends Block implements EntityBlock {
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    public HeartEjectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A newly placed ejector starts closed until the cycle sets OPEN.
        registerDefaultState(stateDefinition.any().setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without OPEN added here, the setValue in the constructor would throw, since the property
        // would not belong to this block's state definition.
        builder.add(OPEN);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placement gets its own block entity bound to that position and state.
        return new HeartEjectorBlockEntity(pos, state);
    }

    /**
     * Server only: the cycle spawns the heart and sets OPEN, which then reach the clients.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type check keeps the cast below valid, and a null ticker leaves the block entity
        // unticked.
        return level.isClientSide || type != ModBlockEntities.HEART_EJECTOR.get() ? null
                : (tickLevel, pos, tickState, blockEntity) -> HeartEjectorBlockEntity.tick(tickLevel, pos, tickState, (HeartEjectorBlockEntity) blockEntity);
    }
}
