// Plain stand-in for net.minecraft.world.entity.ai.control.JumpControl (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    protected final Mob mob;
    private boolean jump;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    /** The mob jumps on its next movement tick if it stands on ground or is in fluid. */
    public void m_24901_() {
        jump = true;
    }

    public void tick() {
        mob.setJumping(jump);
        jump = false;
    }
}
