package com.example.magicalcharacters.client.gui;

import com.example.magicalcharacters.client.RequiemClientLockState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * The server pins a Heart Collector in place while Requiem charges; this wash tells the player why
 * they cannot move.
 */
public final class RequiemOverlay {
    private RequiemOverlay() {}

    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || !RequiemClientLockState.isLocked()) return;
        GuiGraphics g = event.getGuiGraphics();
        // A translucent dark red over the whole screen, with the name just above the crosshair.
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), 0x50400008);
        g.drawCenteredString(mc.font, "Requiem", g.guiWidth() / 2, g.guiHeight() / 2 - 20, 0xFFFF2030);
    }
}
