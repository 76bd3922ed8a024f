// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/** Keeps the render state the mod sets, so a run can check it is restored; nothing is drawn. */
public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    /** The model-view matrix last applied from the stack. */
    public static final Matrix4f modelViewMatrix = new Matrix4f();
    public static boolean depthTest = true;
    public static boolean depthMask = true;

    private RenderSystem() {}

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW_STACK; }

    public static void applyModelViewMatrix() { modelViewMatrix.set(MODEL_VIEW_STACK); }

    public static void disableDepthTest() { depthTest = false; }

    public static void enableDepthTest() { depthTest = true; }

    public static void depthMask(boolean mask) { depthMask = mask; }
}
