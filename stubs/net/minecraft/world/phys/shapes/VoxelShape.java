// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A block shape: here either empty or a single box (block-local until moved). */
public final class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }

    public boolean isEmpty() { return box == null; }

    public AABB bounds() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape.");
        return box;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return box == null ? this : new VoxelShape(box.move(dx, dy, dz));
    }
}
