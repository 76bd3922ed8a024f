// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

public class CropBlock extends BushBlock {
    public CropBlock(Properties properties) {
        super(properties);
    }
}
