package com.example.magicalcharacters.client;

import com.example.magicalcharacters.entity.ShamanWardEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Draws the ward as a totem of vertex-coloured boxes on the white texture: a dark post and a snake
 * head that turns to the synced aim and lunges while it spits.
 */
public final class ShamanWardRenderer extends EntityRenderer<ShamanWardEntity> {
    static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/misc/solid_white.png");
    /**
     * Corner c of a box takes its x from bit 0, y from bit 1 and z from bit 2. Each row is one
     * face, wound counter-clockwise as seen from outside.
     */
    private static final int[][] FACES = {{0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}, {0, 4, 6, 2}, {1, 3, 7, 5}};

    public ShamanWardRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.4F;
    }

    @Override
    public void render(ShamanWardEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        // Aim yaw 0 faces +Z and -90 faces +X, so turning by -yaw points the head's +Z front at
        // the target.
        pose.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-entity.getAimYaw())));
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        Matrix4f m = pose.last().pose();
        box(vc, m, -0.3F, 0.0F, -0.3F, 0.3F, 2.2F, 0.3F, 0xFF2A2420, light);
        // The attack counts 8 ticks down to 0 and the spit leaves at 3, so the head lunges
        // furthest at 4, just before the launch. The idle phase keeps wards from bobbing in step.
        float lunge = Mth.sin(entity.getAttackAnimationTicks() / 8.0F * (float) Math.PI) * 0.3F;
        float y = 2.2F + Mth.sin((entity.tickCount + partialTick) * 0.1F + entity.getIdlePhase()) * 0.05F;
        box(vc, m, -0.4F, y, -0.4F + lunge, 0.4F, y + 0.7F, 0.5F + lunge, 0xFF2E7A32, light);
        // Two glowing eyes on the front face.
        box(vc, m, -0.25F, y + 0.4F, 0.5F + lunge, -0.1F, y + 0.5F, 0.55F + lunge, 0xFFE0FF40, LightTexture.FULL_BRIGHT);
        box(vc, m, 0.1F, y + 0.4F, 0.5F + lunge, 0.25F, y + 0.5F, 0.55F + lunge, 0xFFE0FF40, LightTexture.FULL_BRIGHT);
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    /**
     * The six faces of the box between two corners in one ARGB colour; shared with
     * ShamanSpitRenderer.
     */
    static void box(VertexConsumer vc, Matrix4f m, float x0, float y0, float z0, float x1, float y1, float z1, int argb, int light) {
        float[] xs = {x0, x1};
        float[] ys = {y0, y1};
        float[] zs = {z0, z1};
        for (int[] face : FACES) {
            for (int c : face) {
                vc.addVertex(m, xs[c & 1], ys[c >> 1 & 1], zs[c >> 2]).setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24)
                        .setUv(0.5F, 0.5F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
            }
        }
    }

    @Override
    public ResourceLocation getTextureLocation(ShamanWardEntity entity) {
        return WHITE;
    }
}
