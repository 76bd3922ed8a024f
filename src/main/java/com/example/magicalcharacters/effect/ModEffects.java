package com.example.magicalcharacters.effect;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Upgrade markers: the skill code only asks whether a player has them, so the effects themselves
 * do nothing.
 */
public final class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "magicalcharacters");

    public static final Supplier<MobEffect> AGHANIM_SHARD = EFFECTS.register("aghanim_shard", () -> new MarkerEffect(0x4A90E2));
    public static final Supplier<MobEffect> AGHANIM_BLESSING = EFFECTS.register("aghanim_blessing", () -> new MarkerEffect(0x8E44AD));

    private ModEffects() {
    }

    public static void register(IEventBus eventBus) {
        EFFECTS.register(eventBus);
    }

    /**
     * MobEffect's constructor is protected, so a marker needs its own subclass.
     */
    private static final class MarkerEffect extends MobEffect {
        private MarkerEffect(int color) {
            super(MobEffectCategory.BENEFICIAL, color);
        }
    }
}
