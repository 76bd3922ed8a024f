package com.example.magicalcharacters.client;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.SphereType;

import java.util.List;

/**
 * The client's copy of the server-side character and magician state, set only by sync packets.
 * The character is null until the first sync; spell and spheres are never null.
 */
public final class CharacterClientData {
    private static CharacterType character;
    private static List<SphereType> spheres = List.of();
    private static String spell = "none";

    private CharacterClientData() {}

    public static CharacterType get() {
        return character;
    }

    public static void set(CharacterType type) {
        character = type;
    }

    public static String spell() {
        return spell;
    }

    public static List<SphereType> spheres() {
        return spheres;
    }

    /** Copies the list, so later changes to the caller's list do not leak in. */
    public static void setMagician(List<SphereType> newSpheres, String newSpell) {
        spheres = List.copyOf(newSpheres);
        spell = newSpell == null ? "none" : newSpell;
    }
}
