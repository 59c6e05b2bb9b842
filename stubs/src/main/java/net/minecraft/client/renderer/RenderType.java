// Plain stand-in for net.minecraft.client.renderer.RenderType (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named draw pass over one texture (for items: the item's model location). */
public record RenderType(String name, ResourceLocation texture) {
    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType m_110491_(ResourceLocation texture) {
        return new RenderType("outline", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    @Override
    public String toString() {
        return name + "(" + texture + ")";
    }
}
