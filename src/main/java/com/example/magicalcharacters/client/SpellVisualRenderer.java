/*
 * Draws the client-side look of a SpellVisualEntity according to its integer mode. render switches
 * on getMode, and each branch builds quads in the entity's local space through small shared
 * helpers, or draws an item model for the meteor. Sunstrikes are drawn twice: once in the normal
 * entity pass, and again by the static renderSunstrikesAfterWeather handler at the AFTER_LEVEL
 * stage, which walks the level's entities and places each sunstrike relative to the camera itself.
 * Animation values come from the entity's age or tickCount, its scale and its visual alpha.
 */
package com.example.magicalcharacters.client;

import com.example.magicalcharacters.entity.SpellVisualEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;

public class SpellVisualRenderer extends EntityRenderer<SpellVisualEntity> {
    /**
     * Particle textures are built by tex, so they all sit under textures/particle in the
     * magicalcharacters namespace.
     */
    private static final ResourceLocation SUN = tex("sunstrike.png");
    private static final ResourceLocation BLAST = tex("blast.png");
    private static final ResourceLocation SHARD = tex("blast_shard.png");
    private static final ResourceLocation METEOR = tex("meteor.png");
    private static final ResourceLocation EMP = tex("emp_particle.png");
    /**
     * The two reality textures are built by hand because their folder differs from the one tex
     * adds.
     */
    private static final ResourceLocation REALITY_FIELD = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/reality/z.png");
    private static final ResourceLocation REALITY_HOLE = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/reality/c.png");

    private final RealityScalerPlaneModel realityFieldModel;
    private final RealityScalerPlaneModel realityHoleModel;

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/particle/" + name);
    }

    public SpellVisualRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A shadow radius of zero means the base renderer draws no ground shadow under any of
        // these visuals.
        this.shadowRadius = 0.0F;
        this.realityFieldModel = new RealityScalerPlaneModel(RealityScalerPlaneModel.createLayer().bakeRoot());
        this.realityHoleModel = new RealityScalerPlaneModel(RealityScalerPlaneModel.createLayer().bakeRoot());
    }

    @Override
    public void render(SpellVisualEntity e, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Several branches rotate, translate or scale the pose; this push and the pop below keep
        // those transforms out of super.render and out of the caller's stack.
        pose.pushPose();

        // Each mode picks a visual. Any other value draws nothing but still reaches
        // super.render. The sunstrike ignores world light.
        switch (e.getMode()) {
            case SpellVisualEntity.SUNSTRIKE ->
                    renderSunstrike(e, pose, buffers, LightTexture.FULL_BRIGHT);
            case SpellVisualEntity.BLAST ->
                    renderBlast(e, pose, buffers, light, false);
            case SpellVisualEntity.BLAST_SHARD ->
                    renderBlast(e, pose, buffers, light, true);
            case SpellVisualEntity.TORNADO ->
                    renderTornado(e, pose, buffers, light);
            case SpellVisualEntity.METEOR ->
                    renderMeteor(e, pose, buffers, light, partialTick);
            case SpellVisualEntity.EMP ->
                    renderEmp(e, pose, buffers, light);
            case SpellVisualEntity.REALITY_FIELD ->
                    renderRealityField(e, pose, buffers);
            case SpellVisualEntity.REALITY_HOLE ->
                    renderRealityHole(e, pose, buffers, partialTick);
            case SpellVisualEntity.EMP_LIGHTNING ->
                    renderEmpLightning(e, pose, buffers, light);
        }

        pose.popPose();
        super.render(e, entityYaw, partialTick, pose, buffers, light);
    }
    private static void renderSunstrike(SpellVisualEntity e,
                                        PoseStack pose,
                                        MultiBufferSource buffers,
                                        int light) {
        float age = e.getAge();
        // Width ramps from 0 to 1 over the first 16 ticks, then shrinks back to 0 over the next 4.
        // For example, age 8 gives 0.5, age 18 gives 1 - 2/4 = 0.5, and age 20 or more gives 0.
        float widthProgress = Math.min(1.0F, age / 16.0F);
        if (age > 16.0F) {
            widthProgress = Math.max(0.0F, 1.0F - ((age - 16.0F) / 4.0F));
        }

        // Half width runs from 0.08 at zero progress to 1.35 at full progress, times scale; at
        // progress 0.5 and scale 1 it is 0.08 + 0.635 = 0.715.
        float half = (0.08F + 1.27F * widthProgress) * e.getScale();
        // The beam reaches 4 blocks above the build limit measured from the entity's Y, but is
        // never shorter than 8 before scaling. With a limit of 320 and Y 64 it is 260 tall.
        float top = Math.max(8.0F, (float) (e.level().getMaxBuildHeight() - e.getY() + 4.0D)) * e.getScale();

        Matrix4f m = pose.last().pose();

        // Cutout pass first, flushed before the emissive pass draws the same quads
        RenderType depthType = RenderType.entityCutoutNoCull(SUN);
        VertexConsumer depth = buffers.getBuffer(depthType);

        // Angles 0, 45, 90 and 135 degrees give four vertical planes crossing on the Y axis;
        // no-cull rendering shows both faces, so the beam looks solid from any side.
        for (int i = 0; i < 4; i++) {
            float angle = (float) (Math.PI * i / 4.0D);
            verticalSunstrikeQuad(depth, m, half, 0.02F, top, angle, 0.0F, 1.0F, 255);
        }

        // Only a BufferSource can be flushed here; with any other MultiBufferSource the cutout
        // quads stay queued until that source flushes them.
        if (buffers instanceof MultiBufferSource.BufferSource source) {
            source.endBatch(depthType);
        }

        // The emissive pass reuses the same matrix and geometry, so it lands exactly on the cutout
        // quads.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(SUN));

        for (int i = 0; i < 4; i++) {
            float angle = (float) (Math.PI * i / 4.0D);
            verticalSunstrikeQuad(vc, m, half, 0.02F, top, angle, 0.0F, 1.0F, 255);
        }
    }

    /**
     * Draws every SUNSTRIKE visual again, but only at the AFTER_LEVEL stage. It returns early when
     * there is no level or no pose stack.
     */
    public static void renderSunstrikesAfterWeather(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null) {
            return;
        }

        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();

        if (pose == null) {
            return;
        }

        // The game's shared main buffer source is used, so quads queued here would otherwise wait
        // for the game's own flush.
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        RenderType renderType = RenderType.entityTranslucentEmissive(SUN);

        // Tracks whether any sunstrike was queued, so the emissive batch is flushed only when
        // there is something in it.
        boolean any = false;

        // The event's model-view matrix is multiplied onto the global RenderSystem stack and
        // applied, because the pose stack here only carries camera-relative offsets. The finally
        // block pops and reapplies it, so the global state is restored even if drawing throws.
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.mul(event.getModelViewMatrix());
        RenderSystem.applyModelViewMatrix();

        try {
            for (Entity entity : minecraft.level.entitiesForRendering()) {
                if (!(entity instanceof SpellVisualEntity visual)) {
                    continue;
                }

                // Removed entities and every mode other than SUNSTRIKE are skipped, so only sunstrikes are
                // drawn in this pass.
                if (visual.isRemoved() || visual.getMode() != SpellVisualEntity.SUNSTRIKE) {
                    continue;
                }

                // This pose lacks the per-entity offset the entity dispatcher normally adds, so
                // each sunstrike is moved by its position minus the camera position.
                pose.pushPose();
                pose.translate(
                        visual.getX() - camera.x,
                        visual.getY() - camera.y,
                        visual.getZ() - camera.z
                );

                // Because buffers is a BufferSource, each call flushes its own cutout pass right
                // away, while the emissive quads pile up for the single flush below.
                renderSunstrike(visual, pose, buffers, LightTexture.FULL_BRIGHT);

                pose.popPose();
                any = true;
            }

            if (any) {
                buffers.endBatch(renderType);
            }
        } finally {
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
        }
    }


    /**
     * Emits one vertical quad through the origin, stretched ±half along the direction (cos angle,
     * sin angle) and spanning lower to upper in Y. With angle 0 and half 1 it runs from x -1 to 1
     * at z 0. Every vertex uses FULL_BRIGHT light and an up normal.
     */
    private static void verticalSunstrikeQuad(VertexConsumer vc,
                                              Matrix4f m,
                                              float half,
                                              float lower,
                                              float upper,
                                              float angle,
                                              float vBottom,
                                              float vTop,
                                              int alpha) {
        float dx = (float) Math.cos(angle) * half;
        float dz = (float) Math.sin(angle) * half;

        vc.addVertex(m, -dx, lower, -dz).setColor(255, 255, 255, alpha).setUv(0.0F, vBottom).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m,  dx, lower,  dz).setColor(255, 255, 255, alpha).setUv(1.0F, vBottom).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m,  dx, upper,  dz).setColor(255, 255, 255, alpha).setUv(1.0F, vTop).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m, -dx, upper, -dz).setColor(255, 255, 255, alpha).setUv(0.0F, vTop).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(0.0F, 1.0F, 0.0F);
    }

    private void renderBlast(SpellVisualEntity e, PoseStack pose, MultiBufferSource buffers, int light, boolean shard) {

        float age = e.getAge();
        // The non-shard branch is the only one that reads progress; the shard branch works
        // straight from age.
        float progress = e.getAnimation01(shard ? 20 : 18);

        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(shard ? SHARD : BLAST));
        float y = shard ? 0.20F : 0.07F;

        if (shard) {
            // Shard size reaches full at age 10. Alpha stays at 255 through age 12, then fades to
            // 0 by age 20; at age 16 it is 255 × (1 − 4/8) = 127.5 before visual alpha is applied.
            float sizeProgress = Math.min(1.0F, age / 10.0F);
            float alpha = age <= 12.0F ? 255.0F : 255.0F * (1.0F - Math.min(1.0F, (age - 12.0F) / 8.0F));
            // Lerp is not clamped, but sizeProgress already is, so the half-size stays between
            // 0.072 and 6.6 (2.75 × 2.4).
            float s = lerp(0.03F, 2.75F, sizeProgress);
            float half = s * 2.4F;
            alpha *= e.getVisualAlpha();
            quadHorizontal(vc, pose.last().pose(), -half, -half, half, half, y, light, (int) alpha);
        } else {
            // Turning by the negated yaw points the strip's +Z length along the entity's facing,
            // so the blast starts at the entity and stretches forward.
            pose.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-e.getYRot())));
            // Length grows from 2.4 at progress 0 to 21 at progress 1. Half-width grows from 2.16
            // to 2.7, so the strip is twice that wide.
            float length = 3.0F * (0.8F + 6.2F * progress);
            float width = 3.0F * (0.72F + 0.18F * progress);
            quadHorizontal(vc, pose.last().pose(), -width, 0.0F, width, length, y, light, (int) (255.0F * e.getVisualAlpha()));
        }
    }

    private void renderEmp(SpellVisualEntity e, PoseStack pose, MultiBufferSource buffers, int light) {
        float progress = e.getAnimationProgress(0.0F);
        float growth = Mth.clamp(progress, 0.0F, 1.0F);
        // A smoothstep curve eases growth in and out; 0.25 maps to 0.0625 × 2.5 ≈ 0.156, while 0.5
        // stays 0.5.
        growth = growth * growth * (3.0F - 2.0F * growth);
        float size = Mth.lerp(growth, 0.08F, 1.00F) * e.getScale();
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(EMP));
        // The cube is size wide (half is size × 0.5) and size tall. It uses a fixed tint of 240,
        // 110, 190 at full alpha.
        drawPinkCube(vc, pose.last().pose(), size * 0.50F, size, 240, 110, 190, 255, light);
    }

    private void renderEmpLightning(SpellVisualEntity e, PoseStack pose, MultiBufferSource buffers, int light) {
        // Fade falls linearly from 1 at age 0 to 0 at age 6 and stays 0 after, so the bolts vanish
        // after six ticks.
        float fade = 1.0F - Math.min(1.0F, e.getAge() / 6.0F);
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(EMP));
        Matrix4f m = pose.last().pose();
        double radius = 12.0D;
        int bolts = 12;

        for (int i = 0; i < bolts; i++) {
            // Twelve bolts spaced 30 degrees apart; the per-bolt phase gives each a different
            // sideways jitter pattern.
            double angle = (Math.PI * 2.0D) * i / bolts;
            double phase = i * 1.731D;
            Vec3 start = new Vec3(0.0D, 0.22D, 0.0D);

            // Five segments end at t = 0.2, 0.4 … 1.0 of the 12-block radius. Each segment starts
            // where the last one ended, so every bolt is one joined line from the centre outward.
            // The first two segments are drawn wider.
            for (int seg = 0; seg < 5; seg++) {
                double t = (seg + 1) / 5.0D;
                // Jitter stays within ±0.32 blocks sideways.
                double jitter = Math.sin(phase + (seg + 1) * 2.17D) * 0.32D;
                Vec3 end = lightningPoint(angle, radius, t, jitter);
                drawBoltSegment(vc, m, start, end, seg < 2 ? 0.055F : 0.040F, fade, light);
                start = end;
            }
        }
    }

    /**
     * Returns the point radius × t out along angle, pushed sideways by jitter perpendicular to
     * that direction. Height is 0.22 plus a sine of amplitude 0.1 that makes 1.5 waves over t from
     * 0 to 1, so it is back at 0.22 when t is 1. For t = 0.2 the distance is 2.4.
     */
    private static Vec3 lightningPoint(double angle, double radius, double t, double jitter) {
        double r = radius * t;
        return new Vec3(Math.cos(angle) * r - Math.sin(angle) * jitter, 0.22D + Math.sin(t * Math.PI * 3.0D) * 0.10D, Math.sin(angle) * r + Math.cos(angle) * jitter);
    }

    /**
     * Draws the six faces of a box from y 0 to height, spanning ±half in X and Z. Every face
     * shares the same up normal.
     */
    private static void drawPinkCube(VertexConsumer vc, Matrix4f m, float half, float height, int r, int g, int b, int a, int light) {
        cubeFace(vc, m, -half, 0.0F, -half, half, height, -half, r, g, b, a, light);
        cubeFace(vc, m,  half, 0.0F,  half, -half, height,  half, r, g, b, a, light);
        cubeFace(vc, m, -half, 0.0F,  half, -half, height, -half, r, g, b, a, light);
        cubeFace(vc, m,  half, 0.0F, -half,  half, height,  half, r, g, b, a, light);
        cubeFace(vc, m, -half, height, -half,  half, height,  half, r, g, b, a, light);
        cubeFace(vc, m, -half, 0.0F,  half,  half, 0.0F, -half, r, g, b, a, light);
    }

    /**
     * When y0 equals y1 the face is horizontal, and the second and fourth vertices take z0 and z1
     * to walk its corners. Otherwise it is a vertical face running from (x0, z0) to (x1, z1).
     */
    private static void cubeFace(VertexConsumer vc, Matrix4f m, float x0, float y0, float z0, float x1, float y1, float z1, int r, int g, int b, int a, int light) {
        vc.addVertex(m, x0, y0, z0).setColor(r, g, b, a).setUv(0.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m, x1, y0, y0 == y1 ? z0 : z1).setColor(r, g, b, a).setUv(1.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m, x1, y1, z1).setColor(r, g, b, a).setUv(1.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m, x0, y1, y0 == y1 ? z1 : z0).setColor(r, g, b, a).setUv(0.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
    }

    private static void drawBoltSegment(VertexConsumer vc, Matrix4f m, Vec3 start, Vec3 end, float width, float alpha, int light) {
        Vec3 direction = end.subtract(start);
        // Crossing the segment with up gives (−dz, 0, dx), a horizontal perpendicular, so the
        // ribbon lies flat. A purely vertical segment would give a zero vector, so X is crossed
        // instead.
        Vec3 side = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));

        if (side.lengthSqr() < 0.000001D) {
            side = direction.cross(new Vec3(1.0D, 0.0D, 0.0D));
        }

        // Side is offset both ways from the centre line, so the ribbon is twice width across.
        // Alpha is taken from 0–1 to 0–255 and clamped.
        side = side.normalize().scale(width);
        int a = Mth.clamp((int) (alpha * 255.0F), 0, 255);
        vc.addVertex(m, (float) (start.x - side.x), (float) (start.y - side.y), (float) (start.z - side.z)).setColor(255, 100, 190, a).setUv(0.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m, (float) (start.x + side.x), (float) (start.y + side.y), (float) (start.z + side.z)).setColor(255, 100, 190, a).setUv(1.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m, (float) (end.x + side.x), (float) (end.y + side.y), (float) (end.z + side.z)).setColor(255, 100, 190, a).setUv(1.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m, (float) (end.x - side.x), (float) (end.y - side.y), (float) (end.z - side.z)).setColor(255, 100, 190, a).setUv(0.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
    }

    private void renderRealityField(SpellVisualEntity e, PoseStack pose, MultiBufferSource buffers) {
        // A square 6.3 × scale across, flat just above the entity origin, full-bright and opaque.
        float radius = 3.15F * e.getScale();
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(REALITY_FIELD));
        float y = 0.055F;
        quadHorizontal(vc, pose.last().pose(), -radius, -radius, radius, radius, y, LightTexture.FULL_BRIGHT, 255);
    }

    private void renderRealityHole(SpellVisualEntity e, PoseStack pose, MultiBufferSource buffers, float partialTick) {
        float t = e.getAge() + partialTick;
        // Radius pulses ±4.5% with a period of 2π / 0.14 ≈ 45 ticks. Partial ticks make the pulse
        // and the spin smooth between ticks.
        float pulse = 1.0F + 0.045F * Mth.sin(t * 0.14F);
        float radius = 3.15F * e.getScale() * pulse;

        // Spins 0.05 radians per tick, about 126 ticks per turn. The hole sits at 0.065, just
        // above the field's 0.055, so the two planes do not overlap.
        pose.mulPose(new Quaternionf().rotationY(t * 0.05F));

        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(REALITY_HOLE));
        float y = 0.065F;
        quadHorizontal(vc, pose.last().pose(), -radius, -radius, radius, radius, y, LightTexture.FULL_BRIGHT, 255);
    }

    private static final ResourceLocation TORNADO_CLOUD = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/particle/weather_cloud.png");
    private static final ResourceLocation TORNADO_CLOUD_DARK = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/particle/weather_cloud_dark.png");
    private static final ResourceLocation TORNADO_DEBRIS_1 = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/particle/weather_debris_1.png");
    private static final ResourceLocation TORNADO_DEBRIS_2 = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/particle/weather_debris_2.png");
    private static final ResourceLocation TORNADO_DEBRIS_3 = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/particle/weather_debris_3.png");

    private void renderTornado(SpellVisualEntity e, PoseStack pose, MultiBufferSource buffers, int light) {
        // Time comes from tickCount plus a fixed half tick, not partialTick, so the funnel moves
        // in whole-tick steps.
        float t = e.tickCount + 0.5F;
        float spin = t * 0.105F;
        float height = 13.0F * e.getScale();

        // Ten layers with f running from 0 to 1 climb from 0.1 to 0.1 + height. Radius widens from
        // 0.2 to 6, so the funnel is narrow at the ground. Sheet width wobbles between 80% and
        // 100% of the radius, and alpha thins from 0.92 to 0.62 going up.
        for (int layer = 0; layer < 10; layer++) {
            float f = layer / 9.0F;
            float y = 0.10F + f * height;
            float radius = lerp(0.20F, 6.0F, f);
            float halfH = height / 5.8F;
            float halfW = radius * (0.90F + 0.10F * Mth.sin(t * 0.09F + layer * 1.13F));
            float alpha = lerp(0.92F, 0.62F, f) * e.getVisualAlpha();
            // Layers 0, 3, 6 and 9 use the dark cloud texture.
            ResourceLocation tex = (layer % 3 == 0) ? TORNADO_CLOUD_DARK : TORNADO_CLOUD;

            for (int sheet = 0; sheet < 2; sheet++) {
                pose.pushPose();
                pose.translate(0.0F, y, 0.0F);
                // Each layer turns 2.5% faster per layer index and starts 0.48 radians further
                // round. Its two sheets are crossed at 90 degrees so the layer has depth from any
                // view.
                pose.mulPose(new Quaternionf().rotationY(spin * (1.0F + 0.025F * layer) + layer * 0.48F + sheet * (float) (Math.PI / 2.0D)));
                drawWeatherSheet(buffers.getBuffer(RenderType.entityTranslucent(tex)), pose.last().pose(), -halfW, -halfH, halfW, halfH, light, alpha);
                pose.popPose();
            }
        }

        ResourceLocation[] debris = new ResourceLocation[]{TORNADO_DEBRIS_1, TORNADO_DEBRIS_2, TORNADO_DEBRIS_3};

        // Fourteen debris pieces sit on a rising spiral, and their spiral positions do not use the
        // entity's scale. For example, i = 7 gives f = 0.5, radius 3.1, height 4.975 and size
        // 0.055.
        for (int i = 0; i < 14; i++) {
            float f = i / 14.0F;
            float a = spin * 1.8F + i * 2.17F;
            float r = 0.20F + f * 5.8F;
            float x = Mth.cos(a) * r;
            float z = Mth.sin(a) * r;
            float y = 0.20F + f * 9.55F;

            pose.pushPose();
            pose.translate(x, y, z);
            // The camera orientation turns each piece to face the viewer, like a particle.
            pose.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
            pose.scale(0.045F + (1.0F - f) * 0.020F, 0.045F + (1.0F - f) * 0.020F, 0.045F + (1.0F - f) * 0.020F);
            // The three debris textures repeat in order across the pieces.
            drawWeatherDebris(buffers.getBuffer(RenderType.entityTranslucent(debris[i % debris.length])), pose.last().pose(), light, e.getVisualAlpha());
            pose.popPose();
        }
    }

    /**
     * A vertical quad in the local XY plane at z 0, facing +Z, with the full texture mapped and
     * alpha taken from 0–1 to a clamped 0–255.
     */
    private static void drawWeatherSheet(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1, int light, float alpha) {
        int a = Mth.clamp((int) (255.0F * alpha), 0, 255);
        tornadoVertex(vc, m, x0, y0, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, light, a);
        tornadoVertex(vc, m, x1, y0, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, light, a);
        tornadoVertex(vc, m, x1, y1, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, light, a);
        tornadoVertex(vc, m, x0, y1, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, light, a);
    }

    /**
     * A unit square centred on the origin; its size comes only from the pose scale set by the
     * caller.
     */
    private static void drawWeatherDebris(VertexConsumer vc, Matrix4f m, int light, float alpha) {
        int a = Mth.clamp((int) (255.0F * alpha), 0, 255);
        tornadoVertex(vc, m, -0.5F, -0.5F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, light, a);
        tornadoVertex(vc, m,  0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, light, a);
        tornadoVertex(vc, m,  0.5F,  0.5F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, light, a);
        tornadoVertex(vc, m, -0.5F,  0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, light, a);
    }

    /**
     * Every tornado vertex is tinted white, so only the texture and alpha set its look.
     */
    private static void tornadoVertex(VertexConsumer vc, Matrix4f m, float x, float y, float z, float u, float v, float nx, float ny, float nz, int light, int alpha) {
        vc.addVertex(m, x, y, z).setColor(255, 255, 255, alpha).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(nx, ny, nz);
    }

    private void renderMeteor(SpellVisualEntity e, PoseStack pose, MultiBufferSource buffers, int light, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        float s = 1.35F * e.getScale();
        // The model is lifted 0.55 before scaling, so the lift does not grow with scale.
        pose.translate(0.0F, 0.55F, 0.0F);
        pose.scale(s, s, s);
        float yaw = (float) Math.toRadians(-e.getYRot());
        Vec3 velocity = e.getDeltaMovement();
        float horizontalSpeed = (float) Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        // Pitch tilts the model along its velocity: −atan2(vy, horizontal speed). Falling at vy −1
        // with horizontal speed 1 gives +π/4. With almost no horizontal speed it snaps to ±90
        // degrees by the sign of vy.
        float pitch = horizontalSpeed < 0.0001F ? (float) (velocity.y < 0.0D ? Math.PI / 2.0D : -Math.PI / 2.0D) : (float) -Math.atan2(velocity.y, horizontalSpeed);
        pose.mulPose(new Quaternionf().rotationY(yaw));
        pose.mulPose(new Quaternionf().rotationX(pitch));
        // The roll is also a rotation about X, applied after the pitch.
        pose.mulPose(new Quaternionf().rotationX(e.getMeteorRoll(partialTick)));

        // A new stack is built every frame and drawn with its item model and no display transform.
        // The trailing 0 is the fixed model seed.
        net.minecraft.world.item.ItemStack meteor = new net.minecraft.world.item.ItemStack(com.example.magicalcharacters.item.ModItems.METEOR_VISUAL.get());
        mc.getItemRenderer().renderStatic(meteor, net.minecraft.world.item.ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY, pose, buffers, e.level(), 0);
    }

    /**
     * Does not clamp t; for example, lerp(0.03, 2.75, 0.5) gives 1.39.
     */
    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Emits one flat, up-facing quad at height y covering x0..x1 by z0..z1, with a white tint and
     * clamped alpha. Corner (x0, z0) gets UV (0, 1) and corner (x1, z1) gets (1, 0).
     */
    private static void quadHorizontal(VertexConsumer vc, Matrix4f m, float x0, float z0, float x1, float z1, float y, int light, int alpha) {
        int a = Mth.clamp(alpha, 0, 255);
        vc.addVertex(m, x0, y, z0).setColor(255, 255, 255, a).setUv(0.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m, x0, y, z1).setColor(255, 255, 255, a).setUv(0.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m, x1, y, z1).setColor(255, 255, 255, a).setUv(1.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m, x1, y, z0).setColor(255, 255, 255, a).setUv(1.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(SpellVisualEntity entity) {
        // Every mode reports the sunstrike texture, since the draw methods bind their own textures
        // through the render types they request.
        return SUN;
    }
}
