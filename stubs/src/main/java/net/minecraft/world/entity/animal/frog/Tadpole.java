// Plain stand-in for net.minecraft.world.entity.animal.frog.Tadpole (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.level.Level;

public class Tadpole extends WaterAnimal {
    public Tadpole(EntityType<? extends Tadpole> type, Level level) {
        super(type, level);
    }
}
