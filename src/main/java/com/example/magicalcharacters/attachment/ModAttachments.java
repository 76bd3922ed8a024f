package com.example.magicalcharacters.attachment;

import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.MagicianData;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.StringTag;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Per-player data attachments. Each type has a default, because some callers read it without
 * checking hasData first, and that read attaches the default.
 */
public final class ModAttachments {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "magicalcharacters");

    /**
     * Having no CHARACTER attachment means "not chosen yet". The default is Heart Collector
     * because the skill handlers already treat a player without the attachment as one. The choice
     * is saved by its id, so it outlives a re-login, and is copied on death, so it outlives a respawn.
     */
    public static final Supplier<AttachmentType<CharacterData>> CHARACTER = ATTACHMENT_TYPES.register("character",
            () -> AttachmentType.builder(() -> new CharacterData(CharacterType.HEART_COLLECTOR))
                    .serialize(new IAttachmentSerializer<StringTag, CharacterData>() {
                        @Override
                        public CharacterData read(IAttachmentHolder holder, StringTag tag, HolderLookup.Provider provider) {
                            return new CharacterData(CharacterType.byId(tag.getAsString()));
                        }

                        @Override
                        public StringTag write(CharacterData data, HolderLookup.Provider provider) {
                            return StringTag.valueOf(data.character.id());
                        }
                    })
                    .copyOnDeath()
                    .build());
    public static final Supplier<AttachmentType<PlayerCooldownData>> COOLDOWNS = ATTACHMENT_TYPES.register("cooldowns",
            () -> AttachmentType.builder(() -> new PlayerCooldownData()).build());
    public static final Supplier<AttachmentType<MagicianData>> MAGICIAN = ATTACHMENT_TYPES.register("magician",
            () -> AttachmentType.builder(() -> new MagicianData()).build());

    private ModAttachments() {}

    /**
     * Must be given the mod event bus, or none of these types get registered.
     */
    public static void register(IEventBus eventBus) {
        ATTACHMENT_TYPES.register(eventBus);
    }
}
