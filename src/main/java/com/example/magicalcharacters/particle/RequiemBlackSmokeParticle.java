/*
 * Defines a client-side smoke particle that drifts slowly upward, grows from a small quad to a
 * large one, and fades in and then out over about one second. The Provider gives each new particle
 * the shared sprite set. The constructor rolls random sizes, peak opacity and fade lengths for
 * each particle, and tick() recomputes the sprite frame, size, alpha and roll from age using a
 * smoothstep curve.
 */
package com.example.magicalcharacters.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public final class RequiemBlackSmokeParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float startSize;
    private final float endSize;
    private final float peakAlpha;
    private final float fadeInTicks;
    private final float fadeOutTicks;

    private RequiemBlackSmokeParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz);
        this.sprites = sprites;

        this.startSize = 0.55F + level.random.nextFloat() * 0.18F;
        this.endSize = 2.1F + level.random.nextFloat() * 0.5F;
        this.peakAlpha = 0.86F + level.random.nextFloat() * 0.08F;
        // Fade lengths are fractional tick counts, so full opacity is reached within about two
        // ticks.
        this.fadeInTicks = 1.2F + level.random.nextFloat() * 0.8F;
        this.fadeOutTicks = 8.0F + level.random.nextFloat() * 3.0F;

        // nextInt(5) yields 0 to 4, giving a lifetime of 20 to 24 ticks.
        this.lifetime = 20 + level.random.nextInt(5);
        this.gravity = 0.0F;
        this.friction = 0.94F;
        this.hasPhysics = false;

        // Adds horizontal jitter of up to ±0.004 on each axis on top of the spawn velocity, plus
        // an upward push of 0.004 to 0.010.
        this.xd += (level.random.nextDouble() - 0.5D) * 0.008D;
        this.yd += 0.004D + level.random.nextDouble() * 0.006D;
        this.zd += (level.random.nextDouble() - 0.5D) * 0.008D;
        this.roll = (level.random.nextFloat() - 0.5F) * 0.35F;
        this.oRoll = this.roll;
        this.setColor(1.0F, 1.0F, 1.0F);
        this.quadSize = this.startSize;
        // Starting at zero lets the first frames fade in rather than pop in.
        this.alpha = 0.0F;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);

        // Math.max keeps the divisor at least 1 even if lifetime were zero.
        float progress = clamp01((float) this.age / Math.max(1, this.lifetime));
        float growth = smooth(progress);
        this.quadSize = this.startSize + (this.endSize - this.startSize) * growth;

        float fadeIn = smooth(this.age / this.fadeInTicks);
        // This stays negative until the last fadeOutTicks ticks, so fadeOut holds at 1 until then.
        // For example, with lifetime 22 and fadeOutTicks 9, fading starts at age 13, and at age
        // 17.5 fadeOut is 0.5.
        float fadeOutProgress = this.age - (this.lifetime - this.fadeOutTicks);
        float fadeOut = 1.0F - smooth(fadeOutProgress / this.fadeOutTicks);
        this.alpha = this.peakAlpha * fadeIn * fadeOut;

        // The previous roll is stored before advancing so the renderer can interpolate between
        // ticks.
        this.oRoll = this.roll;
        this.roll += 0.0025F;
    }

    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * Smoothstep 3t²−2t³ on the clamped input; for example, t=0.25 gives 0.15625.
     */
    private static float smooth(float value) {
        float t = clamp01(value);
        return t * t * (3.0F - 2.0F * t);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public RequiemBlackSmokeParticle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new RequiemBlackSmokeParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
