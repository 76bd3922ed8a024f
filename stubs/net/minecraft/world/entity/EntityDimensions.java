// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

/** Width and height of an entity's box; the box stands on the position, centred in x and z. */
public record EntityDimensions(float width, float height) {
    public AABB makeBoundingBox(double x, double y, double z) {
        double half = this.width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + this.height, z + half);
    }
}
