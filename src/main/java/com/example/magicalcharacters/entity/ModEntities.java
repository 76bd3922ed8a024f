/*
 * Collects the mod's entity types in a DeferredRegister under the magicalcharacters namespace.
 * register(modBus) must run for these entries to be created. Each Supplier resolves only after the
 * registry has been filled. registerAttributes hands SpiritCrusherEntity its attribute set through
 * EntityAttributeCreationEvent. It is the one type given attributes here and the one registered as
 * MONSTER.
 */
package com.example.magicalcharacters.entity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {

    /**
     * Deferred so the types are built during the registry event, not when this class loads.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "magicalcharacters");

    /**
     * A 0.38-block cube matching the heart's hitbox; updateInterval 1 syncs it every tick, which
     * suits the server-driven fade and rise.
     */
    public static final Supplier<EntityType<HeartEjectorHeartEntity>> HEART_EJECTOR_HEART =
            ENTITIES.register("heart_ejector_heart", () -> EntityType.Builder
                    .<HeartEjectorHeartEntity>of(HeartEjectorHeartEntity::new, MobCategory.MISC)
                    .sized(0.38F, 0.38F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build("heart_ejector_heart")
    );

    /**
     * A 9 by 9 block body tracked out to 128 chunks, so clients see it from far away.
     */
    public static final Supplier<EntityType<SpiritCrusherEntity>> SPIRIT_CRUSHER =
            ENTITIES.register("spirit_crusher", () -> EntityType.Builder
                    .<SpiritCrusherEntity>of(SpiritCrusherEntity::new, MobCategory.MONSTER)
                    .sized(9.0F, 9.0F)
                    .clientTrackingRange(128)
                    .updateInterval(1)
                    .build("spirit_crusher")
    );

    /**
     * Must be registered on the mod event bus; calling get() here is fine because attribute
     * creation fires after registration.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(SPIRIT_CRUSHER.get(), SpiritCrusherEntity.createAttributes().build());
    }

    /**
     * The widest tracking range here, 512 chunks, on a 0.2-block box.
     */
    public static final Supplier<EntityType<SpellVisualEntity>> SPELL_VISUAL =
            ENTITIES.register("spell_visual", () -> EntityType.Builder
                    .<SpellVisualEntity>of(SpellVisualEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .clientTrackingRange(512)
                    .updateInterval(1)
                    .build("spell_visual")
    );

    /**
     * Sized at 0.78 blocks, about twice the heart's box.
     */
    public static final Supplier<EntityType<RequiemSoulEntity>> REQUIEM_SOUL =
            ENTITIES.register("requiem_soul", () -> EntityType.Builder
                    .<RequiemSoulEntity>of(RequiemSoulEntity::new, MobCategory.MISC)
                    .sized(0.78F, 0.78F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build("requiem_soul")
    );

    /**
     * A 0.9 wide by 3 tall box, the only non-cubic size in this register.
     */
    public static final Supplier<EntityType<ShamanWardEntity>> SHAMAN_WARD =
            ENTITIES.register("shaman_ward", () -> EntityType.Builder
                    .<ShamanWardEntity>of(ShamanWardEntity::new, MobCategory.MISC)
                    .sized(0.9F, 3.0F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build("shaman_ward")
    );

    /**
     * A 0.05-block box, the smallest here.
     */
    public static final Supplier<EntityType<ShamanLightningBeamEntity>> SHAMAN_LIGHTNING_BEAM =
            ENTITIES.register("shaman_lightning_beam", () -> EntityType.Builder
                    .<ShamanLightningBeamEntity>of(ShamanLightningBeamEntity::new, MobCategory.MISC)
                    .sized(0.05F, 0.05F)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .build("shaman_lightning_beam")
    );

    public static final Supplier<EntityType<ShamanSpitEntity>> SHAMAN_SPIT =
            ENTITIES.register("shaman_spit", () -> EntityType.Builder
                    .<ShamanSpitEntity>of(ShamanSpitEntity::new, MobCategory.MISC)
                    .sized(0.28F, 0.28F)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .build("shaman_spit")
    );

    /**
     * Attaches the deferred register to the mod bus; if this is never called, every Supplier above
     * fails to resolve.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
    }
}
