// Plain stand-in for net.minecraft.world.InteractionResult (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    /** The success result of a use (SUCCESS, on the server side too). */
    public static InteractionResult m_19078_(boolean isClientSide) { return SUCCESS; }
}
