// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/** Reads gzipped NBT files such as structure templates. */
public final class NbtIo {
    private NbtIo() {}

    /** The root compound of a gzipped NBT stream (type byte 10, a name, then the payload). */
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        // The accounter is ignored, so no size or nesting limit applies, unlike the game, which
        // charges every tag it reads against the accounter.
        DataInputStream data = new DataInputStream(new GZIPInputStream(in));
        if (data.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound");
        data.readUTF();
        return (CompoundTag) read(data, Tag.TAG_COMPOUND);
    }

    private static Tag read(DataInput in, byte type) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: return new NumericTag(type, in.readByte());
            case Tag.TAG_SHORT: return new NumericTag(type, in.readShort());
            case Tag.TAG_INT: return new NumericTag(type, in.readInt());
            case Tag.TAG_LONG: return new NumericTag(type, in.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(type, in.readFloat());
            case Tag.TAG_DOUBLE: return new NumericTag(type, in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: return readArray(in, type, Tag.TAG_BYTE);
            case Tag.TAG_INT_ARRAY: return readArray(in, type, Tag.TAG_INT);
            case Tag.TAG_LONG_ARRAY: return readArray(in, type, Tag.TAG_LONG);
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(read(in, elementType));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
                    String name = in.readUTF();
                    compound.put(name, read(in, t));
                }
                return compound;
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static ListTag readArray(DataInput in, byte arrayType, byte elementType) throws IOException {
        ListTag array = new ListTag(arrayType);
        for (int i = in.readInt(); i > 0; i--) array.add(read(in, elementType));
        return array;
    }
}
