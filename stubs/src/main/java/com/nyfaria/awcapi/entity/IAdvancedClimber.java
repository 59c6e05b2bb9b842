// Plain stand-in for com.nyfaria.awcapi.entity.IAdvancedClimber (awcapi), written from how this mod calls it.
package com.nyfaria.awcapi.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public interface IAdvancedClimber {
    ClimberComponent getClimberComponent();

    float getMovementSpeed();

    float getBlockSlipperiness(BlockPos pos);

    Mob asMob();

    void setLerpYRot(@Nullable Float yRot);

    void setLerpXRot(@Nullable Float xRot);

    void setLerpYHeadRot(@Nullable Float yHeadRot);

    void setLerpHeadSteps(int steps);

    default boolean canClimbOnBlock(BlockState state, BlockPos pos) {
        return true;
    }

    /** The side the climber is attached to; DOWN (the floor) until its component says otherwise. */
    default Direction getGroundSide() {
        ClimberComponent component = getClimberComponent();
        return component == null ? Direction.DOWN : component.groundSide();
    }
}
