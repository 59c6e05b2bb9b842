// Plain stand-in for net.minecraft.core.Position (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
