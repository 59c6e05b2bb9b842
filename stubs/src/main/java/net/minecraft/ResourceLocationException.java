// Plain stand-in for net.minecraft.ResourceLocationException (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
