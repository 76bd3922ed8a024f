package com.example.magicalcharacters.character;

import java.util.Locale;

/** The playable characters, in the order the picker shows them. */
public enum CharacterType {
    CRIP, HEART_COLLECTOR, MAGICIAN, REALITY_SCALER, SPIRIT_CRUSHER, SHADOW_SHAMAN;

    /** The id sent over the network, e.g. "reality_scaler". */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Returns null for an unknown id, so a packet handler can ignore it. */
    public static CharacterType byId(String id) {
        for (CharacterType type : values()) {
            if (type.id().equals(id)) {
                return type;
            }
        }
        return null;
    }
}
