/*
 * Tests the colony ladder and its lookups by IQ. The first test checks that ColonyMilestone.all
 * lists 12 plain milestones followed by one ascent rung per ColonyUpgrade, with thresholds
 * strictly rising and the upgrade rungs copying the upgrade titles and thresholds. The second test
 * probes highest, next, unlocked and highestTitle at values on and just below the thresholds.
 */
package com.elrerex.antmod.brain;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.elrerex.antmod.ConsoleTestSupport;

import org.junit.jupiter.api.Test;

class ColonyLadderTest extends ConsoleTestSupport {
    @Test
    void milestonesAscendWithTheUpgradeRungsLast() {
        List<ColonyMilestone> all = ColonyMilestone.all();
        ColonyUpgrade[] upgrades = ColonyUpgrade.values();
        // The 12 plain milestones come first, so the upgrade at index i sits at index 12 + i of
        // the full list.
        assertEquals(12 + upgrades.length, all.size());
        // Comparing each pair of neighbours proves strict ascent, and the rung flag must turn true
        // exactly at index 12 and stay true.
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i - 1).threshold() < all.get(i).threshold(), all.get(i).title());
            assertEquals(i >= 12, all.get(i).isAscentRung(), all.get(i).title());
        }
        for (int i = 0; i < upgrades.length; i++) {
            assertEquals(upgrades[i].title(), all.get(12 + i).title());
            assertEquals(upgrades[i].threshold(), all.get(12 + i).threshold());
        }
        assertSame(ColonyUpgrade.SELF_SUSTAINING, ColonyUpgrade.capstone());
        assertDoesNotThrow(ColonyUpgrade::verifyThresholds);
    }

    @Test
    void highestAndNextRungForAnIq() {
        // At 99, one below the first threshold of 100, nothing is unlocked, highest is null and
        // the first rung is next.
        assertNull(ColonyMilestone.highest(99));
        assertEquals("Grassland Foraging", ColonyMilestone.next(99).title());
        assertTrue(ColonyMilestone.unlocked(99).isEmpty());
        assertEquals("Grassland Foraging", ColonyMilestone.highest(100).title());
        assertEquals("Seed Farming", ColonyMilestone.highest(3000).title());
        // At 3000, five milestones are unlocked, the last being Seed Farming, and the next
        // threshold is 3500.
        assertEquals(3500, ColonyMilestone.next(3000).threshold());
        assertEquals(5, ColonyMilestone.unlocked(3000).size());
        assertEquals("The Six", ColonyMilestone.next(75000).title());
        // At 950,000 every rung is unlocked, so next has nothing left and returns null.
        assertEquals(ColonyMilestone.all().size(), ColonyMilestone.unlocked(950_000).size());
        assertNull(ColonyMilestone.next(950_000));

        // Upgrades begin at 100,000. One below that, highest is null and highestTitle falls back
        // to "none".
        assertNull(ColonyUpgrade.highest(99_999));
        assertEquals("none", ColonyUpgrade.highestTitle(99_999));
        assertSame(ColonyUpgrade.THE_SIX, ColonyUpgrade.next(99_999));
        assertSame(ColonyUpgrade.THE_SIX, ColonyUpgrade.highest(100_000));
        assertSame(ColonyUpgrade.RESIN_TRIAGE, ColonyUpgrade.highest(420_000));
        assertSame(ColonyUpgrade.EMERGENCY_MUSTER, ColonyUpgrade.next(420_000));
        // At 420,000, seven upgrades are unlocked, ending at Resin Triage, and Emergency Muster is
        // next.
        assertEquals(7, ColonyUpgrade.unlocked(420_000).size());
        // Integer.MAX_VALUE has no next upgrade, and its highest title is the capstone's.
        assertNull(ColonyUpgrade.next(Integer.MAX_VALUE));
        assertEquals("Self-Sustaining Ecology", ColonyUpgrade.highestTitle(Integer.MAX_VALUE));
    }
}
