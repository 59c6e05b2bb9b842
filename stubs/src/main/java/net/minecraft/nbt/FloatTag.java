// Plain stand-in for net.minecraft.nbt.FloatTag (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override public byte getId() { return 5; }
    @Override public Number getAsNumber() { return value; }
}
