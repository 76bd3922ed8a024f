package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Supplier;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.block.ModBlocks;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.client.CharacterClientData;
import com.example.magicalcharacters.client.gui.CharacterSelectScreen;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.network.CharacterSelectPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

class LoadingAndPickerTest {

    /** Both entry points, as the host loads them: content in the registries, the five keys, a renderer per entity type. */
    @Test
    void bothEntryPointsRegisterTheirEntries() {
        HostSession s = HostSession.as("1 - Crip");
        registered(BuiltInRegistries.BLOCK, ModBlocks.ICE_WALL, ModBlocks.HEART_EJECTOR, ModBlocks.SOUL_VESSEL, ModBlocks.AETHER_HEART);
        registered(BuiltInRegistries.MOB_EFFECT, ModEffects.AGHANIM_SHARD, ModEffects.AGHANIM_BLESSING);
        registered(NeoForgeRegistries.ATTACHMENT_TYPES, ModAttachments.CHARACTER, ModAttachments.COOLDOWNS, ModAttachments.MAGICIAN);
        for (Supplier<? extends EntityType<?>> type : List.of(ModEntities.SPIRIT_CRUSHER, ModEntities.HEART_EJECTOR_HEART,
                ModEntities.REQUIEM_SOUL, ModEntities.SPELL_VISUAL, ModEntities.SHAMAN_WARD, ModEntities.SHAMAN_LIGHTNING_BEAM, ModEntities.SHAMAN_SPIT)) {
            registered(BuiltInRegistries.ENTITY_TYPE, type);
            assertNotNull(s.client().getEntityRenderDispatcher().getRenderer(type.get().create(s.client().level)));
        }
        List<String> keys = s.client().options.keyMappings.stream().map(KeyMapping::getName).toList();
        for (int i = 1; i <= 5; i++) assertTrue(keys.contains("key.magicalcharacters.skill_" + i));
    }

    /**
     * Join opens the six-button picker, drawn with its title over the blurred level, which Escape
     * leaves open; a choice is stored on the server and mirrored on the client, except an unknown
     * one or one sent while a Requiem cast charges.
     */
    @Test
    void pickerStoresTheChoiceButNotDuringRequiem() {
        HostSession s = new HostSession();
        s.run("join Tester", "esc");
        CharacterSelectScreen picker = assertInstanceOf(CharacterSelectScreen.class, s.client().screen);
        assertEquals(6, picker.renderables.stream().filter(Button.class::isInstance).count());
        assertTrue(s.run("render").contains("hud: Choose your character"));
        s.run("click 3 - Magician", "tick 1");
        assertNull(s.client().screen);
        chosen(s, CharacterType.MAGICIAN);
        s.client().getConnection().send(new CharacterSelectPacket("heart_collector"));
        chosen(s, CharacterType.HEART_COLLECTOR);
        s.client().getConnection().send(new CharacterSelectPacket("nobody"));
        s.run("key c", "tick 1");
        s.client().getConnection().send(new CharacterSelectPacket("crip"));
        s.run("tick 40"); // lets the charge end, so the client lock does not outlive the test
        chosen(s, CharacterType.HEART_COLLECTOR);
    }

    /**
     * The choice outlives a death, as the respawned body keeps the Magician's spheres working, and a
     * re-login, which tells a client that knows nothing yet the saved choice instead of opening the picker.
     */
    @Test
    void choiceSurvivesRespawnAndRelogin() {
        HostSession s = HostSession.as("3 - Magician");
        s.run("respawn");
        MagicianTest.invoke(s, "zzz");
        assertEquals("cold_snap", s.player().getData(ModAttachments.MAGICIAN.get()).spell);
        s.run("leave");
        CharacterClientData.set(null);
        s.run("join Tester");
        assertNull(s.client().screen);
        chosen(s, CharacterType.MAGICIAN);
    }

    /** The choice as the server stores it and the client mirrors it. */
    private static void chosen(HostSession s, CharacterType type) {
        assertEquals(type, CharacterData.of(s.player()));
        assertEquals(type, CharacterClientData.get());
    }

    @SafeVarargs
    private static <T> void registered(Registry<T> registry, Supplier<? extends T>... entries) {
        for (Supplier<? extends T> entry : entries) assertEquals("magicalcharacters", registry.getKey(entry.get()).getNamespace());
    }
}
