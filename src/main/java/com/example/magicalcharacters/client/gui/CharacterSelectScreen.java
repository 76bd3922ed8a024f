/*
 * Shows a modal character picker whose six buttons each send the chosen CharacterType's id to the
 * server in a CharacterSelectPacket and then close the screen. Instances come only from the static
 * open(), which puts a fresh screen on the client. Escape is disabled, so a button click is the
 * screen's own way out.
 */
package com.example.magicalcharacters.client.gui;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.network.CharacterSelectPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CharacterSelectScreen extends Screen {

    /**
     * Private, so open() is the only way to build this screen.
     */
    private CharacterSelectScreen() {
        super(Component.literal("Choose your character"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new CharacterSelectScreen());
    }

    @Override
    protected void init() {
        // Buttons are 240 wide and centred; the column starts 108 above mid-height and steps 28
        // per button (20 tall plus an 8 gap), so the sixth button's top sits at y + 140.
        int buttonWidth = 240;
        int x = (this.width - buttonWidth) / 2;
        int y = this.height / 2 - 108;

        addRenderableWidget(Button.builder(Component.literal("1 - Crip"),
                b -> select(CharacterType.CRIP)).bounds(x, y, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("2 - Heart Collector"),
                b -> select(CharacterType.HEART_COLLECTOR)).bounds(x, y + 28, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("3 - Magician"),
                b -> select(CharacterType.MAGICIAN)).bounds(x, y + 56, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("4 - Reality Scaler"),
                b -> select(CharacterType.REALITY_SCALER)).bounds(x, y + 84, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("5 - Spirit Crusher"),
                b -> select(CharacterType.SPIRIT_CRUSHER)).bounds(x, y + 112, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("6 - Snake Shaman"),
                b -> select(CharacterType.SHADOW_SHAMAN)).bounds(x, y + 140, buttonWidth, 20).build());
    }

    /**
     * The packet is sent only while a server connection exists, but the screen closes either way,
     * so without a connection the choice is simply dropped.
     */
    private void select(CharacterType type) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() != null) {
            mc.getConnection().send(new CharacterSelectPacket(type.id()));
        }
        mc.setScreen(null);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Returning false keeps Escape from dismissing the picker, leaving the buttons as the
        // exit.
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super draws the background and then the widgets, so the title goes last, on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 86, 0xFFFFFF);
    }
}
