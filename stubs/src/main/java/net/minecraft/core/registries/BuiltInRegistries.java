// Plain stand-in for net.minecraft.core.registries.BuiltInRegistries (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /**
     * Each registry here is a plain MappedRegistry, so an unknown id gives null; Minecraft's
     * block, item, entity-type and fluid registries instead return a default entry.
     */
    public static final MappedRegistry<EntityType<?>> f_256780_ = new MappedRegistry<>(Registries.ENTITY_TYPE);
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK);
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
    public static final MappedRegistry<MobEffect> MOB_EFFECT = new MappedRegistry<>(Registries.MOB_EFFECT);
    public static final MappedRegistry<Feature<?>> FEATURE = new MappedRegistry<>(Registries.FEATURE);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.f_279569_);
    public static final MappedRegistry<Fluid> FLUID = new MappedRegistry<>(Registries.FLUID);

    static {
        Blocks.bootstrap();
    }
}
