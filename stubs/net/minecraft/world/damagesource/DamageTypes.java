// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the damage types the mod and the host use; each registers itself on first use. */
public interface DamageTypes {
    ResourceKey<DamageType> GENERIC = register("generic");
    ResourceKey<DamageType> MAGIC = register("magic");
    ResourceKey<DamageType> IN_FIRE = register("in_fire");
    ResourceKey<DamageType> MOB_ATTACK = register("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = register("out_of_world");

    private static ResourceKey<DamageType> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        BuiltInRegistries.<DamageType>byKey(Registries.DAMAGE_TYPE).register(id, new DamageType(name));
        return ResourceKey.create(Registries.DAMAGE_TYPE, id);
    }
}
