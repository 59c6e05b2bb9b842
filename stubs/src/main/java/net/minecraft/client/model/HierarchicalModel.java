// Plain stand-in for net.minecraft.client.model.HierarchicalModel (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public abstract class HierarchicalModel<E extends Entity> extends EntityModel<E> {
    public abstract ModelPart m_142109_();

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer) {
        m_142109_().render(poseStack, buffer);
    }
}
