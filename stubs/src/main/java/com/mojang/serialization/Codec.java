// Plain stand-in for com.mojang.serialization.Codec (DataFixerUpper, used by Minecraft 1.20.1), written from how this mod calls it.
package com.mojang.serialization;

/** Only a type here: nothing is encoded or decoded through codecs. */
public interface Codec<A> {
    static <A> Codec<A> unit(A value) { return new Codec<>() {}; }
}
