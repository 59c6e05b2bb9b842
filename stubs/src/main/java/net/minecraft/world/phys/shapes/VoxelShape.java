// Plain stand-in for net.minecraft.world.phys.shapes.VoxelShape (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** A union of boxes in block-local coordinates (0..1). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = boxes; }

    public boolean m_83281_() { return boxes.isEmpty(); }

    public List<AABB> boxes() { return boxes; }
}
