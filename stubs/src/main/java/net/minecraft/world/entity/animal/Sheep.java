// Plain stand-in for net.minecraft.world.entity.animal.Sheep (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }
}
