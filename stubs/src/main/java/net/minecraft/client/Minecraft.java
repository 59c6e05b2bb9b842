// Plain stand-in for net.minecraft.client.Minecraft (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.client;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;
    private final ItemRenderer itemRenderer = new ItemRenderer();
    @Nullable public Entity cameraEntity;

    private Minecraft() {
    }

    public static Minecraft m_91087_() {
        // Built lazily here; the real client builds it once at launch.
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    @Nullable
    public Entity m_91288_() {
        return cameraEntity;
    }
}
