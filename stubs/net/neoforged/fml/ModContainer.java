// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;

/** One loaded mod and its own event bus. */
public class ModContainer {
    private final IEventBus eventBus;

    ModContainer(IEventBus eventBus) {
        this.eventBus = eventBus;
    }

    public IEventBus getEventBus() { return eventBus; }
}
