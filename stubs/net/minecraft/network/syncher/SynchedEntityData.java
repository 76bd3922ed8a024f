// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

/** Values of an entity's synced fields, in an array indexed by accessor id. */
public class SynchedEntityData {
    /** Ids handed out so far per class; a subclass continues after its nearest ancestor's ids. */
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
    private final Entity holder;
    private final EntityDataAccessor<?>[] accessors;
    private final Object[] values;

    private SynchedEntityData(Entity holder, EntityDataAccessor<?>[] accessors, Object[] values) {
        this.holder = holder;
        this.accessors = accessors;
        this.values = values;
    }

    /**
     * No upper bound is checked here, unlike the game, which throws once an id would pass 254.
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer count = ID_COUNTS.get(c);
            if (count != null) {
                id = count;
                break;
            }
        }
        ID_COUNTS.put(clazz, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (accessor.id() >= this.values.length || this.accessors[accessor.id()] == null) {
            throw new IllegalArgumentException("Data " + accessor.id() + " is not defined for " + this.holder.getClass().getName());
        }
        return (T) this.values[accessor.id()];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        this.get(accessor);
        if (!Objects.equals(this.values[accessor.id()], value)) {
            this.values[accessor.id()] = value;
            this.holder.onSyncedDataUpdated(accessor);
        }
    }

    /** Stand-in helper for the client mirror: takes every value of the server copy. */
    public void copyFrom(SynchedEntityData other) {
        for (int i = 0; i < this.values.length && i < other.values.length; i++) {
            if (this.accessors[i] != null && !Objects.equals(this.values[i], other.values[i])) {
                this.values[i] = other.values[i];
                this.holder.onSyncedDataUpdated(this.accessors[i]);
            }
        }
    }

    public static class Builder {
        private final Entity holder;
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Entity holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (this.accessors.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            }
            this.accessors.put(accessor.id(), accessor);
            this.values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            // The array is sized by the largest defined id, and unset slots stay null; the game's
            // build throws when any id of the entity class is left undefined.
            int size = this.accessors.keySet().stream().mapToInt(i -> i + 1).max().orElse(0);
            EntityDataAccessor<?>[] a = new EntityDataAccessor<?>[size];
            Object[] v = new Object[size];
            this.accessors.forEach((id, acc) -> a[id] = acc);
            this.values.forEach((id, val) -> v[id] = val);
            return new SynchedEntityData(this.holder, a, v);
        }
    }
}
