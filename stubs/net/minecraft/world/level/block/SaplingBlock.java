// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

public class SaplingBlock extends BushBlock {
    public SaplingBlock(Properties properties) {
        super(properties);
    }
}
