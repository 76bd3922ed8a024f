package com.example.magicalcharacters.character;

import com.example.magicalcharacters.attachment.ModAttachments;

import net.minecraft.server.level.ServerPlayer;

/** The character a player has chosen. A new choice replaces the whole attachment. */
public class CharacterData {
    public final CharacterType character;

    public CharacterData(CharacterType character) {
        this.character = character;
    }

    /** The player's character, or null before the first choice; reading it attaches nothing. */
    public static CharacterType of(ServerPlayer player) {
        return player.hasData(ModAttachments.CHARACTER.get()) ? player.getData(ModAttachments.CHARACTER.get()).character : null;
    }
}
