// Plain stand-in for com.nyfaria.awcapi.ClimberHelper (awcapi), written from how this mod calls it.
package com.nyfaria.awcapi;

import com.nyfaria.awcapi.entity.IAdvancedClimber;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

/** Headless climbing hooks: the climber moves as a ground mob, so every hook passes through. */
public final class ClimberHelper {
    private ClimberHelper() {
    }

    public static <T extends Mob & IAdvancedClimber> void initClimber(T mob) {
    }

    public static void tickClimber(IAdvancedClimber climber) {
    }

    public static void livingTickClimber(IAdvancedClimber climber) {
    }

    public static boolean handleMove(IAdvancedClimber climber, MoverType type, Vec3 movement, boolean pre) {
        return false;
    }

    public static boolean handleTravel(IAdvancedClimber climber, Vec3 movement) {
        return false;
    }

    public static void postTravel(IAdvancedClimber climber, Vec3 movement) {
    }

    public static boolean handleJump(IAdvancedClimber climber) {
        return false;
    }

    public static BlockPos getAdjustedOnPosition(IAdvancedClimber climber, BlockPos dflt) {
        return dflt;
    }
}
