/*
 * Renders the spirit crusher mob with its baked model and a single texture, stretched by a fixed
 * non-uniform scale. It widens the box used for frustum culling.
 */
package com.example.magicalcharacters.client;

import com.example.magicalcharacters.client.model.SpiritCrusherModel;
import com.example.magicalcharacters.entity.SpiritCrusherEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class SpiritCrusherRenderer extends MobRenderer<SpiritCrusherEntity, SpiritCrusherModel<SpiritCrusherEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/entity/spirit_crusher.png");

    public SpiritCrusherRenderer(EntityRendererProvider.Context context) {
        // The last argument is MobRenderer's shadow radius.
        super(context, new SpiritCrusherModel<>(context.bakeLayer(SpiritCrusherModel.LAYER_LOCATION)), 5.0f);
    }

    @Override
    protected void scale(SpiritCrusherEntity entity, PoseStack poseStack, float partialTick) {
        // Stretches the model 9x horizontally and 7.4x vertically.
        poseStack.scale(9.0f, 7.4f, 9.0f);
    }

    @Override
    public boolean shouldRender(SpiritCrusherEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Visibility is tested on the hitbox grown by 4 horizontally and 3 vertically on each
        // side, so the mob keeps rendering while only that margin is in view.
        return frustum.isVisible(entity.getBoundingBox().inflate(4.0, 3.0, 4.0));
    }

    @Override
    public ResourceLocation getTextureLocation(SpiritCrusherEntity entity) {
        return TEXTURE;
    }
}
