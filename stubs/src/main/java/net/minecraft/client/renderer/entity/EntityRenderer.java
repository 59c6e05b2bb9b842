// Plain stand-in for net.minecraft.client.renderer.entity.EntityRenderer (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    public float shadowRadius;

    /**
     * Ignores the context; the real one keeps its dispatcher and font.
     */
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract ResourceLocation m_5478_(T entity);

    public abstract void m_7392_(T entity, float yaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight);
}
