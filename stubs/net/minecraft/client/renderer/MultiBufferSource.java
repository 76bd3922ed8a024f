// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.CountingVertexConsumer;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

/** Hands out one vertex sink per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Stand-in buffer source: a counting sink per render type; a flush adds the batch to {@code flushed}. */
    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, CountingVertexConsumer> buffers = new LinkedHashMap<>();
        public int flushed;

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new CountingVertexConsumer());
        }

        public void endBatch(RenderType type) {
            CountingVertexConsumer batch = buffers.remove(type);
            if (batch != null) flushed += batch.vertices;
        }

        public void endBatch() {
            for (CountingVertexConsumer batch : buffers.values()) flushed += batch.vertices;
            buffers.clear();
        }

        /** Every vertex written since creation, flushed or still queued. */
        public int vertexCount() {
            int n = flushed;
            for (CountingVertexConsumer batch : buffers.values()) n += batch.vertices;
            return n;
        }
    }
}
