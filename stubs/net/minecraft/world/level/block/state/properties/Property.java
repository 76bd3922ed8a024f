// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/** A named block-state property with a fixed list of values (the first is the default). */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() { return name; }

    public Collection<T> getPossibleValues() { return values; }

    /** Parses the value as written in structure files and block-state names. */
    public Optional<T> getValue(String text) {
        return values.stream().filter(v -> v.toString().equals(text)).findFirst();
    }

    @Override
    public String toString() { return name; }
}
