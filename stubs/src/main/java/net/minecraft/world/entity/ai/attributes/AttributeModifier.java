// Plain stand-in for net.minecraft.world.entity.ai.attributes.AttributeModifier (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public record AttributeModifier(UUID id, String name, double amount, Operation operation) {
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }
}
