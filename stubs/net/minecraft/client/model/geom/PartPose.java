// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.client.model.geom;

/** Where a part's pivot sits inside its parent, in pixels. */
public final class PartPose {
    public static final PartPose ZERO = offset(0.0F, 0.0F, 0.0F);
    public final float x, y, z;

    private PartPose(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static PartPose offset(float x, float y, float z) {
        return new PartPose(x, y, z);
    }
}
