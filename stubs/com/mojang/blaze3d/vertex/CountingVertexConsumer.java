// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/** Stand-in sink: counts the vertices and keeps the last position and colour drawn. */
public class CountingVertexConsumer implements VertexConsumer {
    public int vertices;
    public final Vector3f last = new Vector3f();
    public int lastAlpha = -1;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        last.set(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        lastAlpha = a;
        return this;
    }
}
