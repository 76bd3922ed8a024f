// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.server.MinecraftServer;

/** One server's rule values; rules are declared once, globally, through register. */
public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name);
        if (TYPES.keySet().stream().anyMatch(k -> k.id.equals(name))) throw new IllegalStateException("Duplicate game rule registration for " + name);
        TYPES.put(key, type);
        return key;
    }

    /** A rule declared after this object was made still starts at its default. */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> {
            Type<?> type = TYPES.get(k);
            if (type == null) throw new IllegalArgumentException("Unknown game rule " + k);
            return type.createRule();
        });
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    /** Stand-in for the /gamerule command: sets a boolean rule by name; false for an unknown rule or value. */
    public boolean setByName(String name, String value, MinecraftServer server) {
        for (Key<?> key : TYPES.keySet()) {
            if (key.id.equals(name) && getRule(key) instanceof BooleanValue rule && (value.equals("true") || value.equals("false"))) {
                rule.set(Boolean.parseBoolean(value), server);
                return true;
            }
        }
        return false;
    }

    public enum Category {
        PLAYER
    }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) {
            this.id = id;
        }

        @Override
        public String toString() { return id; }
    }

    public static final class Type<T extends Value<T>> {
        private final Function<Type<T>, T> constructor;

        Type(Function<Type<T>, T> constructor) {
            this.constructor = constructor;
        }

        public T createRule() { return constructor.apply(this); }
    }

    public abstract static class Value<T extends Value<T>> {
        protected final Type<T> type;

        protected Value(Type<T> type) {
            this.type = type;
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(Type<BooleanValue> type, boolean value) {
            super(type);
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return new Type<>(t -> new BooleanValue(t, defaultValue));
        }

        public boolean get() { return value; }

        /**
         * The server argument is ignored here, and no change callback runs, whereas the game's
         * BooleanValue.set also notifies the rule's change callback through the server.
         */
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        public String toString() { return Boolean.toString(value); }
    }
}
