// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.client;

/** Where the camera sits relative to the player. */
public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT;

    public boolean isFirstPerson() { return this == FIRST_PERSON; }

    public boolean isMirrored() { return this == THIRD_PERSON_FRONT; }
}
