// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Named tags; getters answer 0, false, "" or an empty tag for a missing key or a key of another type. */
public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, whereas the game's compound keeps its tags in a plain hash
     * map with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() { return TAG_COMPOUND; }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public int size() { return tags.size(); }

    public boolean contains(String key) { return tags.containsKey(key); }

    /** Whether the key holds a tag of that type; TAG_ANY_NUMERIC matches every number. */
    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.getId() == type || type == TAG_ANY_NUMERIC && tag instanceof NumericTag;
    }

    /**
     * A null tag is stored here without complaint, unlike the game, which throws
     * IllegalArgumentException for a null value.
     */
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public Tag get(String key) { return tags.get(key); }

    public void remove(String key) { tags.remove(key); }

    public void putInt(String key, int v) { put(key, new NumericTag(TAG_INT, v)); }

    public void putLong(String key, long v) { put(key, new NumericTag(TAG_LONG, v)); }

    public void putFloat(String key, float v) { put(key, new NumericTag(TAG_FLOAT, v)); }

    public void putDouble(String key, double v) { put(key, new NumericTag(TAG_DOUBLE, v)); }

    public void putBoolean(String key, boolean v) { put(key, new NumericTag(TAG_BYTE, (byte) (v ? 1 : 0))); }

    public void putString(String key, String v) { put(key, StringTag.valueOf(v)); }

    /** A UUID is four ints, most significant first. */
    public void putUUID(String key, UUID id) {
        ListTag ints = new ListTag(TAG_INT_ARRAY);
        long[] halves = {id.getMostSignificantBits(), id.getLeastSignificantBits()};
        for (long half : halves) {
            ints.add(new NumericTag(TAG_INT, (int) (half >> 32)));
            ints.add(new NumericTag(TAG_INT, (int) half));
        }
        put(key, ints);
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof ListTag l && l.getId() == TAG_INT_ARRAY && l.size() == 4;
    }

    public UUID getUUID(String key) {
        if (!hasUUID(key)) throw new IllegalArgumentException("No UUID at " + key);
        ListTag l = (ListTag) tags.get(key);
        return new UUID((long) l.getInt(0) << 32 | l.getInt(1) & 0xFFFFFFFFL,
                (long) l.getInt(2) << 32 | l.getInt(3) & 0xFFFFFFFFL);
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public int getInt(String key) { return number(key) == null ? 0 : number(key).getAsInt(); }

    public long getLong(String key) { return number(key) == null ? 0 : number(key).getAsLong(); }

    public float getFloat(String key) { return number(key) == null ? 0 : number(key).getAsFloat(); }

    public double getDouble(String key) { return number(key) == null ? 0 : number(key).getAsDouble(); }

    public boolean getBoolean(String key) { return getInt(key) != 0; }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under the key if its elements have the type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int type) {
        Tag tag = tags.get(key);
        if (tag instanceof ListTag l && l.getId() == TAG_LIST && (l.isEmpty() || l.getElementType() == type)) {
            return l;
        }
        return new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    /**
     * Gives the map's own text, such as {a=1}, not the game's SNBT form, such as {a:1}, which adds
     * type suffixes like 1b or 5L to the numbers.
     */
    @Override
    public String getAsString() { return tags.toString(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() { return getAsString(); }
}
