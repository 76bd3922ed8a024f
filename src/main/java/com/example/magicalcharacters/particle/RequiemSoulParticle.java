package com.example.magicalcharacters.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A soul wisp that keeps the motion it was sent with, drifts upward and shrinks and fades to
 * nothing.
 */
public final class RequiemSoulParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float startSize;

    private RequiemSoulParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz);
        this.sprites = sprites;
        // The sent motion replaces the random spread the base class adds; 0.02 up makes it rise.
        this.xd = dx;
        this.yd = dy + 0.02D;
        this.zd = dz;
        this.lifetime = 16 + level.random.nextInt(8);
        this.gravity = 0.0F;
        this.friction = 0.92F;
        this.hasPhysics = false;
        this.startSize = 0.15F + level.random.nextFloat() * 0.1F;
        this.quadSize = this.startSize;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);
        // Size and alpha fall together, linearly, from full at birth to zero at the end of life.
        float left = 1.0F - (float) this.age / Math.max(1, this.lifetime);
        this.quadSize = this.startSize * left;
        this.alpha = left;
    }

    /**
     * Translucent rendering is needed because alpha changes every tick.
     */
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * A soul glows, so world light does not darken it.
     */
    @Override
    public int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public RequiemSoulParticle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new RequiemSoulParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
