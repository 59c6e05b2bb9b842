// Plain stand-in for net.minecraft.world.item.Items (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod names, plus a few a console user may give; other vanilla block items come from Item.byBlock. */
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item f_42329_ = register("dirt", new BlockItem(Blocks.f_50493_, new Item.Properties()));
    public static final Item f_41896_ = register("oak_leaves", new BlockItem(Blocks.OAK_LEAVES, new Item.Properties()));
    public static final Item f_42404_ = register("wheat_seeds", new BlockItem(Blocks.f_50092_, new Item.Properties()));
    public static final Item f_42405_ = register("wheat", new Item(new Item.Properties()));
    public static final Item f_42398_ = register("stick", new Item(new Item.Properties()));
    public static final Item f_42402_ = register("feather", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42418_ = register("netherite_ingot", new Item(new Item.Properties()));
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    public static final Item f_42784_ = register("honeycomb", new Item(new Item.Properties()));
    /**
     * Only food values are set here, while Minecraft's honey bottle is its own item class that
     * also clears poison when drunk.
     */
    public static final Item f_42787_ = register("honey_bottle", food(6, 0.1F));
    public static final Item f_42501_ = register("sugar", new Item(new Item.Properties()));
    /**
     * Potion and water bucket (next line) are plain items here, without Minecraft's drinking or
     * water-placing use.
     */
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties()));
    public static final Item f_42447_ = register("water_bucket", new Item(new Item.Properties()));
    public static final Item BREAD = register("bread", food(5, 0.6F));
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(new Item.Properties()));

    /** Plain: makes sure the items above are registered. */
    public static void bootstrap() {}

    private static Item food(int nutrition, float saturation) {
        return new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturation).m_38767_()));
    }

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
