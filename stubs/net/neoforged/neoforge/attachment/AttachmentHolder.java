// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Holds attached data by type; reading a type that was never set stores and returns its default. */
public class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    public boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return hasData(type.get());
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.defaultValue.get());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    /** Returns the previous value, or null. */
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        if (data == null) throw new IllegalArgumentException("Attachment data must not be null");
        return (T) attachments.put(type, data);
    }

    public <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }

    /** Stand-in: the attachments that have a serializer, by type id, as the game saves them with the player. */
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            if (type.serializer != null) tag.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), type.write(value, provider));
        });
        return tag;
    }

    /** Stand-in: reads back what serializeAttachments wrote, as the game loads a player. */
    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String id : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(id));
            if (type != null && type.serializer != null) attachments.put(type, type.serializer.read(this, tag.get(id), provider));
        }
    }

    /** Stand-in: takes the copy-on-death attachments of the body that died, copied through their serializers. */
    public void copyAttachmentsOnDeath(AttachmentHolder dead, HolderLookup.Provider provider) {
        dead.attachments.forEach((type, value) -> {
            if (type.copyOnDeath) attachments.put(type, type.serializer.read(this, type.write(value, provider), provider));
        });
    }
}
