// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** A named key binding with a queue of presses. */
public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** Takes one queued press; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }

    /** Stand-in: whether this mapping listens to that key or mouse button. */
    public boolean isBoundTo(InputConstants.Type type, int keyCode) {
        return this.type == type && this.keyCode == keyCode;
    }

    /** Stand-in for a key press: queues one click. */
    public void click() { clickCount++; }

    @Override
    public String toString() { return name + "(" + type + " " + keyCode + ", " + category + ")"; }
}
