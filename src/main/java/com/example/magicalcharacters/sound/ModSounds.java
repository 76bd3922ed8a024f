/*
 * Declares three sound events in the magicalcharacters namespace through a deferred register. The
 * Suppliers resolve only after register has been called with the mod event bus.
 */
package com.example.magicalcharacters.sound;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "magicalcharacters");

    // The Requiem's heartbeat.
    public static final Supplier<SoundEvent> REQUIEM_HEARTBEAT = registerSound("requiem_heartbeat");
    // The Requiem's explosion.
    public static final Supplier<SoundEvent> REQUIEM_EXPLODE = registerSound("requiem_explode");
    // The Spirit Crusher's howl.
    public static final Supplier<SoundEvent> SPIRIT_CRUSHER_HOWL = registerSound("spirit_crusher_howl");

    /**
     * The sound id's path equals the given name. Variable-range events have no fixed hearing
     * distance.
     */
    private static Supplier<SoundEvent> registerSound(String name) {
        return SOUNDS.register(name,
                () -> SoundEvent.createVariableRangeEvent(
                        ResourceLocation.fromNamespaceAndPath("magicalcharacters", name)));
    }

    public static void register(IEventBus eventBus) {
        SOUNDS.register(eventBus);
    }
}
