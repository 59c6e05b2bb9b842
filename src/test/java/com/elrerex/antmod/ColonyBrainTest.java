/*
 * Drives one colony through ordered tests that share its static state and its clock, checking its
 * census, egg laying, hatching, caste choice, biomass costs and IQ ladder. Founding creates the
 * colony once and records its birth tick; every test then calls at to sprint to a fixed tick after
 * that birth. Because time only moves forward and firstEgg is set by the first test, the tests
 * must run in the given order and cannot run alone. Egg clutches are read from, and rewritten in,
 * one fixed box around the nest.
 */
package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.*;

import com.elrerex.antmod.block.AntEggBlock;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ColonyRegistry;
import com.elrerex.antmod.entity.AntLarvaEntity;
import com.elrerex.antmod.registry.ModBlocks;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The brain's heartbeat - census, eggs, hatching, the caste each larva matures into, IQ and its ladder. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ColonyBrainTest extends ConsoleTestSupport {
    static ColonyIntelligenceBrain brain;
    static long born;
    static BlockPos firstEgg;

    @BeforeAll
    static void found() {
        run("createcolony");
        // Sprints until a colony registers, for at most 3000 ticks; if none appears, the iterator
        // below throws and every test fails.
        for (int t = 0; t < 3000 && ColonyRegistry.get(level()).colonies().isEmpty(); t++) sprint(1);
        brain = ColonyRegistry.get(level()).colonies().iterator().next();
        born = brain.colonyBornTick();
    }

    /** Sprints to the given tick after the colony's founding. */
    static void at(long sinceBorn) {
        // The gap is measured from the current game time: with born 100, sinceBorn 21 and the time
        // at 110, it sprints 11 ticks. A target already passed sprints nothing, so the clock is
        // never rewound.
        long ticks = born + sinceBorn - level().m_46467_();
        if (ticks > 0) sprint((int) ticks);
    }

    /** Egg blocks in the box the brain counts its eggs in (25 x 13 x 25 round the nest), by packed position. */
    static Map<Long, Integer> eggs() {
        Map<Long, Integer> found = new TreeMap<>();
        // Both corners are inclusive, so the box is 25 x 13 x 25 blocks.
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(-12, 30, -12), new BlockPos(12, 42, 12))) {
            BlockState s = level().m_8055_(p);
            // Keys are packed positions. The TreeMap orders them by that long value, so iteration
            // order is stable from call to call.
            if (s.m_60713_(ModBlocks.ANT_EGG_BLOCK.get())) found.put(p.m_121878_(), s.m_61143_(AntEggBlock.EGGS));
        }
        return found;
    }

    static void set(BlockPos p, String block) {
        run("setblock " + p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_() + " " + block);
    }

    /** Leaves only full clutches of twenty at the given spots near the nest. */
    static void fullClutchesAt(BlockPos... spots) {
        // Clears every egg block in the box first, so only the given clutches are counted
        // afterwards.
        for (long p : eggs().keySet()) set(BlockPos.m_122022_(p), "minecraft:air");
        for (BlockPos p : spots) set(p, "elrerex_ant_mod:ant_egg_block[eggs=20]");
    }

    static String status() {
        return run("elrerex status");
    }

    @Test
    @Order(1)
    void censusFirstDaysIqAndTheFirstEggPaidInBiomass() {
        at(21);
        String status = status();
        assertTrue(status.contains("Colony IQ: 12 "), "day one: 1 + 3 + 8 biomass");
        assertTrue(status.contains("Census: workers 2/50, soldiers 1/60, eggs 0/40, larvae 2/30, biomass 8"), status);
        at(1219);
        assertTrue(eggs().isEmpty());
        at(1220);
        Map<Long, Integer> eggs = eggs();
        assertEquals(1, eggs.size());
        firstEgg = BlockPos.m_122022_(eggs.keySet().iterator().next());
        assertEquals(1, eggs.get(firstEgg.m_121878_()));
        assertTrue(firstEgg.m_123331_(brain.nestPos()) <= 34, "beside the nest");
        assertEquals(7, brain.biomass());
    }

    @Test
    @Order(2)
    void aFullClutchOfTwentyIsLeftAndANewBlockStartsAtOne() {
        // A clutch already at twenty cannot grow, so the laying at 2420 must start a new block
        // holding one egg.
        at(2419); // the next clutch is due at 2420 (1200 ticks, dry brood)
        fullClutchesAt(firstEgg);
        at(2420);
        Map<Long, Integer> eggs = eggs();
        assertEquals(20, eggs.remove(firstEgg.m_121878_()));
        assertEquals(1, eggs.size());
        assertEquals(1, eggs.values().iterator().next());
        // Biomass fell from 7 to 6 with this egg, as it fell from 8 to 7 with the first one.
        assertEquals(6, brain.biomass());
    }

    @Test
    @Order(3)
    void larvaeMatureIntoTheCasteTheBrainPicksAndPayForIt() {
        // Ten workers are summoned at x 0 to 9, y 37, z -3. Added to the census, they push the
        // brain toward soldiers.
        for (int i = 0; i < 10; i++) run("summon elrerex_ant_mod:worker " + i + " 37 -3");
        at(3599); // the founding larvae mature after 3600 dry ticks
        assertTrue(status().contains("next mature larva: soldier"), "ten workers or more want soldiers to target");
        int soldiers = entities("elrerex_ant_mod:soldier").size(), biomass = brain.biomass();
        at(3600);
        // Both founding larvae counted on day one mature together at tick 3600.
        assertEquals(soldiers + 2, entities("elrerex_ant_mod:soldier").size());
        assertEquals(biomass - 4, brain.biomass(), "two biomass a soldier");
    }

    @Test
    @Order(4)
    void noEggIsLaidOnceFortyAreCounted() {
        at(3619); // the clutch after the one at 2420
        // Twenty at firstEgg plus twenty in the cell above it make forty, the egg cap shown in the
        // census.
        fullClutchesAt(firstEgg, firstEgg.m_7494_());
        int biomass = brain.biomass();
        at(3620);
        assertEquals(List.of(20, 20), List.copyOf(eggs().values()));
        assertEquals(biomass, brain.biomass());
    }

    @Test
    @Order(5)
    void statusShowsTheLadderRungs() {
        run("elrerex set_intel 150000");
        String status = status();
        assertTrue(status.contains("Ascent: 2/18 rungs unlocked (highest: Potent Apothecary)"), status);
        assertTrue(status.contains("Next rung at 200,000 IQ: Trainer - "));
        run("elrerex set_intel 7500");
        status = status();
        assertTrue(status.contains("Ascent: 0/18 rungs unlocked\n"));
        assertTrue(status.contains("Next rung at 10,000 IQ: Tactics - "));
        run("elrerex set_intel 2000000");
        assertTrue(status().contains("Ascent: 18/18 rungs unlocked (highest: Self-Sustaining Ecology)\n  The ascent is complete"));
        // Sets IQ back to the day-one value, so later tests see the ordinary colony.
        run("elrerex set_intel 12");
    }

    @Test
    @Order(6)
    void eggBlocksHatchIntoLarvaeThatJoinTheColony() {
        // Each cell gets the default state of one egg. A cell that turns to air has therefore
        // hatched exactly one larva.
        run("fill 40 64 40 47 64 47 elrerex_ant_mod:ant_egg_block");
        sprint(400);
        int hatched = 0, larvae = 0;
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(40, 64, 40), new BlockPos(47, 64, 47)))
            if (level().m_8055_(p).m_60795_()) hatched++;
        for (Entity e : level().entities())
            if (e instanceof AntLarvaEntity l && l.m_20186_() > 60 && Math.hypot(l.m_20185_() - 44, l.m_20189_() - 44) < 20) {
                larvae++;
                assertEquals(brain.colonyId(), l.colonyId());
            }
        assertTrue(hatched > 0);
        assertEquals(hatched, larvae, "one larva an egg");
    }
}
