// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/** An item type. */
public class Item {
    public Item(Properties properties) {
    }

    @Override
    public String toString() {
        Object id = BuiltInRegistries.ITEM.getKey(this);
        return "Item{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }

    public static class Properties {
    }
}
