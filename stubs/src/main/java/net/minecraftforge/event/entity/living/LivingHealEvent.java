// Plain stand-in for net.minecraftforge.event.entity.living.LivingHealEvent (Forge 47), written from how this mod calls it.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/** Posted from heal; the (possibly changed) amount is applied, cancelled means no healing. */
public class LivingHealEvent extends Event {
    private final LivingEntity entity;
    private float amount;

    public LivingHealEvent(LivingEntity entity, float amount) {
        this.entity = entity;
        this.amount = amount;
    }

    public LivingEntity getEntity() { return entity; }

    public float getAmount() { return amount; }

    public void setAmount(float amount) { this.amount = amount; }
}
