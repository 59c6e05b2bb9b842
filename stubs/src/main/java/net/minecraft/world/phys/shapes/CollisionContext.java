// Plain stand-in for net.minecraft.world.phys.shapes.CollisionContext (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext m_82749_() { return EMPTY; }
}
