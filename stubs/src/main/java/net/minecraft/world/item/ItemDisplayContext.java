// Plain stand-in for net.minecraft.world.item.ItemDisplayContext (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.item;

public enum ItemDisplayContext { FIXED }
