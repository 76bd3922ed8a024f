// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** The viewpoint of a frame: at the entity's interpolated eye, facing its view direction. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();

    /** Stand-in: places the camera; third person backs it 4 blocks away from the view direction. */
    public void setup(Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.xRot = entity.getViewXRot(partialTick);
        this.yRot = entity.getViewYRot(partialTick);
        if (mirrored) {
            this.xRot = -xRot;
            this.yRot += 180.0F;
        }
        // Facing -Z in view space maps to the look direction: yaw 0 looks along +Z.
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
        Vec3 eye = entity.getEyePosition(partialTick);
        if (detached) {
            org.joml.Vector3f back = rotation.transform(new org.joml.Vector3f(0.0F, 0.0F, 4.0F));
            eye = eye.add(back.x, back.y, back.z);
        }
        this.position = eye;
    }

    public Vec3 getPosition() { return position; }

    public Quaternionf rotation() { return rotation; }
}
