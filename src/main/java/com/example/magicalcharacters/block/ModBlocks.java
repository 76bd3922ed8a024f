/*
 * Declares the mod's blocks in a deferred block register under the "magicalcharacters" namespace,
 * each held as a supplier that resolves only once registration has run. register must be handed
 * the mod event bus during startup, before any of these suppliers or
 * ModBlockEntities.HEART_EJECTOR call get().
 */
package com.example.magicalcharacters.block;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "magicalcharacters");

    /**
     * With no collision, entities pass through the ice wall, and with no occlusion it does not
     * hide the faces of the blocks beside it, so their faces keep rendering behind it.
     */
    public static final Supplier<Block> ICE_WALL = BLOCKS.register("ice_wall", () -> new IceWallBlock(
            BlockBehaviour.Properties.ofFullCopy(Blocks.PACKED_ICE)
                    .noCollission()
                    .noOcclusion()
                    .sound(SoundType.GLASS)));

    public static final Supplier<Block> HEART_EJECTOR = BLOCKS.register("heart_ejector", () -> new HeartEjectorBlock(
            BlockBehaviour.Properties.ofFullCopy(Blocks.CHISELED_NETHER_BRICKS)
                    .strength(3.0F, 6.0F)
                    .sound(SoundType.NETHER_BRICKS)));

    /**
     * The soul vessel builds its own properties and default state in its constructor, so a method
     * reference is enough here.
     */
    public static final Supplier<Block> SOUL_VESSEL = BLOCKS.register("soul_vessel", SoulVesselBlock::new);

    /**
     * A hardness of -1 leaves the block unbreakable by mining, and the very large resistance stops
     * explosions from destroying it.
     */
    public static final Supplier<Block> AETHER_HEART = BLOCKS.register("aether_heart", () -> new Block(
            BlockBehaviour.Properties.ofFullCopy(Blocks.BEDROCK)
                    .strength(-1.0F, 3_600_000.0F)
                    .sound(SoundType.STONE)));

    private ModBlocks() {
    }

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
