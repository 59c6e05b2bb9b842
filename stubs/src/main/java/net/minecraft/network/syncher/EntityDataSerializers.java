// Plain stand-in for net.minecraft.network.syncher.EntityDataSerializers (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<ItemStack> f_135033_ = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() { };

    private EntityDataSerializers() {
    }
}
