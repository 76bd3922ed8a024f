package com.example.magicalcharacters.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A Quas, Wex or Exort spark: one class for all three, since each type's sprite set (from its
 * particle JSON) gives it its colour. It holds its size and fades over the last third of its life.
 */
public final class MagicianSphereParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    private MagicianSphereParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz);
        this.sprites = sprites;
        // The sent motion replaces the random spread the base class adds.
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.lifetime = 10 + level.random.nextInt(5);
        this.gravity = 0.0F;
        this.friction = 0.85F;
        this.hasPhysics = false;
        this.quadSize = 0.12F + level.random.nextFloat() * 0.06F;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);
        // Full alpha for the first two thirds, then linear to zero at the end of life.
        this.alpha = Math.min(1.0F, 3.0F * (1.0F - (float) this.age / Math.max(1, this.lifetime)));
    }

    /**
     * Translucent rendering is needed because alpha changes every tick.
     */
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * The spheres glow, so world light does not darken them.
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
        public MagicianSphereParticle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new MagicianSphereParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
