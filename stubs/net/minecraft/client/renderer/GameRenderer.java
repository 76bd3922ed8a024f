// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** Owns the main camera and the background blur, which may run once a frame. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private boolean blurredThisFrame;

    public Camera getMainCamera() { return mainCamera; }

    public void processBlurEffect(float partialTick) {
        if (blurredThisFrame) throw new IllegalStateException("Can only blur once per frame");
        blurredThisFrame = true;
    }

    /** Stand-in: a new frame begins, so the blur may run again. */
    public void beginFrame() { blurredThisFrame = false; }
}
