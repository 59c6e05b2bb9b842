/*
 * Declares eighteen ascent tiers of the colony's IQ ladder, each holding a threshold, title and
 * summary. Thresholds rise by 50,000 from 100,000 to 950,000 in declaration order. The static
 * queries walk values() in that order: unlocked gathers every reached tier, highest keeps the last
 * reached one, next returns the first locked one and capstone takes the final constant. These
 * queries rely on declaration order matching threshold order. ColonyMilestone copies each constant
 * into its own ladder as an ascent rung, and verifyThresholds checks every threshold against
 * ColonyConstants.IQ_LADDER_CAP.
 */
package com.elrerex.antmod.brain;

import com.elrerex.antmod.ColonyConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The upper rungs of the colony's intelligence ladder, each unlocked once
 * the colony's IQ reaches its threshold.
 */
public enum ColonyUpgrade {
    /**
     * Declaration order must stay ascending by threshold, because highest, next and capstone read
     * position in values() as rank.
     */
    THE_SIX(100_000, "The Six",
            "The six endgame castes awaken and the colony's full war machine takes the field."),
    POTENT_APOTHECARY(150_000, "Potent Apothecary",
            "Brews run eight minutes at strength I or ninety seconds at strength II, for the same price."),
    TRAINER(200_000, "Trainer",
            "A drill instructor whose aura raises the individual intelligence of nearby sisters toward 100."),
    WINGED_GUARD(250_000, "Winged Guard",
            "A winged soldier that dives from above and slams, then closes to melee."),
    SUICIDE_BOMBER(300_000, "Suicide Bomber",
            "A living charge, spent only in an emergency and never near the nest."),
    COMBINED_ARMS(350_000, "Combined Arms",
            "Infantry, artillery and air fight as one animal; the whole army bites harder."),
    RESIN_TRIAGE(400_000, "Resin Triage",
            "Healers stitch wounds far faster, and the wounded are reached before the dead are counted."),
    EMERGENCY_MUSTER(450_000, "Emergency Muster",
            "A besieged colony calls five tanks and ten soldiers out of the nest at half biomass cost."),
    BOMBER(500_000, "Bomber",
            "A heavy flyer that carries one passenger or three bombs."),
    CHITIN_MOLT(550_000, "Chitin Molt",
            "Every colony body hardens: a standing resistance aura settles over the whole colony."),
    BEACON_NEST(600_000, "Beacon Nest",
            "The Starter Nest radiates strength, resistance, health, regeneration and speed to every ant, anywhere."),
    BROOD_MEMORY(650_000, "Brood Memory",
            "A mature larva inherits part of its lineage's own hard-won experience."),
    HIVE_MEMORY(700_000, "Hive Memory",
            "A fallen body's experience returns to the ledger; the colony remembers its dead."),
    ANT_DESTROYER(750_000, "Ant Destroyer",
            "A five-hundred-heart siege body with eighteen points of armour and a thirty-damage bite; five at most."),
    TOTAL_WAR(800_000, "Total War",
            "Every colony ant deals double damage, added to a veteran's bonus rather than multiplied by it."),
    DECAPITATION_RAIDS(850_000, "Decapitation Raids",
            "War parties hunt the strongest body first, breaking a formation by removing its head."),
    OUTPOSTS(900_000, "Outposts",
            "The colony plants queenless outposts, and the chunk network reaches further from home."),
    SELF_SUSTAINING(950_000, "Self-Sustaining Ecology",
            "The colony banks one hundred biomass a day from its own closed loop, with no larder required.");

    private final int threshold;
    private final String title;
    private final String summary;

    ColonyUpgrade(int threshold, String title, String summary) {
        this.threshold = threshold;
        this.title = title;
        this.summary = summary;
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

    /**
     * Inclusive: an IQ of 100,000 unlocks THE_SIX, while 99,999 does not.
     */
    public boolean unlockedAt(int iq) {
        return iq >= threshold;
    }

    /**
     * For example, IQ 260,000 yields THE_SIX, POTENT_APOTHECARY, TRAINER and WINGED_GUARD, in
     * declaration order.
     */
    public static List<ColonyUpgrade> unlocked(int iq) {
        ArrayList<ColonyUpgrade> list = new ArrayList<>();
        for (ColonyUpgrade upgrade : values()) {
            if (upgrade.unlockedAt(iq)) {
                list.add(upgrade);
            }
        }
        return Collections.unmodifiableList(list);
    }

    public static ColonyUpgrade highest(int iq) {
        // Starts at null and is overwritten by each reached tier, so IQ 260,000 ends at
        // WINGED_GUARD; any IQ below 100,000 returns null.
        ColonyUpgrade best = null;
        for (ColonyUpgrade upgrade : values()) {
            if (upgrade.unlockedAt(iq)) {
                best = upgrade;
            }
        }
        return best;
    }

    public static ColonyUpgrade next(int iq) {
        // The first locked tier in order: IQ 260,000 gives SUICIDE_BOMBER, and from 950,000 upward
        // no tier is locked, so null is returned.
        for (ColonyUpgrade upgrade : values()) {
            if (!upgrade.unlockedAt(iq)) {
                return upgrade;
            }
        }
        return null;
    }

    public static ColonyUpgrade capstone() {
        // The last declared constant, SELF_SUSTAINING at 950,000, which is also the highest
        // threshold under the ascending order.
        ColonyUpgrade[] tiers = values();
        return tiers[tiers.length - 1];
    }

    public static String highestTitle(int iq) {
        // Falls back to the literal "none" when highest returns null, for example at IQ 99,999.
        ColonyUpgrade best = highest(iq);
        return best == null ? "none" : best.title();
    }

    /**
     * Fails if any tier's threshold lies above the IQ ladder cap of one
     * million.
     */
    public static void verifyThresholds() {
        // Each constant is checked in turn, and the exception names the first one found above the
        // cap; a tier exactly at the cap passes, because the test is strictly greater-than.
        for (ColonyUpgrade upgrade : values()) {
            if (upgrade.threshold > ColonyConstants.IQ_LADDER_CAP) {
                throw new IllegalStateException("Upgrade above the IQ ladder cap: " + upgrade);
            }
        }
    }
}
