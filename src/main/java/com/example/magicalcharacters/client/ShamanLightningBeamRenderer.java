package com.example.magicalcharacters.client;

import com.example.magicalcharacters.entity.ShamanLightningBeamEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the beam as a jagged, camera-facing lightning ribbon between its two ends: a halo whose
 * width and strength follow the emission, around a thin white core. The shape is rebuilt from the
 * seed each tick, so it flickers.
 */
public final class ShamanLightningBeamRenderer extends EntityRenderer<ShamanLightningBeamEntity> {
    /**
     * Halo colour by style: 0 chain, 1 secondary hop, 2 shackles link, 3 ground bolt.
     */
    private static final int[] COLOURS = {0x80E0FF, 0x60A0FF, 0xB060FF, 0xA0FFD0};
    private static final int SEGMENTS = 8;

    public ShamanLightningBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    /**
     * The 0.05 box says nothing about where the ends are, and a beam lives only a few ticks, so it
     * is never culled.
     */
    @Override
    public boolean shouldRender(ShamanLightningBeamEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void render(ShamanLightningBeamEntity beam, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        Entity end = beam.level().getEntity(beam.getEndId());
        if (end == null) return;
        Entity start = beam.level().getEntity(beam.getStartId());
        // The pose stands at the beam's interpolated position, so every point is made relative to it.
        Vec3 origin = beam.getPosition(partialTick);
        Vec3 to = end.getPosition(partialTick).add(0.0D, end.getBbHeight() * 0.5D, 0.0D).subtract(origin);
        Vec3 from;
        if (start != null) {
            from = start.getPosition(partialTick).add(0.0D, start.getBbHeight() * 0.5D, 0.0D).subtract(origin);
        } else {
            // A ground bolt rises from the ground 1 to 2 blocks beside its target. The index spreads
            // a burst of six around it; the seed turns each one, and stays fixed for its life.
            Random spot = new Random(beam.getSeed());
            double angle = beam.getIndex() * Math.PI / 3.0D + spot.nextDouble();
            double reach = 1.0D + spot.nextDouble();
            from = end.getPosition(partialTick).subtract(origin).add(Math.cos(angle) * reach, 0.0D, Math.sin(angle) * reach);
        }
        // Inner joints are pushed up to 0.2 blocks off the straight line; the ends stay on their
        // targets.
        Random random = new Random(beam.getSeed() * 31L + beam.getId() * 7L + beam.tickCount);
        Vec3[] points = new Vec3[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            double jitter = i == 0 || i == SEGMENTS ? 0.0D : 0.4D;
            points[i] = from.add(to.subtract(from).scale(i / (double) SEGMENTS)).add(
                    (random.nextDouble() - 0.5D) * jitter, (random.nextDouble() - 0.5D) * jitter, (random.nextDouble() - 0.5D) * jitter);
        }
        Vec3 eye = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().subtract(origin);
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(ShamanWardRenderer.WHITE));
        Matrix4f m = pose.last().pose();
        int colour = COLOURS[Math.floorMod(beam.getStyle(), COLOURS.length)];
        float emission = Math.max(0.0F, Math.min(1.0F, beam.getEmission()));
        for (int i = 0; i < SEGMENTS; i++) {
            ribbon(vc, m, points[i], points[i + 1], eye, 0.05F + 0.25F * emission, colour, (int) (40.0F + 160.0F * emission));
            ribbon(vc, m, points[i], points[i + 1], eye, 0.03F, 0xFFFFFF, 255);
        }
        super.render(beam, yaw, partialTick, pose, buffers, light);
    }

    /**
     * One quad from a to b reaching halfWidth to each side across the view line, so it faces the
     * camera. Nothing is drawn when the segment points straight at the camera.
     */
    private static void ribbon(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 eye, float halfWidth, int rgb, int alpha) {
        Vec3 side = b.subtract(a).cross(eye.subtract(a));
        if (side.lengthSqr() < 1.0E-8D) return;
        side = side.normalize().scale(halfWidth);
        vertex(vc, m, a.subtract(side), rgb, alpha);
        vertex(vc, m, a.add(side), rgb, alpha);
        vertex(vc, m, b.add(side), rgb, alpha);
        vertex(vc, m, b.subtract(side), rgb, alpha);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Vec3 p, int rgb, int alpha) {
        vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, alpha)
                .setUv(0.5F, 0.5F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(0.0F, 1.0F, 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(ShamanLightningBeamEntity entity) {
        return ShamanWardRenderer.WHITE;
    }
}
