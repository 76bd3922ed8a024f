package com.example.magicalcharacters.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * The Shadow Shaman's particles: voodoo smoke that billows, rises and thins out, and glyphs and
 * blood-bind runes that hang in place, turn slowly and glow while they fade in and out.
 */
public final class ShadowShamanParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final boolean glyph;
    private final float startSize;

    private ShadowShamanParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites, boolean glyph) {
        super(level, x, y, z, dx, dy, dz);
        this.sprites = sprites;
        this.glyph = glyph;
        // The sent motion replaces the random spread the base class adds; smoke also rises a little.
        this.xd = dx;
        this.yd = dy + (glyph ? 0.0D : 0.006D);
        this.zd = dz;
        this.lifetime = (glyph ? 30 : 20) + level.random.nextInt(10);
        this.gravity = 0.0F;
        this.friction = glyph ? 0.8F : 0.94F;
        this.hasPhysics = false;
        this.startSize = glyph ? 0.35F : 0.3F + level.random.nextFloat() * 0.2F;
        this.quadSize = this.startSize;
        this.roll = level.random.nextFloat() * (float) Math.PI * 2.0F;
        this.oRoll = this.roll;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);
        float progress = (float) this.age / Math.max(1, this.lifetime);
        if (this.glyph) {
            // Alpha follows a sine arch, so the glyph is fully shown at mid-life.
            this.oRoll = this.roll;
            this.roll += 0.05F;
            this.alpha = (float) Math.sin(progress * Math.PI);
        } else {
            // Smoke swells to three times its size while it thins out.
            this.quadSize = this.startSize * (1.0F + 2.0F * progress);
            this.alpha = 0.8F * (1.0F - progress);
        }
    }

    /**
     * Translucent rendering is needed because alpha changes every tick.
     */
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Glyphs glow; smoke takes the world's light like real smoke.
     */
    @Override
    public int getLightColor(float partialTick) {
        return this.glyph ? LightTexture.FULL_BRIGHT : super.getLightColor(partialTick);
    }

    public static final class SmokeProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public SmokeProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public ShadowShamanParticle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new ShadowShamanParticle(level, x, y, z, dx, dy, dz, this.sprites, false);
        }
    }

    public static final class GlyphProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public GlyphProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public ShadowShamanParticle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new ShadowShamanParticle(level, x, y, z, dx, dy, dz, this.sprites, true);
        }
    }
}
