// Plain stand-in for net.minecraft.nbt.IntTag (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override public byte getId() { return 3; }
    @Override public Number getAsNumber() { return value; }
}
