/*
 * Checks a fake player's standing with one founded colony. Feeding a worker raises standing by 2
 * per bread, killing one makes her hostile, and breaking a block under the nest or attacking the
 * queen drops standing to 0. colony() fetches the brain and the player once and shares them, and
 * each ordered test builds on the world and standing the previous one left.
 */
package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.*;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A player's standing with the colony, hostility and the ants' defence. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StandingTest extends ConsoleTestSupport {
    private static ColonyIntelligenceBrain brain;
    private static ServerPlayer ann;

    @BeforeAll
    static void colony() {
        brain = foundColony();
        run("player Ann join 3.5 37 3.5");
        ann = console.server().m_6846_().byName("Ann");
        run("give Ann bread 64");
    }

    static String feed(String ant) {
        // Returns the command output, in which the new standing is echoed as "Hive standing:
        // n/200".
        return run("player Ann interact " + ant);
    }

    static UUID ann() {
        return ann.m_20148_();
    }

    @Test
    @Order(1)
    void feedingRaisesStandingKillingMakesHostileAntsDefend() {
        String worker = summon("elrerex_ant_mod:worker", 5.5, 37, 3.5).m_20148_().toString();
        assertTrue(feed(worker).contains("[Ann] Hive standing: 2/200"));
        assertTrue(feed(worker).contains("[Ann] Hive standing: 4/200"));
        // Two feeds used two of the 64 bread.
        assertEquals(62, ann.m_150109_().m_8020_(0).m_41613_());
        assertFalse(brain.isHostile(ann(), level().m_46467_()));
        run("damage " + worker + " 100 by Ann");
        assertTrue(brain.isHostile(ann(), level().m_46467_()));
        // Killing the worker makes her hostile but keeps the 4 standing already earned.
        assertEquals(4, brain.reputation(ann()));
        summon("elrerex_ant_mod:worker", 9.5, 37, 3.5);
        // 100 ticks let a freshly summoned worker react to the hostile player and take up
        // DefendColonyGoal.
        sprint(100);
        assertTrue(entities("elrerex_ant_mod:worker").stream().anyMatch(l -> l.contains("DefendColonyGoal")));
        assertInstanceOf(AbstractColonyAntEntity.class, ann.m_21188_());
    }

    /** Feeds the worker until the printed standing reaches the given value. */
    static void feedTo(String ant, int standing) {
        // Up to 120 feeds, with 64 more bread on iterations 0, 50 and 100, enough for the 100
        // feeds that reach 200 standing.
        for (int i = 0; i < 120 && !feed(ant).contains("Hive standing: " + standing + "/200"); i++) {
            if (i % 50 == 0) run("give Ann bread 64");
        }
        assertEquals(standing, brain.reputation(ann()));
    }

    @Test
    @Order(2)
    void queenHarmAndColonyBlockBreakResetStandingWhichLiftsHostilityAt100() {
        String worker = summon("elrerex_ant_mod:worker", 5.5, 37, 3.5).m_20148_().toString();
        feedTo(worker, 100);
        assertFalse(brain.isHostile(ann(), level().m_46467_()));
        sprint(20);
        // At 100 standing hostility is lifted, and none of the listed entities still holds a
        // defend goal.
        assertTrue(entities(null).stream().noneMatch(l -> l.contains("DefendColonyGoal")));
        run("player Ann attack " + worker);
        run("player Ann break 100 63 100");
        assertEquals(100, brain.reputation(ann()), "hitting a worker or breaking a far block costs nothing");
        // Block 3,30,3 lies below the nest at 0,36,0, so breaking it resets standing to 0 and
        // makes her hostile again.
        run("player Ann break 3 30 3");
        assertEquals(0, brain.reputation(ann()));
        assertTrue(brain.isHostile(ann(), level().m_46467_()));
        feedTo(worker, 100);
        run("player Ann attack @e[type=elrerex_ant_mod:queen]");
        assertEquals(0, brain.reputation(ann()));
        assertTrue(brain.isHostile(ann(), level().m_46467_()));
    }

    @Test
    @Order(3)
    void standingIsCappedAt200() {
        String worker = summon("elrerex_ant_mod:worker", 5.5, 37, 3.5).m_20148_().toString();
        feedTo(worker, 200);
        // One more feed at 200 still prints 200, so the cap holds.
        assertTrue(feed(worker).contains("Hive standing: 200/200"));
    }
}
