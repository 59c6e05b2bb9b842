// Plain stand-in for net.minecraft.nbt.Tag (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.nbt;

public interface Tag {
    byte getId();

    Tag copy();
}
