package com.example.magicalcharacters.client.gui;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.SphereType;
import com.example.magicalcharacters.client.CharacterClientData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * The orbs on the wrist are small and the invoked spell has no other display, so the magician's
 * three sphere slots and spell name sit above the hotbar.
 */
public final class MagicianSphereOverlay {
    /**
     * Slot colours by SphereType ordinal: Quas blue, Wex violet, Exort orange.
     */
    private static final int[] COLOURS = {0xFF3070FF, 0xFFC040FF, 0xFFFF7020};

    private MagicianSphereOverlay() {}

    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || CharacterClientData.get() != CharacterType.MAGICIAN) return;
        GuiGraphics g = event.getGuiGraphics();
        List<SphereType> spheres = CharacterClientData.spheres();
        int x = g.guiWidth() / 2 - 26;
        int y = g.guiHeight() - 62;
        // Oldest sphere on the left; empty slots stay dark so the queue length reads at a glance.
        for (int i = 0; i < 3; i++) {
            boolean filled = i < spheres.size();
            g.fill(x + i * 18, y, x + i * 18 + 16, y + 16, filled ? COLOURS[spheres.get(i).ordinal()] : 0x80000000);
            if (filled) g.drawString(mc.font, spheres.get(i).name().substring(0, 1), x + i * 18 + 5, y + 4, 0xFFFFFFFF);
        }
        g.drawCenteredString(mc.font, CharacterClientData.spell(), g.guiWidth() / 2, y - 11, 0xFFFFFFFF);
    }
}
