// Plain stand-in for net.minecraft.client.renderer.MultiBufferSource (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Holds each pass's vertices until its batch ends; they are drawn then, under the render state of that moment. */
    abstract class BufferSource implements MultiBufferSource {
        public abstract void m_109912_(RenderType type);
    }
}
