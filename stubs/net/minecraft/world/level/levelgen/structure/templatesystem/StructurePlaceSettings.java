// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** How a template is placed; the stand-in places blocks only, without rotation or mirroring. */
public class StructurePlaceSettings {
    /** Templates' entities are never placed by the stand-in, so the choice changes nothing. */
    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) {
        return this;
    }
}
