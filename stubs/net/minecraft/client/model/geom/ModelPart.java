// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * A baked model node: boxes in pixel units (16 per block) placed at a pivot with a rotation,
 * plus named children that inherit its transform. Each box draws 6 quads (24 vertices).
 */
public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Moves the pose to this part's pivot (pixels to blocks) and turns it by Z, then Y, then X. */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay) {
        render(pose, buffer, light, overlay, -1);
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) return;
        pose.pushPose();
        translateAndRotate(pose);
        for (Cube cube : cubes) cube.render(pose.last(), buffer, light, overlay, color);
        for (ModelPart child : children.values()) child.render(pose, buffer, light, overlay, color);
        pose.popPose();
    }

    /** An axis-aligned box between two corners, in pixels relative to its part's pivot. */
    public static final class Cube {
        // Each face: its normal, then its four corners as indexes into the 8 box corners (bit 0 = max X, bit 1 = max Y, bit 2 = max Z).
        private static final int[][] FACES = {
                {0, -1, 0, 0, 1, 5, 4}, {0, 1, 0, 2, 6, 7, 3}, {0, 0, -1, 0, 2, 3, 1},
                {0, 0, 1, 4, 5, 7, 6}, {-1, 0, 0, 0, 4, 6, 2}, {1, 0, 0, 1, 3, 7, 5}};
        private final float minX, minY, minZ, maxX, maxY, maxZ;
        private final float u0, v0, u1, v1;

        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, float u0, float v0, float u1, float v1) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
            this.u0 = u0;
            this.v0 = v0;
            this.u1 = u1;
            this.v1 = v1;
        }

        void render(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            Matrix4f m = pose.pose();
            float[][] uv = {{u0, v1}, {u1, v1}, {u1, v0}, {u0, v0}};
            for (int[] face : FACES) {
                for (int i = 0; i < 4; i++) {
                    int c = face[3 + i];
                    float px = ((c & 1) != 0 ? maxX : minX) / 16.0F;
                    float py = ((c & 2) != 0 ? maxY : minY) / 16.0F;
                    float pz = ((c & 4) != 0 ? maxZ : minZ) / 16.0F;
                    buffer.addVertex(m, px, py, pz).setColor(color).setUv(uv[i][0], uv[i][1]).setOverlay(overlay)
                            .setLight(light).setNormal(pose, face[0], face[1], face[2]);
                }
            }
        }
    }
}
