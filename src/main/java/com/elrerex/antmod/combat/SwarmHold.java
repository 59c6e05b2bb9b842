/*
 * Lets up to four soldiers, keyed by UUID, slow and weaken one target at once. Each holder adds
 * its own ADDITION modifiers to Attributes.f_22279_ and Attributes.f_22281_, sized at -25% and
 * -20% of the instance's m_22115_ value. All state sits in the static HOLDS map, which goes from
 * target UUID to soldier UUID to Hold. A hold lasts 40 ticks past its latest attach, so soldiers
 * must keep calling attach; tick expires old holds and those on dead or removed targets, and
 * release ends one early.
 */
package com.elrerex.antmod.combat;

import com.elrerex.antmod.entity.AbstractColonyAntEntity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.jetbrains.annotations.Nullable;

public final class SwarmHold {
    /**
     * A fifth distinct soldier is ignored, but a soldier that already holds the target can still
     * refresh its hold.
     */
    private static final int MAX_HOLDERS = 4;
    private static final int REFRESH_TICKS = 40;
    private static final Map<UUID, Map<UUID, Hold>> HOLDS = new HashMap<>();

    private SwarmHold() {}

    public static void attach(LivingEntity target, UUID soldier, long now) {
        // The LinkedHashMap keeps holders in the order they attached to this target.
        var holders = HOLDS.computeIfAbsent(target.m_20148_(), ignored -> new LinkedHashMap<>());
        Hold hold = holders.get(soldier);
        if (hold == null) {
            if (holders.size() >= MAX_HOLDERS) {
                return;
            }
            hold = new Hold(target, soldier);
            holders.put(soldier, hold);
        }
        // Attaching at now 500 keeps the hold until tick sees now 540 or later.
        hold.until = now + REFRESH_TICKS;
        // Reapplying recomputes both amounts from the current m_22115_ value.
        hold.apply();
    }

    public static void release(LivingEntity target, UUID soldier) {
        var holders = HOLDS.get(target.m_20148_());
        if (holders == null) {
            return;
        }
        Hold hold = holders.remove(soldier);
        if (hold != null) {
            hold.remove();
        }
        // Empty target maps are dropped so that isHeld turns false.
        if (holders.isEmpty()) {
            HOLDS.remove(target.m_20148_());
        }
    }

    public static boolean isHeld(LivingEntity target) {
        var holders = HOLDS.get(target.m_20148_());
        return holders != null && !holders.isEmpty();
    }

    @Nullable
    public static LivingEntity nearestActiveTarget(AbstractColonyAntEntity ant, double range) {
        LivingEntity best = null;
        // Seeding with range squared limits results to targets within range, compared against
        // m_20280_; on equal distance the later target wins.
        double bestDistance = range * range;
        for (var holders : HOLDS.values()) {
            for (Hold hold : holders.values()) {
                if (!hold.target.m_6084_() || hold.target.m_213877_()) {
                    continue;
                }
                double distance = ant.m_20280_(hold.target);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    best = hold.target;
                }
                // Every Hold in one inner map shares the same target, so one check per target is
                // enough.
                break;
            }
        }
        return best;
    }

    public static void tick(long now) {
        Iterator<Map.Entry<UUID, Map<UUID, Hold>>> targets = HOLDS.entrySet().iterator();
        while (targets.hasNext()) {
            Map<UUID, Hold> holders = targets.next().getValue();
            // Removal goes through the iterators so both maps can shrink during the loop.
            Iterator<Hold> iterator = holders.values().iterator();
            while (iterator.hasNext()) {
                Hold hold = iterator.next();
                if (hold.target.m_213877_() || !hold.target.m_6084_() || now >= hold.until) {
                    hold.remove();
                    iterator.remove();
                }
            }
            if (holders.isEmpty()) {
                targets.remove();
            }
        }
    }

    private static final class Hold {
        private final LivingEntity target;
        private final UUID speedId;
        private final UUID damageId;
        private long until;

        private Hold(LivingEntity target, UUID soldier) {
            this.target = target;
            // These name-based ids are derived from the soldier UUID, so each soldier's modifiers
            // differ from the others', and the same ids are rebuilt when the hold is removed.
            this.speedId = UUID.nameUUIDFromBytes(("elrerex:swarm_speed:" + soldier).getBytes(StandardCharsets.UTF_8));
            this.damageId = UUID.nameUUIDFromBytes(("elrerex:swarm_damage:" + soldier).getBytes(StandardCharsets.UTF_8));
        }

        private void apply() {
            apply(speedId, "elrerex:swarm_speed", Attributes.f_22279_, -0.25);
            apply(damageId, "elrerex:swarm_damage", Attributes.f_22281_, -0.20);
        }

        private void remove() {
            remove(Attributes.f_22279_, speedId);
            remove(Attributes.f_22281_, damageId);
        }

        private void apply(UUID id, String name, Attribute attribute, double fraction) {
            var instance = target.m_21051_(attribute);
            if (instance == null) {
                return;
            }
            // Removing by id before adding keeps at most one modifier per id; with m_22115_ 0.3
            // and fraction -0.25 the added amount is -0.075.
            instance.m_22120_(id);
            instance.m_22118_(new AttributeModifier(
                id,
                name,
                instance.m_22115_() * fraction,
                AttributeModifier.Operation.ADDITION
            ));
        }

        private void remove(Attribute attribute, UUID id) {
            var instance = target.m_21051_(attribute);
            if (instance != null) {
                instance.m_22120_(id);
            }
        }
    }
}
