// Plain stand-in for net.minecraft.client.renderer.entity.ItemRenderer (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class ItemRenderer {
    /** Every item is drawn as one flat 16x16x1 pixel slab centred on the pose. */
    private static final ModelPart.Cube SLAB = new ModelPart.Cube(0, 0, -8, -8, -0.5F, 16, 16, 1);

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
            PoseStack poseStack, MultiBufferSource buffer, @Nullable Level level, int seed) {
        if (stack.m_41619_()) return;
        ResourceLocation id = BuiltInRegistries.ITEM.m_7981_(stack.getItem());
        ResourceLocation model = new ResourceLocation(id.m_135827_(), "item/" + id.m_135815_());
        buffer.getBuffer(new RenderType("item", model)).addCube(poseStack.pose(), SLAB);
    }
}
