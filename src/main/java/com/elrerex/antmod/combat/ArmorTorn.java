/*
 * Halves a living entity's Attributes.f_22284_ value for 200 ticks. apply adds a MULTIPLY_TOTAL
 * modifier of -0.5, which scales the total by 1 - 0.5, and records an expiry time in the shared
 * ACTIVE list. tick, called with the same clock as apply, strips the modifier and drops the entry
 * once that time is reached or the entity reports m_213877_.
 */
package com.elrerex.antmod.combat;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class ArmorTorn {
    private static final UUID MODIFIER_ID =
        UUID.nameUUIDFromBytes("elrerex:armor_torn".getBytes(StandardCharsets.UTF_8));
    private static final int DURATION_TICKS = 200;
    private static final String MODIFIER_NAME = "elrerex:armor_torn";
    /**
     * This list is static and unsynchronized, and holds at most one entry per entity, compared by
     * reference.
     */
    private static final List<Entry> ACTIVE = new ArrayList<>();

    private ArmorTorn() {}

    public static void apply(LivingEntity target, long now) {
        var armor = target.m_21051_(Attributes.f_22284_);
        if (armor == null) {
            return;
        }
        // Because the id is fixed, a repeat hit replaces the modifier instead of stacking a second
        // one.
        armor.m_22120_(MODIFIER_ID);
        armor.m_22118_(new AttributeModifier(
            MODIFIER_ID,
            MODIFIER_NAME,
            -0.5,
            AttributeModifier.Operation.MULTIPLY_TOTAL
        ));
        // Any earlier entry is dropped first, so a repeat hit restarts the timer; applying at now
        // 1000 expires at 1200.
        ACTIVE.removeIf(entry -> entry.entity == target);
        ACTIVE.add(new Entry(target, now + DURATION_TICKS));
    }

    public static void tick(long now) {
        Iterator<Entry> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (entry.entity.m_213877_() || now >= entry.until) {
                var armor = entry.entity.m_21051_(Attributes.f_22284_);
                if (armor != null) {
                    armor.m_22120_(MODIFIER_ID);
                }
                iterator.remove();
            }
        }
    }

    private static final class Entry {
        private final LivingEntity entity;
        private final long until;

        private Entry(LivingEntity entity, long until) {
            this.entity = entity;
            this.until = until;
        }
    }
}
