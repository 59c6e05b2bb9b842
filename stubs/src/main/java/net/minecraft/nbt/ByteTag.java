// Plain stand-in for net.minecraft.nbt.ByteTag (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    @Override public byte getId() { return 1; }
    @Override public Number getAsNumber() { return value; }
}
