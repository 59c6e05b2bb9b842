// Plain stand-in for net.minecraft.world.effect.MobEffect (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private record Change(Attribute attribute, UUID id, double amount, AttributeModifier.Operation operation) { }

    private final MobEffectCategory category;
    private final List<Change> changes = new ArrayList<>();

    /**
     * The color is dropped, unlike the real class, which keeps it as the effect's tint.
     */
    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }

    public boolean m_19486_() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    /** Called on the ticks where m_6584_ is true. */
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    public boolean m_6584_(int remainingDuration, int amplifier) {
        return false;
    }

    public boolean m_8093_() {
        return false;
    }

    /** An attribute change applied while the effect is active, amount times (amplifier + 1). */
    MobEffect addChange(Attribute attribute, double amount, AttributeModifier.Operation operation) {
        // Ids are random per run here; the real class takes a fixed id string for each modifier.
        changes.add(new Change(attribute, UUID.randomUUID(), amount, operation));
        return this;
    }

    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        for (Change c : changes) {
            AttributeInstance instance = entity.m_21051_(c.attribute());
            if (instance != null) {
                instance.m_22120_(c.id());
                instance.m_22118_(new AttributeModifier(c.id(), "effect", c.amount() * (amplifier + 1), c.operation()));
            }
        }
    }

    public void removeAttributeModifiers(LivingEntity entity) {
        for (Change c : changes) {
            AttributeInstance instance = entity.m_21051_(c.attribute());
            if (instance != null) instance.m_22120_(c.id());
        }
    }
}
