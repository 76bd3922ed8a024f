/*
 * Registers thirteen parameterless particle types under magicalcharacters through one
 * DeferredRegister. The static fields create deferred entries when the class loads.
 * register(IEventBus) must then attach the register to a bus before the registry event fires. Each
 * field is a Supplier whose particle type exists only after that registration.
 */
package com.example.magicalcharacters.particle;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Parameterless particle types; each id is the lower-case field name, which is also the name of
 * its assets/magicalcharacters/particles/ definition.
 */
public final class ModParticles {
    /**
     * This must be declared above the fields below, because their register calls read it during
     * static initialisation and would otherwise find it null.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "magicalcharacters");

    public static final Supplier<SimpleParticleType> REQUIEM_SOUL = register("requiem_soul");
    public static final Supplier<SimpleParticleType> REQUIEM_BLACK_SMOKE = register("requiem_black_smoke");
    public static final Supplier<SimpleParticleType> MAGICIAN_QUAS = register("magician_quas");
    public static final Supplier<SimpleParticleType> MAGICIAN_WEX = register("magician_wex");
    public static final Supplier<SimpleParticleType> MAGICIAN_EXORT = register("magician_exort");
    public static final Supplier<SimpleParticleType> SPELL_TORNADO = register("spell_tornado");
    public static final Supplier<SimpleParticleType> SPELL_EMP = register("spell_emp");
    public static final Supplier<SimpleParticleType> SPELL_BLAST = register("spell_blast");
    public static final Supplier<SimpleParticleType> SPELL_BLAST_SHARD = register("spell_blast_shard");
    public static final Supplier<SimpleParticleType> SPELL_SUN_STRIKE = register("spell_sun_strike");
    public static final Supplier<SimpleParticleType> VOODOO_SMOKE_CLOUD = register("voodoo_smoke_cloud");
    public static final Supplier<SimpleParticleType> VOODOO_GLYPH = register("voodoo_glyph");
    public static final Supplier<SimpleParticleType> BLOOD_BIND_RUNE = register("blood_bind_rune");

    /**
     * Holds only static members, so instances are never needed.
     */
    private ModParticles() {
    }

    /**
     * false: these obey the client's particle setting like ordinary particles.
     */
    private static Supplier<SimpleParticleType> register(String name) {
        // The lambda runs when the registry fires, so each SimpleParticleType is built then rather
        // than at class load.
        return PARTICLE_TYPES.register(name, () -> new SimpleParticleType(false));
    }

    public static void register(IEventBus eventBus) {
        // Attaches the deferred entries to the given bus. Until this runs and registration
        // happens, the suppliers above have no value to return.
        PARTICLE_TYPES.register(eventBus);
    }
}
