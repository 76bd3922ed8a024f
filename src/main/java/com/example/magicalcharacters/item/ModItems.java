package com.example.magicalcharacters.item;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "magicalcharacters");

    /**
     * Never obtained in play: SpellVisualRenderer draws it as the chaos meteor, so the meteor's
     * look comes from an item model.
     */
    public static final Supplier<Item> METEOR_VISUAL = ITEMS.register("meteor_visual", () -> new Item(new Item.Properties()));

    private ModItems() {
    }

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
