// Plain stand-in for com.mojang.brigadier.arguments.ArgumentType (Brigadier), written from how this mod calls it.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one space-free word of the command line. */
@FunctionalInterface
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
