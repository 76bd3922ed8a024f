package com.example.magicalcharacters.client.gui;

import com.example.magicalcharacters.client.CooldownClientState;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * The server answers a press on cooldown only with the seconds left, so this list at the left edge
 * is where the player sees how long to wait.
 */
public final class CooldownOverlay {
    private CooldownOverlay() {}

    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        GuiGraphics g = event.getGuiGraphics();
        // One "label: Ns" line per label, downwards from the middle of the screen.
        int y = g.guiHeight() / 2;
        for (Map.Entry<String, Integer> entry : CooldownClientState.remaining().entrySet()) {
            g.drawString(mc.font, entry.getKey() + ": " + entry.getValue() + "s", 4, y, 0xFFFFD040);
            y += 10;
        }
    }
}
