/*
 * Registers the block entity type for the heart ejector in a deferred register and exposes its
 * supplier. register must receive the mod event bus, like ModBlocks.register does.
 */
package com.example.magicalcharacters.block.entity;

import com.example.magicalcharacters.block.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "magicalcharacters");

    /**
     * The heart ejector block is looked up inside the factory lambda, so it is resolved only when
     * the type is built during registration. Blocks are registered before block entity types, so
     * the block exists by then. The null passes no data-fixer type.
     */
    public static final Supplier<BlockEntityType<HeartEjectorBlockEntity>> HEART_EJECTOR =
            BLOCK_ENTITY_TYPES.register("heart_ejector", () -> BlockEntityType.Builder
                    .of(HeartEjectorBlockEntity::new, ModBlocks.HEART_EJECTOR.get())
                    .build(null));

    private ModBlockEntities() {
    }

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITY_TYPES.register(eventBus);
    }
}
