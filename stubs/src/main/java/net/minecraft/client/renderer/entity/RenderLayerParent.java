// Plain stand-in for net.minecraft.client.renderer.entity.RenderLayerParent (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    M model();
}
