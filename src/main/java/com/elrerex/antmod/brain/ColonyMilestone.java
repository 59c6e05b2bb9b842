/*
 * Builds one fixed, unmodifiable ladder of IQ milestones when the class loads: twelve early rungs
 * with hard-coded thresholds from 100 to 75,000, then one ascent rung copied from each
 * ColonyUpgrade constant in declaration order. The static queries scan that ladder against a given
 * IQ. unlocked collects every reached rung, highest keeps the last reached one and next returns
 * the first rung not yet reached. highest and next give correct answers only because the rungs are
 * stored in ascending threshold order, with the upgrade tiers starting above the last early rung.
 */
package com.elrerex.antmod.brain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A rung on the colony's IQ ladder: the early milestones, followed by one
 * ascent rung for each {@link ColonyUpgrade}.
 */
public final class ColonyMilestone {
    /**
     * Filled once during class initialisation; because build reads ColonyUpgrade.values(), that
     * enum is initialised first.
     */
    private static final List<ColonyMilestone> ALL = build();

    private final int threshold;
    private final String title;
    private final String summary;
    /**
     * True only for rungs copied from ColonyUpgrade, false for the twelve early rungs.
     */
    private final boolean ascentRung;

    private ColonyMilestone(int threshold, String title, String summary, boolean ascentRung) {
        this.threshold = threshold;
        this.title = title;
        this.summary = summary;
        this.ascentRung = ascentRung;
    }

    private static List<ColonyMilestone> build() {
        ArrayList<ColonyMilestone> list = new ArrayList<>();
        list.add(new ColonyMilestone(100, "Grassland Foraging",
                "Workers search grass and other soft ground beyond plain dirt.",
                false));
        list.add(new ColonyMilestone(250, "Tool Use",
                "Ants carry visible sticks and soak debris in honey.",
                false));
        list.add(new ColonyMilestone(500, "Wide Search",
                "Sand, mud, logs and stone join the searchable ground.",
                false));
        list.add(new ColonyMilestone(1000, "Livestock",
                "Cows, chickens and bee hives are husbanded; the Gardener caste awakens.",
                false));
        list.add(new ColonyMilestone(2000, "Seed Farming",
                "The colony tills and sows with the primitive hoe.",
                false));
        list.add(new ColonyMilestone(3500, "Tree Felling",
                "The primitive axe lets ants fell trees for the colony.",
                false));
        list.add(new ColonyMilestone(5000, "Flying Queen",
                "A doomed colony can dispatch an emergency winged foundress.",
                false));
        list.add(new ColonyMilestone(7500, "Mining",
                "The primitive pickaxe opens stone and deepens the nest.",
                false));
        list.add(new ColonyMilestone(10000, "Tactics",
                "Soldiers coordinate swarms and sieges as one animal.",
                false));
        list.add(new ColonyMilestone(25000, "Primitive Potions",
                "The Ant Brewer caste awakens.",
                false));
        list.add(new ColonyMilestone(50000, "Mass Eggs",
                "The queen lays at five times the standing rate.",
                false));
        list.add(new ColonyMilestone(75000, "Fortress",
                "The whole nest is rebuilt in Highly Fortified Ant Blocks.",
                false));
        // Appending the upgrades after the early rungs keeps the whole list ascending, since the
        // first upgrade threshold of 100,000 exceeds 75,000.
        for (ColonyUpgrade upgrade : ColonyUpgrade.values()) {
            list.add(new ColonyMilestone(upgrade.threshold(), upgrade.title(), upgrade.summary(), true));
        }
        // Unmodifiable, so all() can hand the same list to every caller without copying it.
        return Collections.unmodifiableList(list);
    }

    public int threshold() {
        return threshold;
    }

    public String title() {
        return title;
    }

    public String summary() {
        return summary;
    }

    public boolean isAscentRung() {
        return ascentRung;
    }

    /**
     * Inclusive: an IQ of exactly 100 unlocks Grassland Foraging, while 99 does not.
     */
    public boolean unlockedAt(int iq) {
        return iq >= threshold;
    }

    /**
     * For example, IQ 600 yields Grassland Foraging, Tool Use and Wide Search; an IQ below 100
     * yields an empty list.
     */
    public static List<ColonyMilestone> unlocked(int iq) {
        ArrayList<ColonyMilestone> unlocked = new ArrayList<>();
        for (ColonyMilestone milestone : ALL) {
            if (milestone.unlockedAt(iq)) {
                unlocked.add(milestone);
            }
        }
        return Collections.unmodifiableList(unlocked);
    }

    @Nullable
    public static ColonyMilestone highest(int iq) {
        // The scan keeps overwriting best, so the result is the last reached rung; IQ 600 gives
        // Wide Search, and any IQ below 100 leaves it null.
        ColonyMilestone best = null;
        for (ColonyMilestone milestone : ALL) {
            if (milestone.unlockedAt(iq)) {
                best = milestone;
            }
        }
        return best;
    }

    @Nullable
    public static ColonyMilestone next(int iq) {
        // Returns the first unreached rung, so IQ 600 gives Livestock; null comes back once the IQ
        // reaches the final upgrade threshold of 950,000.
        for (ColonyMilestone milestone : ALL) {
            if (!milestone.unlockedAt(iq)) {
                return milestone;
            }
        }
        return null;
    }

    public static List<ColonyMilestone> all() {
        return ALL;
    }
}
