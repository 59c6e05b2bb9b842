// Plain stand-in for com.nyfaria.awcapi.entity.movement.ClimberPathNavigator (awcapi), written from how this mod calls it.
package com.nyfaria.awcapi.entity.movement;

import com.nyfaria.awcapi.entity.IAdvancedClimber;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;

/** Paths like a ground mob, and also up, down and along walls. */
public class ClimberPathNavigator<T extends Mob & IAdvancedClimber> extends GroundPathNavigation {
    public ClimberPathNavigator(T mob, Level level, boolean useVanillaBehaviour) {
        super(mob, level);
    }

    @Override
    protected boolean climbsWalls() {
        return true;
    }
}
