/*
 * Checks the colony console commands in order, starting on a world with no colony: the site search
 * and claim of createcolony, the status report's layout, and set_intel's range and rung ladder.
 * Later tests read the colony the second test founds.
 */
package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.*;

import com.elrerex.antmod.brain.ColonyRegistry;


import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandsTest extends ConsoleTestSupport {
    static final String NO_COLONY = "No ant colony found.\n";
    static final String CLAIMED = "Every suitable site is already claimed by a colony.\n";

    @Test
    @Order(1)
    void withoutAColonyStatusAndSetIntelFailAndNoSiteOutsideColonyBiomes() {
        // Nothing in this class founds a colony beforehand, so both commands report that none
        // exists.
        assertEquals(NO_COLONY, run("elrerex status"));
        assertEquals(NO_COLONY, run("elrerex set_intel 5"));
        run("fillbiome -128 0 -128 128 100 128 minecraft:desert");
        assertEquals("No suitable site for a colony was found near spawn.\n", run("createcolony"));
        assertTrue(entities("elrerex_ant_mod:queen").isEmpty());
        // Restoring forest lets the next test find a site again.
        run("fillbiome -128 0 -128 128 100 128 minecraft:forest");
    }

    @Test
    @Order(2)
    void createColonySendsAQueenToTheNearestFoundingGroundThenReportsClaimed() {
        // Only a small patch around the origin becomes desert, and the queen is sent to the
        // nearest site just outside it.
        run("fillbiome -2 0 -2 2 100 2 minecraft:desert");
        run("setblock -3 50 -3 minecraft:bedrock");
        assertEquals("A queen is arriving to found a colony at -3, 64, -2.\n", run("createcolony"));
        assertEquals(1, entities("elrerex_ant_mod:queen").size());
        // A second call is refused both while the queen travels and after 3000 ticks once she has
        // settled, and the registry still holds one colony.
        assertEquals(CLAIMED, run("createcolony"));
        sprint(3000);
        assertEquals(CLAIMED, run("createcolony"));
        assertEquals(1, ColonyRegistry.get(level()).colonies().size());
    }

    @Test
    @Order(3)
    void statusReportsTheSettledColony() {
        String status = run("elrerex status");
        assertTrue(status.startsWith("=== Spine-Waisted Colony Status ===\nDimension: minecraft:overworld\n"
                + "Queen: (-2.5, 37.0, -1.5)  stage=SETTLED  hp=600/600\nNest chamber: -3, 36, -2\n"), status);
        assertTrue(status.contains("\nAscent: 0/18 rungs unlocked\n  Next rung at 100 IQ: Grassland Foraging - "), status);
        assertTrue(status.contains("\nCensus: workers "), status);
        assertTrue(status.endsWith("-- High-Threat Aberrations --\n  (none catalogued yet)\n"
                + "-- Biomass Harvest Targets --\n  (none catalogued yet)\n"), status);
    }

    @Test
    @Order(4)
    void setIntelStoresTheIqAndStatusShowsItsRungs() {
        // The argument's minimum is 1, so the command parser rejects 0 before the command runs.
        assertEquals("Integer must not be less than 1, found 0 at: /elrerex set_intel 0<--[HERE]\n", run("elrerex set_intel 0"));
        assertEquals("Colony IQ set to 3000 (ladder cap 1000000).\n", run("elrerex set_intel 3000"));
        // The command's result value is the stored IQ.
        assertEquals(3000, console.lastResult());
        String status = run("elrerex status");
        assertTrue(status.contains("Colony IQ: 3000  (ladder cap 1,000,000;"), status);
        assertTrue(status.contains("Ascent: 0/18 rungs unlocked\n  Next rung at 3,500 IQ: Tree Felling - "), status);
        run("elrerex set_intel 420000");
        assertTrue(run("elrerex status").contains(
                "Ascent: 7/18 rungs unlocked (highest: Resin Triage)\n  Next rung at 450,000 IQ: Emergency Muster - "));
        // The largest int is stored as given, above the 1,000,000 ladder cap, and unlocks all 18
        // rungs.
        assertEquals("Colony IQ set to 2147483647 (ladder cap 1000000).\n", run("elrerex set_intel 2147483647"));
        assertTrue(run("elrerex status").contains("Ascent: 18/18 rungs unlocked (highest: Self-Sustaining Ecology)\n"
                + "  The ascent is complete"));
    }
}
