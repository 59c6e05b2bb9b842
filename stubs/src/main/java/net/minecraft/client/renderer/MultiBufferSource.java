// Plain stand-in for net.minecraft.client.renderer.MultiBufferSource (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);
}
