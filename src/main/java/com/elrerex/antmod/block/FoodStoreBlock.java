package com.elrerex.antmod.block;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.QueenEntity;
import com.elrerex.antmod.entity.WorkerEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The larder marker. The store holds no inventory of its own: its food is the loose edible item
 * entities lying within FOOD_STORE_PILE_RADIUS of the block, where workers drop what they
 * gather, so the brain's "already in a pile" test and these methods see the same units.
 */
public class FoodStoreBlock extends Block {
    public FoodStoreBlock(Properties properties) { super(properties); }

    public static Properties storeProperties() {
        return Properties.m_284310_().m_60913_(1.0F, 2.0F);
    }

    /** True exactly when drawUnit and serveMeal would find a unit; false for unloaded or non-store positions. */
    public static boolean hasFood(ServerLevel level, BlockPos pos) {
        return !pile(level, pos).isEmpty();
    }

    /**
     * Eats one unit at the store: heals max(FOOD_STORE_MEAL_MIN, FOOD_STORE_MEAL_FRACTION of max
     * health) and starts the eater's digestion, which drops frass FRASS_DIGEST_TICKS later.
     */
    public static boolean serveMeal(ServerLevel level, BlockPos pos, WorkerEntity eater) {
        if (drawUnit(level, pos) == null) return false;
        eater.m_5634_(mealHeal(eater));
        eater.scheduleFrass(level.m_46467_() + ColonyConstants.FRASS_DIGEST_TICKS);
        return true;
    }

    /** Takes one item off a loose food stack in the pile, or returns null when the pile is bare. */
    public static @Nullable ItemStack drawUnit(ServerLevel level, BlockPos pos) {
        List<ItemEntity> food = pile(level, pos);
        if (food.isEmpty()) return null;
        ItemEntity lump = food.get(0);
        ItemStack stack = lump.m_32055_();
        ItemStack unit = stack.m_255036_(1);
        stack.m_41774_(1);
        if (stack.m_41619_()) lump.m_146870_();
        return unit;
    }

    /** The queen eats a carried unit as one meal. */
    public static void nourish(ServerLevel level, QueenEntity queen, ItemStack unit) {
        if (isStoreFood(unit)) queen.m_5634_(mealHeal(queen));
    }

    public static boolean isStoreFood(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41614_();
    }

    private static float mealHeal(LivingEntity eater) {
        return Math.max(ColonyConstants.FOOD_STORE_MEAL_MIN,
                ColonyConstants.FOOD_STORE_MEAL_FRACTION * eater.m_21233_());
    }

    private static List<ItemEntity> pile(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos) || !(level.m_8055_(pos).m_60734_() instanceof FoodStoreBlock)) return List.of();
        Vec3 centre = Vec3.m_82512_(pos);
        double radius = ColonyConstants.FOOD_STORE_PILE_RADIUS;
        // Same squared-distance test as the brain's isWithinFoodStorePile.
        return level.m_6443_(ItemEntity.class, new AABB(pos).m_82400_(radius),
                lump -> lump.m_6084_() && isStoreFood(lump.m_32055_())
                        && lump.m_20238_(centre) <= radius * radius);
    }
}
