/*
 * Draws the heart entity on the client as a small spinning, coloured cube with a fading ribbon
 * trail behind it, all textured with one plain white image. render scales and fades both parts by
 * the entity's visual alpha. The trail is drawn before the cube's rotation is applied, so it
 * follows the motion direction rather than the spin. cubeFace and drawTrailSegment each emit
 * four-vertex quads through the shared vertex helper or inline vertex calls, all at full
 * brightness.
 */
package com.example.magicalcharacters.client;

import com.example.magicalcharacters.entity.HeartEjectorHeartEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class HeartEjectorHeartRenderer extends EntityRenderer<HeartEjectorHeartEntity> {
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(
            "magicalcharacters",
            "textures/misc/solid_white.png");

    public HeartEjectorHeartRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero shadow radius means no ground shadow is drawn under the heart.
        this.shadowRadius = 0.0F;
    }

    /**
     * The bounding box is widened by 3.2 blocks for the frustum test. Without this, the trail, up
     * to 2.65 long, could be culled while still on screen once the small entity box left the view.
     */
    @Override
    public boolean shouldRender(HeartEjectorHeartEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        return entity.shouldRender(camX, camY, camZ)
                && frustum.isVisible(entity.getBoundingBox().inflate(3.2D));
    }

    @Override
    public void render(HeartEjectorHeartEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Below this alpha the heart is treated as invisible, so nothing is pushed onto the pose
        // stack and nothing is drawn.
        float alpha = entity.getVisualAlpha(partialTick);
        if (alpha <= 0.005F) return;

        pose.pushPose();
        // Moves the origin to the middle of the entity's height, so the trail and the spinning
        // cube are centred on the box.
        pose.translate(0.0D, entity.getBbHeight() * 0.5D, 0.0D);

        renderTrail(entity, partialTick, alpha, pose, buffers);

        // Each axis turns at its own rate from one shared time value: at time 10 the spin is 1.05,
        // giving rotations of about 0.82, 1.05 and 0.45 radians.
        float time = (entity.getVisualAge() + partialTick);
        float spin = time * 0.105F;
        pose.mulPose(new Quaternionf().rotationXYZ(spin * 0.78F, spin, spin * 0.43F));

        // reveal runs from 0.12 at alpha 0 to 1.0 at alpha 1. The unit cube therefore ends at 0.5
        // blocks across when fully visible, or about 0.28 at alpha 0.5.
        float reveal = 0.12F + 0.88F * alpha;
        pose.scale(0.5F * reveal, 0.5F * reveal, 0.5F * reveal);

        Matrix4f matrix = pose.last().pose();
        VertexConsumer cube = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));

        // The cube stays fully opaque under the cutout render type; only its size follows alpha.
        int alphaByte = 255;
        // Each call has exactly one collapsed axis, which picks the branch in cubeFace. These six
        // calls cover the faces at z+, x+, x-, z-, y+ and y-, each with its own very dark RGB
        // value.
        cubeFace(cube, matrix, -0.5F, -0.5F,  0.5F,  0.5F,  0.5F,  0.5F,  5,   5,   6,   alphaByte);
        cubeFace(cube, matrix,  0.5F, -0.5F,  0.5F,  0.5F,  0.5F, -0.5F, 10,   8,   9,   alphaByte);
        cubeFace(cube, matrix, -0.5F, -0.5F, -0.5F, -0.5F,  0.5F,  0.5F,  8,   7,   8,   alphaByte);
        cubeFace(cube, matrix, -0.5F, -0.5F, -0.5F,  0.5F,  0.5F, -0.5F, 12,   7,   9,   alphaByte);
        cubeFace(cube, matrix, -0.5F,  0.5F, -0.5F,  0.5F,  0.5F,  0.5F, 28,   9,   12,  alphaByte);
        cubeFace(cube, matrix, -0.5F, -0.5F,  0.5F,  0.5F, -0.5F, -0.5F,  3,   3,   4,   alphaByte);

        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, packedLight);
    }

    /**
     * Motion is taken from the change since the previous tick, falling back to the velocity when
     * the entity did not move, and nothing is drawn if both are near zero.
     */
    private static void renderTrail(HeartEjectorHeartEntity entity, float partialTick, float alpha, PoseStack pose, MultiBufferSource buffers) {
        Vec3 motion = new Vec3(entity.getX() - entity.xo, entity.getY() - entity.yo, entity.getZ() - entity.zo);
        if (motion.lengthSqr() < 1.0E-8D) {
            motion = entity.getDeltaMovement();
        }
        if (motion.lengthSqr() < 1.0E-8D) return;
        Vec3 direction = motion.normalize();

        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        Vec3 toCamera = new Vec3(camera.x - entity.getX(), camera.y - entity.getY(), camera.z - entity.getZ());
        // Crossing the motion with the line to the camera gives a width vector that turns the flat
        // ribbon to face the viewer. The world up axis and then the x axis are used when the two
        // are nearly parallel.
        Vec3 side = direction.cross(toCamera);
        if (side.lengthSqr() < 1.0E-6D) side = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.lengthSqr() < 1.0E-6D) side = direction.cross(new Vec3(1.0D, 0.0D, 0.0D));
        if (side.lengthSqr() < 1.0E-6D) return;
        side = side.normalize();

        // At alpha 1 the trail reaches 2.65 behind the centre, with the middle at 1.378 and the
        // head at 0.159. The two segments fade from alpha 0 at the tail to 125 and then 220 near
        // the head, all shortening and dimming together as alpha falls.
        double length = 2.65D * alpha;
        Vec3 tail = direction.scale(-length);
        Vec3 middle = direction.scale(-length * 0.52D);
        Vec3 head = direction.scale(-length * 0.06D);

        float halfWidth = 0.250F;
        VertexConsumer ribbon = buffers.getBuffer(RenderType.entityTranslucentEmissive(WHITE));
        Matrix4f matrix = pose.last().pose();
        drawTrailSegment(ribbon, matrix, tail, middle, side, halfWidth, 0, Math.round(125.0F * alpha), 42, 43, 43, 61, 29, 30);
        drawTrailSegment(ribbon, matrix, middle, head, side, halfWidth, Math.round(125.0F * alpha), Math.round(220.0F * alpha), 61, 29, 30, 104, 24, 29);
    }

    /**
     * Emits one quad from `from` to `to`, widened by halfWidth on each side along `side`. Colour
     * and alpha are set per end, so the renderer blends them along the segment.
     */
    private static void drawTrailSegment(VertexConsumer vc, Matrix4f matrix, Vec3 from, Vec3 to, Vec3 side, float halfWidth,
                                         int alphaFrom, int alphaTo,
                                         int r0, int g0, int b0,
                                         int r1, int g1, int b1) {
        float sx = (float) (side.x * halfWidth);
        float sy = (float) (side.y * halfWidth);
        float sz = (float) (side.z * halfWidth);
        float fx = (float) from.x; float fy = (float) from.y; float fz = (float) from.z;
        float tx = (float) to.x; float ty = (float) to.y; float tz = (float) to.z;

        vc.addVertex(matrix, fx - sx, fy - sy, fz - sz)
                .setColor(r0, g0, b0, alphaFrom)
                .setUv(0.0F, 0.0F)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(matrix, fx + sx, fy + sy, fz + sz)
                .setColor(r0, g0, b0, alphaFrom)
                .setUv(0.0F, 1.0F)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(matrix, tx + sx, ty + sy, tz + sz)
                .setColor(r1, g1, b1, alphaTo)
                .setUv(1.0F, 1.0F)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(matrix, tx - sx, ty - sy, tz - sz)
                .setColor(r1, g1, b1, alphaTo)
                .setUv(1.0F, 0.0F)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    /**
     * Sorts each pair of coordinates into min and max first, so callers may give corners in either
     * order. The first collapsed axis found, checked Y then X, selects the plane. Otherwise the
     * quad is laid in the XY plane at minZ.
     */
    private static void cubeFace(VertexConsumer vc, Matrix4f matrix,
                                 float x0, float y0, float z0,
                                 float x1, float y1, float z1,
                                 int r, int g, int b, int a) {
        float minX = Math.min(x0, x1);
        float maxX = Math.max(x0, x1);
        float minY = Math.min(y0, y1);
        float maxY = Math.max(y0, y1);
        float minZ = Math.min(z0, z1);
        float maxZ = Math.max(z0, z1);

        if (minY == maxY) {
            vertex(vc, matrix, minX, minY, minZ, r, g, b, a, 0.0F, 1.0F);
            vertex(vc, matrix, maxX, minY, minZ, r, g, b, a, 1.0F, 1.0F);
            vertex(vc, matrix, maxX, minY, maxZ, r, g, b, a, 1.0F, 0.0F);
            vertex(vc, matrix, minX, minY, maxZ, r, g, b, a, 0.0F, 0.0F);
            return;
        }

        if (minX == maxX) {
            vertex(vc, matrix, minX, minY, minZ, r, g, b, a, 0.0F, 1.0F);
            vertex(vc, matrix, minX, minY, maxZ, r, g, b, a, 1.0F, 1.0F);
            vertex(vc, matrix, minX, maxY, maxZ, r, g, b, a, 1.0F, 0.0F);
            vertex(vc, matrix, minX, maxY, minZ, r, g, b, a, 0.0F, 0.0F);
            return;
        }

        vertex(vc, matrix, minX, minY, minZ, r, g, b, a, 0.0F, 1.0F);
        vertex(vc, matrix, maxX, minY, minZ, r, g, b, a, 1.0F, 1.0F);
        vertex(vc, matrix, maxX, maxY, minZ, r, g, b, a, 1.0F, 0.0F);
        vertex(vc, matrix, minX, maxY, minZ, r, g, b, a, 0.0F, 0.0F);
    }

    /**
     * All cube vertices share full brightness and a fixed up normal, so world lighting and face
     * direction do not darken the cube.
     */
    private static void vertex(VertexConsumer vc, Matrix4f matrix, float x, float y, float z, int r, int g, int b, int a, float u, float v) {
        vc.addVertex(matrix, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    /**
     * Returns the same white texture the render types use, for any other code that asks this
     * renderer for its texture.
     */
    @Override
    public ResourceLocation getTextureLocation(HeartEjectorHeartEntity entity) {
        return WHITE;
    }
}
