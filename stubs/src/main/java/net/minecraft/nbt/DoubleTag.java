// Plain stand-in for net.minecraft.nbt.DoubleTag (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override public byte getId() { return 6; }
    @Override public Number getAsNumber() { return value; }
}
