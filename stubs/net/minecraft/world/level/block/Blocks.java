// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/** The vanilla blocks the mod names, registered in BuiltInRegistries.BLOCK. */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().strength(0.5F, 0.5F).sound(SoundType.GLASS)));
    public static final Block CHISELED_NETHER_BRICKS = register("chiseled_nether_bricks", new Block(Properties.of().strength(2.0F, 6.0F).sound(SoundType.NETHER_BRICKS)));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(Properties.of().strength(0.5F, 0.5F)));
    /**
     * Magma and lectern are plain blocks here, so magma hurts nothing standing on it and the
     * lectern has no block entity, unlike the game's.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5F, 0.5F)));
    public static final Block LECTERN = register("lectern", new Block(Properties.of().strength(2.5F, 2.5F)));
    public static final Block SKELETON_SKULL = register("skeleton_skull", new Block(Properties.of().strength(1.0F, 1.0F)));
    public static final Block SKELETON_WALL_SKULL = register("skeleton_wall_skull", new Block(Properties.of().strength(1.0F, 1.0F)));
    /**
     * Snow is a plain block here, with no layers property and no collision, unlike the game's snow
     * layers, which collide from two layers up.
     */
    public static final Block SNOW = register("snow", new Block(plant()));
    public static final Block LIGHT = register("light", new LightBlock(plant().noOcclusion().strength(-1.0F, 3600000.8F)));
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock(plant()));
    public static final Block FERN = register("fern", new BushBlock(plant()));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(plant()));
    public static final Block LARGE_FERN = register("large_fern", new DoublePlantBlock(plant()));
    public static final Block VINE = register("vine", new VineBlock(plant()));
    public static final Block WEEPING_VINES = register("weeping_vines", new Block(Properties.of().noCollission()));
    public static final Block WEEPING_VINES_PLANT = register("weeping_vines_plant", new Block(Properties.of().noCollission()));
    public static final Block TWISTING_VINES = register("twisting_vines", new Block(Properties.of().noCollission()));
    public static final Block TWISTING_VINES_PLANT = register("twisting_vines_plant", new Block(Properties.of().noCollission()));
    public static final Block CAVE_VINES = register("cave_vines", new Block(Properties.of().noCollission()));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new Block(Properties.of().noCollission()));

    private Blocks() {
    }

    /** Plants, snow layers and light blocks: nothing to collide with, and placing a block replaces them. */
    private static Properties plant() {
        return Properties.of().noCollission().replaceable();
    }

    private static Block register(String name, Block block) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
        return block;
    }
}
