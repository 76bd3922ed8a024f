package com.example.magicalcharacters.client;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.SphereType;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;

/**
 * While the client's magician holds an Exort sphere, an invisible light block follows the
 * player's head, placed in the client's level only, so the fire sphere lights the dark around it.
 */
public final class MagicianExortTorchLight {
    /**
     * The cell lit last, and its level, so the light is taken back where it was put even after the
     * player moves or changes level.
     */
    private static BlockPos lit;
    private static Level litLevel;

    private MagicianExortTorchLight() {}

    /**
     * Runs every client tick, even with no player or level.
     */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        BlockPos want = mc.player != null && mc.level != null && CharacterClientData.get() == CharacterType.MAGICIAN
                && CharacterClientData.spheres().contains(SphereType.EXORT) ? mc.player.blockPosition().above() : null;
        if (lit != null && (want == null || !lit.equals(want) || litLevel != mc.level)) {
            // Only a cell that still holds the light goes back to air; the server may have changed it.
            if (litLevel == mc.level && litLevel.getBlockState(lit).is(Blocks.LIGHT)) {
                litLevel.setBlock(lit, Blocks.AIR.defaultBlockState(), 3);
            }
            lit = null;
        }
        // Only air is lit, so no real block is ever replaced.
        if (want != null && lit == null && mc.level.getBlockState(want).isAir()) {
            mc.level.setBlock(want, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15), 3);
            lit = want;
            litLevel = mc.level;
        }
    }
}
