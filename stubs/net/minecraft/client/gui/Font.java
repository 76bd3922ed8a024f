// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.client.gui;

/** A fixed-width stand-in font: 6 pixels per character. */
public class Font {
    public int width(String text) { return text.length() * 6; }
}
