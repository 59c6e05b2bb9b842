// Plain stand-in for net.minecraft.world.entity.ai.attributes.Attributes (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public class Attributes {
    private static final Map<String, Attribute> BY_NAME = new HashMap<>();
    public static final Attribute f_22276_ = add("generic.max_health", 20.0D, 1.0D, 1024.0D);
    public static final Attribute f_22277_ = add("generic.follow_range", 32.0D, 0.0D, 2048.0D);
    public static final Attribute f_22278_ = add("generic.knockback_resistance", 0.0D, 0.0D, 1.0D);
    public static final Attribute f_22279_ = add("generic.movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final Attribute f_22281_ = add("generic.attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Attribute f_22282_ = add("generic.attack_knockback", 0.0D, 0.0D, 5.0D);
    public static final Attribute f_22284_ = add("generic.armor", 0.0D, 0.0D, 30.0D);

    private static Attribute add(String path, double dflt, double min, double max) {
        Attribute attribute = new Attribute("minecraft:" + path, dflt, min, max);
        BY_NAME.put(attribute.name(), attribute);
        return attribute;
    }

    /**
     * Only these seven attributes exist here, so other Minecraft attribute names, such as
     * minecraft:generic.attack_speed, give null.
     */
    @Nullable
    public static Attribute byName(String name) {
        return BY_NAME.get(name);
    }
}
