// Plain stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException (Brigadier), written from how this mod calls it.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
