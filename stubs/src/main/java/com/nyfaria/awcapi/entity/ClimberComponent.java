// Plain stand-in for com.nyfaria.awcapi.entity.ClimberComponent (awcapi), written from how this mod calls it.
package com.nyfaria.awcapi.entity;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;

/** The climber's state: the side it is attached to (DOWN = floor) and whether a jump detaches it. */
public class ClimberComponent {
    private Direction groundSide = Direction.DOWN;
    private boolean detachOnJump;

    public ClimberComponent(Mob mob) {
    }

    public Direction groundSide() {
        return groundSide;
    }

    public void setDetachOnJump(boolean detach) {
        this.detachOnJump = detach;
    }

    public void writeToNbt(CompoundTag tag) {
        if (groundSide != Direction.DOWN) tag.m_128359_("GroundSide", groundSide.m_122433_());
        if (detachOnJump) tag.m_128379_("DetachOnJump", true);
    }

    public void readFromNbt(CompoundTag tag) {
        Direction side = tag.m_128441_("GroundSide") ? Direction.m_122402_(tag.m_128461_("GroundSide")) : null;
        groundSide = side == null ? Direction.DOWN : side;
        detachOnJump = tag.m_128471_("DetachOnJump");
    }
}
