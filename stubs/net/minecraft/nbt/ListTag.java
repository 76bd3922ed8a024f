// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of tags of one type. The stand-in also holds the byte, int and long arrays in it (id 7, 11 or 12,
 * elements numeric), so UUIDs and array payloads read from files stay available.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private final byte id;

    public ListTag() {
        this(TAG_LIST);
    }

    ListTag(byte id) {
        this.id = id;
    }

    @Override
    public byte getId() { return id; }

    /** The type of the elements, TAG_END while empty. */
    public int getElementType() { return list.isEmpty() ? TAG_END : list.get(0).getId(); }

    @Override
    public Tag get(int i) { return list.get(i); }

    @Override
    public Tag set(int i, Tag tag) { return list.set(i, tag); }

    @Override
    public void add(int i, Tag tag) { list.add(i, tag); }

    @Override
    public Tag remove(int i) { return list.remove(i); }

    @Override
    public int size() { return list.size(); }

    public CompoundTag getCompound(int i) {
        return i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public int getInt(int i) { return i < size() && get(i) instanceof NumericTag n ? n.getAsInt() : 0; }


    @Override
    public ListTag copy() {
        ListTag copy = new ListTag(id);
        list.forEach(t -> copy.add(t.copy()));
        return copy;
    }

    @Override
    public String getAsString() { return list.toString(); }
}
