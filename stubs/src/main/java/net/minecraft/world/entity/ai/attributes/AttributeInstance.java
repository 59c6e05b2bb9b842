// Plain stand-in for net.minecraft.world.entity.ai.attributes.AttributeInstance (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import org.jetbrains.annotations.Nullable;

/** value = (base + sum of ADDITION) * (1 + sum of MULTIPLY_BASE) * product of (1 + MULTIPLY_TOTAL), clamped. */
public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    @Nullable
    private final Runnable onChange;
    private double base;
    private double value;
    private boolean dirty = true;

    public AttributeInstance(Attribute attribute, double base, @Nullable Runnable onChange) {
        this.attribute = attribute;
        this.base = base;
        this.onChange = onChange;
    }

    public Attribute attribute() {
        return attribute;
    }

    public double m_22115_() {
        return base;
    }

    public double m_22135_() {
        if (dirty) {
            double sum = base;
            for (AttributeModifier m : modifiers.values()) {
                if (m.operation() == AttributeModifier.Operation.ADDITION) sum += m.amount();
            }
            double result = sum;
            for (AttributeModifier m : modifiers.values()) {
                if (m.operation() == AttributeModifier.Operation.MULTIPLY_BASE) result += sum * m.amount();
            }
            for (AttributeModifier m : modifiers.values()) {
                if (m.operation() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1.0D + m.amount();
            }
            value = attribute.clamp(result);
            dirty = false;
        }
        return value;
    }

    @Nullable
    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        changed();
    }

    public void m_22120_(UUID id) {
        if (modifiers.remove(id) != null) changed();
    }

    public void m_22130_(AttributeModifier modifier) {
        m_22120_(modifier.id());
    }

    private void changed() {
        dirty = true;
        if (onChange != null) onChange.run();
    }

    /** The base value; the mod applies its modifiers again after a load, as transient ones are not saved. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", attribute.name());
        tag.m_128347_("Base", base);
        return tag;
    }

    /**
     * Reads only Base; Minecraft's load also re-adds the permanent modifiers saved in the tag's
     * Modifiers list.
     */
    public void load(CompoundTag tag) {
        base = tag.m_128459_("Base");
        changed();
    }
}
