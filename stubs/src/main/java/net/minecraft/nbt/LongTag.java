// Plain stand-in for net.minecraft.nbt.LongTag (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override public byte getId() { return 4; }
    @Override public Number getAsNumber() { return value; }
}
