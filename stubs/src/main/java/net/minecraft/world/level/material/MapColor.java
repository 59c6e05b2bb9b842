// Plain stand-in for net.minecraft.world.level.material.MapColor (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283762_ = new MapColor();
}
