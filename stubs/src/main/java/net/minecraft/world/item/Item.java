// Plain stand-in for net.minecraft.world.item.Item (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.jetbrains.annotations.Nullable;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    @Nullable private final FoodProperties food;

    public Item(Item.Properties properties) { this.food = properties.food; }

    /** Right-click of a block with this item; default PASS. */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    @Override
    public Item m_5456_() { return this; }

    /** Plain: has food properties. */
    public boolean isEdible() { return food != null; }

    /** Plain: the block's item; a vanilla block without one gets a BlockItem under its own id, else AIR. */
    public static Item byBlock(Block block) {
        Item item = BY_BLOCK.get(block);
        if (item != null) return item;
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(block);
        if (id == null || !id.m_135827_().equals("minecraft") || block == Blocks.f_50016_
                || !block.m_49966_().m_60819_().m_76178_() || BuiltInRegistries.ITEM.get(id) != null) return Items.AIR;
        item = new BlockItem(block, new Properties());
        BuiltInRegistries.ITEM.register(id, item);
        return item;
    }

    /** Plain: the item with this id ("dirt" means minecraft:dirt), or a vanilla block's item; null if none. */
    public static @Nullable Item byId(String name) {
        ResourceLocation id = ResourceLocation.tryParse(name);
        Items.bootstrap();
        if (id == null) return null;
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null && BuiltInRegistries.BLOCK.get(id) != null) item = byBlock(BuiltInRegistries.BLOCK.get(id));
        return item == Items.AIR ? null : item;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.m_7981_(this);
        return id == null ? "unregistered_item" : id.toString();
    }

    public static class Properties {
        @Nullable private FoodProperties food;

        public Properties m_41489_(FoodProperties food) {
            this.food = food;
            return this;
        }
    }
}
