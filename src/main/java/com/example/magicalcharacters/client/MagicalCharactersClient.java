/*
 * Client-only entry point that hooks the mod's client content into NeoForge and renders the
 * requiem soul entity. The constructor puts the one-time registration handlers (key mappings,
 * particle providers, entity renderers, model layer) on the mod event bus. It puts the overlay and
 * level render methods on the game event bus. The nested soul renderer draws only entities whose
 * isBlackVisual() is true. It draws a camera-facing two-segment red trail behind the soul, whose
 * length grows with travel progress, then a spinning near-black translucent cube with a smaller
 * emissive core inside. Trail length and width come from SkillCHandler, and the same length also
 * widens the culling box.
 */
package com.example.magicalcharacters.client;

import com.example.magicalcharacters.client.gui.CooldownOverlay;
import com.example.magicalcharacters.client.gui.MagicianSphereOverlay;
import com.example.magicalcharacters.client.gui.RequiemOverlay;
import com.example.magicalcharacters.client.keybinds.MagicalCharactersKeybinds;
import com.example.magicalcharacters.client.model.SpiritCrusherModel;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.entity.RequiemSoulEntity;
import com.example.magicalcharacters.particle.MagicianSphereParticle;
import com.example.magicalcharacters.particle.ModParticles;
import com.example.magicalcharacters.particle.RequiemBlackSmokeParticle;
import com.example.magicalcharacters.particle.RequiemSoulParticle;
import com.example.magicalcharacters.particle.ShadowShamanParticle;
import com.example.magicalcharacters.particle.SpellVisualParticle;
import com.example.magicalcharacters.skill.SkillCHandler;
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Mod(value = "magicalcharacters", dist = Dist.CLIENT)
public class MagicalCharactersClient {
    /**
     * Handlers on modEventBus receive startup registration events, while the static methods on
     * NeoForge.EVENT_BUS receive recurring game events such as GUI and level rendering.
     */
    public MagicalCharactersClient(IEventBus modEventBus) {
        modEventBus.addListener(this::onClientSetup);
        modEventBus.addListener(this::onRegisterKeybinds);
        modEventBus.addListener(this::onRegisterParticles);
        modEventBus.addListener(this::onRegisterRenderers);
        modEventBus.addListener(this::onRegisterLayerDefinitions);
        NeoForge.EVENT_BUS.addListener(RequiemOverlay::onRenderGui);
        NeoForge.EVENT_BUS.addListener(CooldownOverlay::onRenderGui);
        NeoForge.EVENT_BUS.addListener(MagicianSphereOverlay::onRenderGui);
        NeoForge.EVENT_BUS.addListener(SpellVisualRenderer::renderSunstrikesAfterWeather);
        NeoForge.EVENT_BUS.addListener(MagicianVivecraftRenderer::renderVivecraftSpheres);
    }

    /**
     * Nothing is done at client setup; all registration happens in the dedicated event handlers
     * below.
     */
    private void onClientSetup(final FMLClientSetupEvent event) {
    }

    /**
     * Registers all five skill and spell key mappings in one place.
     */
    private void onRegisterKeybinds(final RegisterKeyMappingsEvent event) {
        event.register(MagicalCharactersKeybinds.SKILL_Z);
        event.register(MagicalCharactersKeybinds.SKILL_X);
        event.register(MagicalCharactersKeybinds.SKILL_C);
        event.register(MagicalCharactersKeybinds.INVOKE);
        event.register(MagicalCharactersKeybinds.CAST);
    }

    /**
     * Maps each entity type to its renderer constructor, so the renderer is built with the context
     * the event supplies.
     */
    private void onRegisterRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.SPIRIT_CRUSHER.get(), SpiritCrusherRenderer::new);
        event.registerEntityRenderer(ModEntities.HEART_EJECTOR_HEART.get(), HeartEjectorHeartRenderer::new);
        event.registerEntityRenderer(ModEntities.REQUIEM_SOUL.get(), RequiemSoul3DRenderer::new);
        event.registerEntityRenderer(ModEntities.SPELL_VISUAL.get(), SpellVisualRenderer::new);
        event.registerEntityRenderer(ModEntities.SHAMAN_WARD.get(), ShamanWardRenderer::new);
        event.registerEntityRenderer(ModEntities.SHAMAN_LIGHTNING_BEAM.get(), ShamanLightningBeamRenderer::new);
        event.registerEntityRenderer(ModEntities.SHAMAN_SPIT.get(), ShamanSpitRenderer::new);
    }

    /**
     * The layer definition must be registered here so that SpiritCrusherRenderer can bake
     * SpiritCrusherModel from LAYER_LOCATION.
     */
    private void onRegisterLayerDefinitions(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(SpiritCrusherModel.LAYER_LOCATION, SpiritCrusherModel::createBodyLayer);
    }

    /**
     * Several particle types share one provider class: the three magician spheres, the five spell
     * visuals, and the two rune/glyph types each reuse the same provider.
     */
    private void onRegisterParticles(final RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.REQUIEM_SOUL.get(), RequiemSoulParticle.Provider::new);
        event.registerSpriteSet(ModParticles.REQUIEM_BLACK_SMOKE.get(), RequiemBlackSmokeParticle.Provider::new);
        event.registerSpriteSet(ModParticles.MAGICIAN_QUAS.get(), MagicianSphereParticle.Provider::new);
        event.registerSpriteSet(ModParticles.MAGICIAN_WEX.get(), MagicianSphereParticle.Provider::new);
        event.registerSpriteSet(ModParticles.MAGICIAN_EXORT.get(), MagicianSphereParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SPELL_TORNADO.get(), SpellVisualParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SPELL_EMP.get(), SpellVisualParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SPELL_BLAST.get(), SpellVisualParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SPELL_BLAST_SHARD.get(), SpellVisualParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SPELL_SUN_STRIKE.get(), SpellVisualParticle.Provider::new);
        event.registerSpriteSet(ModParticles.VOODOO_SMOKE_CLOUD.get(), ShadowShamanParticle.SmokeProvider::new);
        event.registerSpriteSet(ModParticles.VOODOO_GLYPH.get(), ShadowShamanParticle.GlyphProvider::new);
        event.registerSpriteSet(ModParticles.BLOOD_BIND_RUNE.get(), ShadowShamanParticle.GlyphProvider::new);
    }

    /**
     * Renders the requiem soul as colored geometry built directly from vertices rather than from a
     * model.
     */
    private static final class RequiemSoul3DRenderer extends EntityRenderer<RequiemSoulEntity> {
        /**
         * A solid white texture lets the per-vertex colors alone decide how the cube and trail
         * look.
         */
        private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/misc/solid_white.png");
        private static final float TRAIL_WIDTH = 0.04F;

        private RequiemSoul3DRenderer(EntityRendererProvider.Context context) {
            super(context);
            // No ground shadow is drawn under the soul.
            this.shadowRadius = 0.0F;
        }

        @Override
        public boolean shouldRender(RequiemSoulEntity entity, Frustum frustum, double camX, double camY, double camZ) {
            // Uses the same gate as render(), so an entity that would draw nothing is also not
            // queued.
            if (!entity.isBlackVisual()) return false;
            // The box is inflated by the trail length plus 0.75 so the soul is not culled while
            // only its trail is on screen. For example, a trail length of 3 gives a reach of 3.75.
            // The max keeps at least 0.75 when the configured length is zero or negative.
            double trailReach = Math.max(0.75D, SkillCHandler.getTrailLength() + 0.75D);
            return entity.shouldRender(camX, camY, camZ) && frustum.isVisible(entity.getBoundingBox().inflate(trailReach));
        }

        @Override
        public void render(RequiemSoulEntity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
            if (!entity.isBlackVisual()) return;
            pose.pushPose();
            // The trail is drawn before the spin and scale are applied, so it stays aligned with
            // world motion and keeps its full size.
            renderEmissiveTrail(entity, partialTick, pose, buffers);
            float spin = entity.visualSpin(partialTick);
            // Each axis turns at a different rate (0.73, 1 and 0.41 times the spin), so the tumble
            // does not repeat along a single axis.
            pose.mulPose(new Quaternionf().rotationXYZ(spin * 0.73F, spin, spin * 0.41F));
            pose.scale(0.80F, 0.80F, 0.80F);

            Matrix4f m = pose.last().pose();
            VertexConsumer outer = buffers.getBuffer(RenderType.entityTranslucent(WHITE));
            // The unit cube spans -0.5 to 0.5 and so is centered on the entity. After the 0.8
            // scale its edge is 0.8 blocks. It is drawn full-bright.
            drawCube(outer, m, -0.50F, -0.50F, -0.50F, 1.0F, 5, 5, 6, 245, LightTexture.FULL_BRIGHT);

            pose.pushPose();
            // The nested scale gives the core an edge of 0.8 × 0.32 = 0.256 blocks. Its popPose
            // must come before the outer one so both pushes are undone.
            pose.scale(0.32F, 0.32F, 0.32F);
            VertexConsumer core = buffers.getBuffer(RenderType.entityTranslucentEmissive(WHITE));
            drawCube(core, pose.last().pose(), -0.50F, -0.50F, -0.50F, 1.0F, 35, 6, 48, 170, LightTexture.FULL_BRIGHT);
            pose.popPose();
            pose.popPose();
        }

        /**
         * Builds the trail in entity-relative coordinates. It points opposite the direction of
         * motion and is turned about that direction to face the camera.
         */
        private static void renderEmissiveTrail(RequiemSoulEntity entity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
            double dx = entity.getX() - entity.xo;
            double dy = entity.getY() - entity.yo;
            double dz = entity.getZ() - entity.zo;
            Vec3 motion = new Vec3(dx, dy, dz);
            // If the position did not change since the previous tick, the entity's velocity is
            // used instead. If both are near zero the direction is undefined, so no trail is
            // drawn.
            if (motion.lengthSqr() < 1.0E-8D) motion = entity.getDeltaMovement();
            if (motion.lengthSqr() < 1.0E-8D) return;
            Vec3 direction = motion.normalize();

            double configuredTrailLength = SkillCHandler.getTrailLength();
            // Progress is traveled distance divided by max distance, clamped to 0..1. A max near
            // zero counts as fully traveled. Example: a configured length of 4 with 2 of 8 blocks
            // traveled gives 0.25 × 4 = 1.0.
            double progress = entity.getMaxDistance() > 1.0E-6D
                    ? Math.max(0.0D, Math.min(1.0D, entity.getTraveledDistance() / entity.getMaxDistance()))
                    : 1.0D;
            double trailLength = configuredTrailLength * progress;
            // The 0.012 floor keeps a tiny trail visible right after launch, when progress is
            // zero.
            trailLength = Math.max(0.012D, trailLength);
            double trailWidth = SkillCHandler.getTrailWidth();

            // Points lie behind the entity at 100%, 46% and 6.4% of the length. With a length of
            // 1.0 they sit at -1.0, -0.46 and -0.064 along the direction, so the trail stops just
            // short of the cube's center.
            Vec3 tail = direction.scale(-trailLength);
            Vec3 middle = direction.scale(-trailLength * 0.46D);
            Vec3 head = direction.scale(-trailLength * 0.064D);
            var camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
            double cx = entity.getX();
            double cy = entity.getY();
            double cz = entity.getZ();
            Vec3 toCamera = new Vec3(camera.x - cx, camera.y - cy, camera.z - cz);
            // The cross product of the motion direction and the line to the camera is
            // perpendicular to both, so the quad's width faces the viewer. When the motion points
            // at the camera, world up is used instead. If that is also parallel, nothing is drawn.
            Vec3 side = direction.cross(toCamera);
            if (side.lengthSqr() < 1.0E-6D) side = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
            if (side.lengthSqr() < 1.0E-6D) return;
            side = side.normalize();

            Matrix4f m = pose.last().pose();
            VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(WHITE));
            // The configured width is split evenly on either side of the center line.
            float halfWidth = (float) (trailWidth * 0.5D);
            // Alpha rises from 0 at the tail to 110 at the middle and 245 near the head, so the
            // trail fades out behind the soul.
            drawTrailSegment(vc, m, tail, middle, side, halfWidth, 0, 110);
            drawTrailSegment(vc, m, middle, head, side, halfWidth, 110, 245);
        }

        /**
         * Emits one quad. The from and to points are each widened by ±side × halfWidth, with
         * alphaFrom on the first edge and alphaTo on the second.
         */
        private static void drawTrailSegment(VertexConsumer vc, Matrix4f m, Vec3 from, Vec3 to, Vec3 sideDirection, float halfWidth, int alphaFrom, int alphaTo) {
            final int r = 255;
            final int g = 8;
            final int b = 18;
            float fx = (float) from.x, fy = (float) from.y, fz = (float) from.z;
            float tx = (float) to.x, ty = (float) to.y, tz = (float) to.z;
            float sx = (float) (sideDirection.x * halfWidth);
            float sy = (float) (sideDirection.y * halfWidth);
            float sz = (float) (sideDirection.z * halfWidth);
            vc.addVertex(m, fx - sx, fy - sy, fz - sz).setColor(r, g, b, alphaFrom).setUv(0.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, fx + sx, fy + sy, fz + sz).setColor(r, g, b, alphaFrom).setUv(0.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, tx + sx, ty + sy, tz + sz).setColor(r, g, b, alphaTo).setUv(1.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, tx - sx, ty - sy, tz - sz).setColor(r, g, b, alphaTo).setUv(1.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(0.0F, 1.0F, 0.0F);
        }

        /**
         * Each of the six cubeFace calls passes two opposite corners of one face; the axis that
         * stays constant picks the face.
         */
        private static void drawCube(VertexConsumer vc, Matrix4f m, float x, float y, float z, float size, int r, int g, int b, int a, int light) {
            cubeFace(vc, m, x, y, z, x + size, y + size, z, r, g, b, a, light);
            cubeFace(vc, m, x + size, y, z + size, x, y + size, z + size, r, g, b, a, light);
            cubeFace(vc, m, x, y, z + size, x, y + size, z, r, g, b, a, light);
            cubeFace(vc, m, x + size, y, z, x + size, y + size, z + size, r, g, b, a, light);
            cubeFace(vc, m, x, y + size, z, x + size, y + size, z + size, r, g, b, a, light);
            cubeFace(vc, m, x, y, z + size, x + size, y, z, r, g, b, a, light);
        }

        /**
         * The vertices are (x0,y0,z0), (x1,y0,z1), (x1,y1,z1), (x0,y1,z0). The x/z edge between
         * the corners is laid at y0 and repeated at y1. A flat face (y0 == y1) runs x first and
         * then z instead, so the top and bottom are not folded into a line.
         */
        private static void cubeFace(VertexConsumer vc, Matrix4f m, float x0, float y0, float z0,
                                     float x1, float y1, float z1, int r, int g, int b, int a, int light) {
            vc.addVertex(m, x0, y0, z0).setColor(r, g, b, a).setUv(0.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, x1, y0, y0 == y1 ? z0 : z1).setColor(r, g, b, a).setUv(1.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, x1, y1, z1).setColor(r, g, b, a).setUv(1.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, x0, y1, y0 == y1 ? z1 : z0).setColor(r, g, b, a).setUv(0.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        }

        @Override
        public ResourceLocation getTextureLocation(RequiemSoulEntity entity) {
            // The same solid white texture as the render types.
            return WHITE;
        }
    }
}
