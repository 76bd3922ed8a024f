// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.platform;

/** A fixed 1280x720 window at GUI scale 2; nothing is shown. */
public class Window {
    public int getGuiScaledWidth() { return 640; }

    public int getGuiScaledHeight() { return 360; }
}
