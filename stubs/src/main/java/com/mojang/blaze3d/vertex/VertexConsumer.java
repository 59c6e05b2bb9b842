// Plain stand-in for com.mojang.blaze3d.vertex.VertexConsumer (Minecraft 1.20.1), written from how this mod calls it; it takes whole cubes, not vertices.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.model.geom.ModelPart;
import org.joml.Matrix4f;

@FunctionalInterface
public interface VertexConsumer {
    /** A cube in model pixels (1/16 block), placed by the given pose. */
    void addCube(Matrix4f pose, ModelPart.Cube cube);
}
