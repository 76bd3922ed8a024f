// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.level.levelgen.structure;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart();

    private StructureStart() {
    }

    public boolean isValid() {
        return this != INVALID_START;
    }
}
