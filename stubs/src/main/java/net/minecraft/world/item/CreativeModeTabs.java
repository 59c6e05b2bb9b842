// Plain stand-in for net.minecraft.world.item.CreativeModeTabs (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256776_ = key("natural_blocks");
    public static final ResourceKey<CreativeModeTab> f_256968_ = key("ingredients");
    public static final ResourceKey<CreativeModeTab> f_256731_ = key("spawn_eggs");

    /** Plain: the vanilla tab keys, in the game's tab order. */
    public static List<ResourceKey<CreativeModeTab>> vanillaKeys() { return List.of(f_256776_, f_256968_, f_256731_); }

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("minecraft", name));
    }
}
