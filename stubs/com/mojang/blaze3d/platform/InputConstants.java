// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.platform;

/** Key codes the mod binds (GLFW numbering) and the input kinds a key mapping can use. */
public final class InputConstants {
    public static final int KEY_C = 67;
    public static final int KEY_V = 86;
    public static final int KEY_X = 88;
    public static final int KEY_Z = 90;
    public static final int KEY_ESCAPE = 256;

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    private InputConstants() {}
}
