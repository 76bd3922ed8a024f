package com.example.magicalcharacters.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The magician's ice wall. SpellLogic places it and applies its slow and weakness to whoever
 * stands inside, so the block adds no behaviour of its own, and no lifetime: none is named.
 */
public class IceWallBlock extends Block {
    public IceWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
