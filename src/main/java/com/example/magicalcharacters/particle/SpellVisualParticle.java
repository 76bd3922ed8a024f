package com.example.magicalcharacters.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * One class for the tornado, EMP, blast, blast shard and sun strike particles: each type's sprite
 * set gives its look. It flies with the motion it was sent, swells to double size and fades out.
 */
public final class SpellVisualParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float startSize;

    private SpellVisualParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz);
        this.sprites = sprites;
        // The sent motion replaces the random spread the base class adds.
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.lifetime = 12 + level.random.nextInt(9);
        this.gravity = 0.0F;
        this.friction = 0.9F;
        this.hasPhysics = false;
        this.startSize = 0.2F + level.random.nextFloat() * 0.15F;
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
        this.quadSize = this.startSize * (1.0F + progress);
        this.alpha = 1.0F - progress;
    }

    /**
     * Translucent rendering is needed because alpha changes every tick.
     */
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Spell effects are light and fire, so world light does not darken them.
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
        public SpellVisualParticle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new SpellVisualParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
