package com.example.magicalcharacters.client;

import com.example.magicalcharacters.entity.ShamanSpitEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Draws the spit as a small tumbling glob: a bright green core inside a translucent shell, both
 * glowing so it reads in the dark.
 */
public final class ShamanSpitRenderer extends EntityRenderer<ShamanSpitEntity> {
    public ShamanSpitRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(ShamanSpitEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        // Raised to the middle of the 0.28 box so the glob tumbles about its centre.
        pose.translate(0.0F, 0.14F, 0.0F);
        float spin = (entity.tickCount + partialTick) * 0.5F;
        pose.mulPose(new Quaternionf().rotationXYZ(spin, spin * 0.7F, 0.0F));
        Matrix4f m = pose.last().pose();
        ShamanWardRenderer.box(buffers.getBuffer(RenderType.entityCutoutNoCull(ShamanWardRenderer.WHITE)), m,
                -0.07F, -0.07F, -0.07F, 0.07F, 0.07F, 0.07F, 0xFFB0FF60, LightTexture.FULL_BRIGHT);
        ShamanWardRenderer.box(buffers.getBuffer(RenderType.entityTranslucentEmissive(ShamanWardRenderer.WHITE)), m,
                -0.14F, -0.14F, -0.14F, 0.14F, 0.14F, 0.14F, 0xA040C030, LightTexture.FULL_BRIGHT);
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ShamanSpitEntity entity) {
        return ShamanWardRenderer.WHITE;
    }
}
