/*
 * Draws the magician's spheres at the VR player's right hand when Vivecraft is loaded. Vivecraft
 * is reached only by reflection, so there is no compile-time dependency on it. isVrActive requires
 * the mod to be loaded, no earlier failure, and the three needed render API methods to exist
 * before it asks the client API whether VR is on. renderVivecraftSpheres runs at the AFTER_LEVEL
 * stage and skips vanilla render passes. It places the orbs at the reported hand position, then
 * restores the model-view and depth state. Any reflective failure, or a hand position that is not
 * a Vec3, sets renderApiFailed, which turns VR sphere drawing off for the rest of the run.
 */
package com.example.magicalcharacters.client;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.SphereType;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4fStack;

public final class MagicianVivecraftRenderer {

    private static final String CLIENT_API_NAME = "org.vivecraft.api.client.VRClientAPI";
    private static final String RENDER_API_NAME = "org.vivecraft.api.client.VRRenderingAPI";

    /**
     * Once set it is never cleared in this class, so isVrActive stays false for the rest of the
     * run. It is volatile so the flag is visible across threads.
     */
    private static volatile boolean renderApiFailed;

    private MagicianVivecraftRenderer() {}

    public static boolean isVrActive() {
        if (!ModList.get().isLoaded("vivecraft") || renderApiFailed || !hasCompatibleRenderApi()) return false;
        try {
            // Loading with initialize=false avoids running static initializers. "instance" is
            // static, so it is invoked with a null receiver.
            Class<?> apiClass = Class.forName(CLIENT_API_NAME, false, MagicianVivecraftRenderer.class.getClassLoader());
            Object api = apiClass.getMethod("instance").invoke(null);
            // Boolean.TRUE.equals treats a null or non-Boolean result as false.
            return Boolean.TRUE.equals(apiClass.getMethod("isVRActive").invoke(api));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Only checks that the methods exist; they are not invoked here.
     */
    private static boolean hasCompatibleRenderApi() {
        try {
            Class<?> apiClass = Class.forName(RENDER_API_NAME, false, MagicianVivecraftRenderer.class.getClassLoader());
            apiClass.getMethod("instance");
            apiClass.getMethod("isVanillaRenderPass");
            apiClass.getMethod("getHandRenderPos", InteractionHand.class);
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return false;
        }
    }

    public static void renderVivecraftSpheres(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.player.isInvisible()
                || CharacterClientData.get() != CharacterType.MAGICIAN) return;
        List<SphereType> spheres = CharacterClientData.spheres();
        if (spheres.isEmpty() || !isVrActive()) return;

        try {
            Class<?> renderApiClass = Class.forName(RENDER_API_NAME, false, MagicianVivecraftRenderer.class.getClassLoader());
            Object renderApi = renderApiClass.getMethod("instance").invoke(null);
            // Only non-vanilla passes draw the orbs here; a vanilla pass returns without drawing.
            if (Boolean.TRUE.equals(renderApiClass.getMethod("isVanillaRenderPass").invoke(renderApi))) return;

            Method getHandRenderPos = renderApiClass.getMethod("getHandRenderPos", InteractionHand.class);
            PoseStack pose = event.getPoseStack();
            if (pose == null) return;
            Vec3 camera = event.getCamera().getPosition();
            MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
            float angle = MagicianSphereHandRenderer.angle(0.0F);
            boolean renderedAny = false;

            // The event's model-view matrix goes onto the global stack so the batch flushed below
            // is transformed like the level. The finally block pops it even on failure.
            Matrix4fStack modelView = RenderSystem.getModelViewStack();
            modelView.pushMatrix();
            modelView.mul(event.getModelViewMatrix());
            RenderSystem.applyModelViewMatrix();
            try {
                // For a left-handed player the right hand is the off hand.
                InteractionHand rightHand = mc.player.getMainArm() == HumanoidArm.RIGHT
                        ? InteractionHand.MAIN_HAND
                        : InteractionHand.OFF_HAND;
                Object result = getHandRenderPos.invoke(renderApi, rightHand);
                if (result instanceof Vec3 worldHand) {
                    pose.pushPose();
                    try {
                        // Translates into camera-relative space and applies the camera rotation so
                        // the orbs are oriented to the viewer.
                        pose.translate(worldHand.x - camera.x, worldHand.y - camera.y, worldHand.z - camera.z);
                        pose.mulPose(event.getCamera().rotation());
                        // The orbs are flushed while depth is off. Depth state is restored in the
                        // finally block even if the model render throws.
                        RenderSystem.disableDepthTest();
                        RenderSystem.depthMask(false);
                        try {
                            MagicianWristModel.renderVivecraftAtHand(pose, buffers, LightTexture.FULL_BRIGHT, spheres, angle);
                            buffers.endBatch();
                        } finally {
                            RenderSystem.depthMask(true);
                            RenderSystem.enableDepthTest();
                        }
                    } finally {
                        pose.popPose();
                    }
                    renderedAny = true;
                }
                // A hand position that was not a Vec3 draws nothing and marks the API as failed.
                if (renderedAny) buffers.endBatch();
                else renderApiFailed = true;
            } finally {
                modelView.popMatrix();
                RenderSystem.applyModelViewMatrix();
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            renderApiFailed = true;
        }
    }
}
