// Plain stand-in for net.minecraft.world.entity.item.ItemEntity (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A dropped stack lying in the world: falls, floats in water, vanishes when emptied or after 6000 ticks. */
public class ItemEntity extends Entity {
    public int pickupDelay;
    private int age;
    private ItemStack item = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        item = stack;
        RandomSource random = m_217043_();
        m_20334_(random.m_188500_() * 0.2D - 0.1D, 0.2D, random.m_188500_() * 0.2D - 0.1D);
    }

    public ItemStack m_32055_() {
        return item;
    }

    public void m_32045_(ItemStack stack) {
        item = stack;
    }

    public void m_32060_() {
        pickupDelay = 10;
    }

    /**
     * Unlike the real ItemEntity, this tick never merges with nearby matching stacks, and ground
     * friction is a fixed 0.546 rather than the block's friction times 0.98.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (item.m_41619_() || ++age >= 6000) {
            m_146870_();
            return;
        }
        if (pickupDelay > 0) pickupDelay--;
        Vec3 motion = m_20184_();
        boolean water = m_20069_();
        if (!isNoGravity()) motion = motion.m_82520_(0.0D, water ? 0.01D : -0.04D, 0.0D);
        m_20256_(motion);
        m_6478_(MoverType.SELF, motion);
        motion = m_20184_();
        double f = m_20096_() ? 0.546D : water ? 0.9D : 0.98D;
        m_20334_(motion.f_82479_ * f, motion.f_82480_ * (water ? 0.9D : 0.98D), motion.f_82481_ * f);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
    }

    @Override
    public String describe() {
        return super.describe() + " item=" + item;
    }
}
