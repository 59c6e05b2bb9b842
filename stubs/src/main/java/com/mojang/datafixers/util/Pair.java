// Plain stand-in for com.mojang.datafixers.util.Pair (DataFixerUpper, used by Minecraft 1.20.1), written from how this mod calls it.
package com.mojang.datafixers.util;

public record Pair<F, S>(F getFirst, S getSecond) {
    public static <F, S> Pair<F, S> of(F first, S second) { return new Pair<>(first, second); }
}
