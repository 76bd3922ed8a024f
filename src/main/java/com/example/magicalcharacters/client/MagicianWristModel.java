/*
 * Draws up to three small textured square orbs spaced evenly on a circle around a wrist, for
 * first-person, third-person and at-hand poses. Each public entry point sets up the pose: some
 * combination of arm transform, wrist drop, configured offset and a left-arm mirror. It then hands
 * off to a chain of drawOrbit overloads that fill in the default scale and radius. Orbs sit at
 * phase plus whole thirds of a turn, so advancing phase spins them, and each one is a single
 * emissive translucent quad textured by its sphere type. Only the first-person-after-hand path
 * changes global depth state and flushes the buffer itself.
 */
package com.example.magicalcharacters.client;

import com.example.magicalcharacters.character.SphereType;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class MagicianWristModel {
    /**
     * PIXEL is a sixteenth of a unit, so WRIST_Y is 10/16 = 0.625 down the arm's local Y. ORB_SIZE
     * is the quad's half-width, so a full orb is 0.2625 wide, the same as the orbit radius.
     */
    private static final float PIXEL = 1.0f / 16.0f;
    private static final float ORBIT_RADIUS = 0.2625f;
    private static final float ORB_SIZE = 0.13125f;
    private static final float WRIST_Y = PIXEL * 10.0f;

    /**
     * Texture locations are built once, when the class loads.
     */
    private static final ResourceLocation QUAS = tex("magician_quas.png");
    private static final ResourceLocation WEX = tex("magician_wex.png");
    private static final ResourceLocation EXORT = tex("magician_exort.png");

    private MagicianWristModel() {
    }

    public static void renderFirstPersonAfterHand(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                                  List<SphereType> spheres, float phase, boolean rightArm, ModelPart arm) {
        if (spheres.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // Depth test and depth writes are turned off so the orbs draw over the hand. The queued
        // orbs are flushed while they are off; both must then be restored before the pose is
        // popped, or later rendering keeps the altered state.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        // Order matters: arm transform first, then the wrist drop along the arm's own axis, then
        // the configured offset, and the mirror last. The offset is therefore not mirrored, but
        // the orbit positions and quads drawn after it are.
        arm.translateAndRotate(poseStack);
        poseStack.translate(0.0f, WRIST_Y, 0.0f);
        poseStack.translate((float) WristOffsetConfig.x(), (float) WristOffsetConfig.y(), (float) WristOffsetConfig.z());
        if (!rightArm) {
            poseStack.scale(-1.0f, 1.0f, 1.0f);
        }
        drawOrbit(poseStack, bufferSource, packedLight, spheres, phase);
        // The flush only happens when the source is a BufferSource; any other source leaves the
        // orbs queued, to be drawn after depth state is restored.
        if (bufferSource instanceof MultiBufferSource.BufferSource buffers) buffers.endBatch();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        poseStack.popPose();
    }

    /**
     * Unlike the first-person path, this one applies no configured offset and leaves depth state
     * alone, so the orbs are depth-tested with the rest of the scene.
     */
    public static void renderThirdPerson(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                         List<SphereType> spheres, float phase, ModelPart arm, boolean rightArm) {
        if (spheres.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        arm.translateAndRotate(poseStack);
        poseStack.translate(0.0f, WRIST_Y, 0.0f);
        if (!rightArm) {
            poseStack.scale(-1.0f, 1.0f, 1.0f);
        }
        drawOrbit(poseStack, bufferSource, packedLight, spheres, phase);
        poseStack.popPose();
    }

    /**
     * There is no arm transform and no mirroring here; the incoming pose is taken as the hand.
     * Scale 0.2 shrinks each quad to a half-width of 0.02625, and ORB_SIZE (0.13125) is passed as
     * the radius, so the orbit is half the default width.
     */
    public static void renderVivecraftAtHand(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                             List<SphereType> spheres, float phase) {
        if (spheres.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate((float) WristOffsetConfig.x(), (float) WristOffsetConfig.y(), (float) WristOffsetConfig.z());
        drawOrbit(poseStack, bufferSource, packedLight, spheres, phase, 0.2f, ORB_SIZE);
        poseStack.popPose();
    }

    /**
     * The incoming pose is taken as already at the hand, so only the configured offset and the
     * left-arm mirror are added.
     */
    public static void renderFirstPersonFromEvent(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                                  List<SphereType> spheres, float phase, boolean rightArm) {
        if (spheres.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate((float) WristOffsetConfig.x(), (float) WristOffsetConfig.y(), (float) WristOffsetConfig.z());
        if (!rightArm) {
            poseStack.scale(-1.0f, 1.0f, 1.0f);
        }
        drawOrbit(poseStack, bufferSource, packedLight, spheres, phase);
        poseStack.popPose();
    }

    /**
     * Defaults the orb scale to 1.
     */
    private static void drawOrbit(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                  List<SphereType> spheres, float phase) {
        drawOrbit(poseStack, bufferSource, packedLight, spheres, phase, 1.0f);
    }

    /**
     * Defaults the radius to ORBIT_RADIUS.
     */
    private static void drawOrbit(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                  List<SphereType> spheres, float phase, float scale) {
        drawOrbit(poseStack, bufferSource, packedLight, spheres, phase, scale, ORBIT_RADIUS);
    }

    private static void drawOrbit(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                  List<SphereType> spheres, float phase, float scale, float radius) {
        // At most three entries are drawn; any beyond the third are ignored. With phase 0 and
        // radius 0.2625, i=1 sits at 120°: x = -0.13125, y ≈ 0.2273.
        for (int i = 0; i < spheres.size() && i < 3; i++) {
            double angle = phase + Math.PI * 2.0 * i / 3.0;
            float x = (float) Math.cos(angle) * radius;
            float y = (float) Math.sin(angle) * radius;
            poseStack.pushPose();
            // The translate comes before the scale, so the scale shrinks each quad but not its
            // distance from the centre. The small negative z nudges the orbs off the arm plane.
            poseStack.translate(x, y, -0.015f);
            poseStack.scale(scale, scale, scale);
            drawOrb(poseStack, bufferSource, textureFor(spheres.get(i)), packedLight);
            poseStack.popPose();
        }
    }

    /**
     * A switch expression over an enum must be exhaustive, so adding a SphereType constant will
     * not compile until it gets a case here.
     */
    private static ResourceLocation textureFor(SphereType type) {
        return switch (type) {
            case QUAS -> QUAS;
            case WEX -> WEX;
            case EXORT -> EXORT;
        };
    }

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/particle/" + name);
    }

    private static void drawOrb(PoseStack poseStack, MultiBufferSource bufferSource, ResourceLocation texture, int packedLight) {
        // Each orb asks for the buffer of its own texture's render type, so orbs with different
        // textures land in different buffers.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucentEmissive(texture));
        Matrix4f matrix = poseStack.last().pose();
        float h = ORB_SIZE;
        // The corners go counter-clockwise from bottom-left. v is 1 at -h and 0 at +h, so the
        // image's top row lands at +y and the texture appears upright.
        vertex(consumer, matrix, -h, -h, 0.0f, 0.0f, 1.0f, packedLight);
        vertex(consumer, matrix, h, -h, 0.0f, 1.0f, 1.0f, packedLight);
        vertex(consumer, matrix, h, h, 0.0f, 1.0f, 0.0f, packedLight);
        vertex(consumer, matrix, -h, h, 0.0f, 0.0f, 0.0f, packedLight);
    }

    /**
     * Each vertex gets opaque white colour, no overlay, the caller's light and a fixed +z normal.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float u, float v, int packedLight) {
        consumer.addVertex(matrix, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(0.0f, 0.0f, 1.0f);
    }
}
