// Plain stand-in for net.minecraft.world.InteractionHand (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
