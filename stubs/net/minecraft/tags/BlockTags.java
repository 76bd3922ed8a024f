// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.tags;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** The vanilla block tags the mod tests, with their vanilla members by id. */
public final class BlockTags {
    private static final String SMALL = "dandelion poppy blue_orchid allium azure_bluet red_tulip orange_tulip white_tulip"
            + " pink_tulip oxeye_daisy cornflower lily_of_the_valley wither_rose torchflower";
    private static final String TALL = "sunflower lilac rose_bush peony";

    public static final TagKey<Block> LEAVES = create("leaves", "oak_leaves spruce_leaves birch_leaves jungle_leaves"
            + " acacia_leaves dark_oak_leaves mangrove_leaves cherry_leaves azalea_leaves flowering_azalea_leaves");
    public static final TagKey<Block> SMALL_FLOWERS = create("small_flowers", SMALL);
    public static final TagKey<Block> TALL_FLOWERS = create("tall_flowers", TALL);
    public static final TagKey<Block> FLOWERS = create("flowers", SMALL + " " + TALL
            + " flowering_azalea_leaves flowering_azalea mangrove_propagule cherry_leaves pink_petals spore_blossom");
    public static final TagKey<Block> SAPLINGS = create("saplings", "oak_sapling spruce_sapling birch_sapling"
            + " jungle_sapling acacia_sapling dark_oak_sapling cherry_sapling azalea flowering_azalea mangrove_propagule");

    private BlockTags() {}

    /** A tag of the space-separated minecraft: block ids. */
    private static TagKey<Block> create(String name, String blocks) {
        // Members are fixed here from these id lists, whereas in the game a tag's members come
        // from data packs when they load, so they can differ between worlds.
        Set<ResourceLocation> members = new HashSet<>();
        for (String block : blocks.split(" ")) {
            members.add(ResourceLocation.withDefaultNamespace(block));
        }
        // The game's TagKey carries only the registry and the name, with no member set.
        return new TagKey<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name), members);
    }
}
