// Plain stand-in for net.minecraft.world.entity.ai.attributes.Attribute (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String name;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String name, double defaultValue, double min, double max) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public String name() {
        return name;
    }

    public double defaultValue() {
        return defaultValue;
    }

    /**
     * Every attribute clamps here; in Minecraft, only RangedAttribute does.
     */
    public double clamp(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }
}
