// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Builds the damage sources of one level from its damage type registry. */
public class DamageSources {
    private final Registry<DamageType> types;
    private final DamageSource magic;
    private final DamageSource inFire;
    private final DamageSource fellOutOfWorld;

    /**
     * This stub builds only these five sources, whereas the game's class offers one for each
     * vanilla damage type.
     */
    public DamageSources(RegistryAccess access) {
        this.types = access.registryOrThrow(Registries.DAMAGE_TYPE);
        this.magic = this.source(DamageTypes.MAGIC, null, null);
        this.inFire = this.source(DamageTypes.IN_FIRE, null, null);
        this.fellOutOfWorld = this.source(DamageTypes.FELL_OUT_OF_WORLD, null, null);
    }

    private DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(this.types.getHolderOrThrow(key), direct, causing);
    }

    public DamageSource magic() {
        return this.magic;
    }

    public DamageSource inFire() {
        return this.inFire;
    }

    public DamageSource fellOutOfWorld() {
        return this.fellOutOfWorld;
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return this.source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return this.source(DamageTypes.PLAYER_ATTACK, player, player);
    }
}
