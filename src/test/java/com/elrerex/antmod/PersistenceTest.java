/*
 * Drives one founded colony through ordered tests that share static state. found() creates the
 * colony and records its founding tick in born, and at() moves the world to a tick counted from
 * that birth. The first test raises IQ to 7,500 and waits for the five chambers, the stone they
 * remove and the chunks they hold. The second snapshots entity data, the ledger and forceload
 * tickets, calls restart() and compares them. The third kills the worker castes and expects the
 * queen to keep quarrying alone. Each test relies on the world the previous one left, so the Order
 * values must stay as they are.
 */
package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.*;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ColonyRegistry;
import com.elrerex.antmod.entity.AntLarvaEntity;
import com.elrerex.antmod.entity.QueenEntity;
import com.elrerex.antmod.entity.WorkerEntity;
import com.elrerex.antmod.registry.ModBlocks;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The IQ 7,500 nest works, the chunks they hold, and a restart, with the queen's chunk anchor reloaded. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PersistenceTest extends ConsoleTestSupport {
    /**
     * Tick the brain reports as the colony's founding; at() measures every target from here, so
     * later timings do not depend on how long founding took.
     */
    static long born;

    @BeforeAll
    static void found() {
        run("createcolony");
        // Sprints one tick at a time until the registry holds a colony, giving up after 3000 ticks
        // rather than looping forever.
        for (int t = 0; t < 3000 && ColonyRegistry.get(level()).colonies().isEmpty(); t++) sprint(1);
        born = brain().colonyBornTick();
    }

    static void at(long sinceBorn) {
        // Gap between the target and the value m_46467_() returns: born 120, sinceBorn 250 and a
        // current 300 give 70. A target already passed gives zero or less and nothing runs, so
        // at() only moves time forward.
        long ticks = born + sinceBorn - level().m_46467_();
        if (ticks > 0) sprint((int) ticks);
    }

    /** Stone left in the ground the nest chambers and side quarries are dug from. */
    static int stone() {
        // Reads the blocks report line by line and takes the leading count of the stone line; a
        // box with no stone line yields 0.
        for (String l : run("blocks -30 8 -30 30 36 30").split("\\R"))
            if (l.endsWith(" minecraft:stone")) return Integer.parseInt(l.split(" ")[0]);
        return 0;
    }

    static String data(Entity e) {
        // Removes each '#' followed by digits, so two dumps of the same entity compare equal apart
        // from those numbered parts.
        return run("data get entity " + e.m_20148_()).replaceAll("#\\d+", "");
    }

    static <T extends Entity> T first(Class<T> type) {
        // Throws when no entity of the type is loaded, so a test fails at once instead of carrying
        // a null.
        return level().entities().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    /** The colony's saved state as the registry holds it, and the status lines that report it. */
    static String ledger() {
        ColonyIntelligenceBrain b = brain();
        // Brain fields and the matching status lines are joined into one string, so a single
        // assertEquals compares the whole saved state across the restart.
        return "" + Arrays.asList(b.colonyId(), b.settled(), b.nestPos(), b.iq(), b.biomass(), b.refusePos(), b.foodStorePos(), b.restPos(),
                b.storageRoomCount(), b.quarries().size()) + run("elrerex status").lines()
                .filter(l -> l.matches("(Nest|Colony IQ|Ledger|Excavation).*")).toList();
    }

    @Test
    @Order(1)
    void atIq7500TheBlueprintChambersAreDugAndFurnished() {
        at(250);
        BlockPos nest = brain().nestPos(), refuse = brain().refusePos();
        // Horizontal distance only; height is checked on its own, so the refuse site must lie 7 to
        // 15 blocks out from the nest and at y 64 or higher.
        double reach = Math.hypot(refuse.m_123341_() - nest.m_123341_(), refuse.m_123343_() - nest.m_123343_());
        assertTrue(reach >= 7 && reach <= 15 && refuse.m_123342_() >= 64, "a refuse site on the surface near the nest: " + refuse);
        String status = run("elrerex status");
        // Below 7,500 IQ the status shows no survey and no held chunks; this is the baseline the
        // set_intel call is measured against.
        assertTrue(status.contains("Nest works: not yet surveyed") && status.contains("ActiveColonyChunks: 0 held"), "no works below 7,500 IQ");
        run("elrerex set_intel 7500");
        // Stone count before any digging, later required to drop by more than 300 once the nest is
        // complete.
        int stone = stone();
        at(400);
        status = run("elrerex status");
        assertTrue(status.contains("Excavation commissions: 1 open / 3 allowed"), status);
        assertTrue(status.contains("Nest works: 0/5 chambers hollowed - digging: nursery - planned: larder, rest chamber, deep chamber, midden"));
        assertTrue(status.contains("ActiveColonyChunks: 1 held (forage 1, storage 0, middens 0; 0 storage rooms banked)"));
        BlockPos dig = brain().quarries().get(0).getCenter();
        // Shifting right by 4 turns block coordinates into chunk coordinates, e.g. x 37 becomes
        // chunk 2, in the "[x, z]" form forceload query prints.
        assertTrue(run("forceload query").contains("[" + (dig.m_123341_() >> 4) + ", " + (dig.m_123343_() >> 4) + "]"), "the order's chunk is held");
        // Polls every 500 ticks for up to 23,000; the next assertion fails if the nest is still
        // unfinished by then.
        for (int t = 0; t < 23000 && !run("elrerex status").contains("Nest works: all 5 chambers hollowed - the nest is complete"); t += 500) sprint(500);
        assertTrue(run("elrerex status").contains("all 5 chambers hollowed"));
        assertTrue(stone() < stone - 300, "the chambers are really dug");
        BlockPos store = brain().foodStorePos();
        assertTrue(level().m_8055_(store).m_60713_(ModBlocks.FOOD_STORE.get()), "the larder gets a food store");
        // (?s) lets .* cross line breaks, so the pattern finds a nonzero banked-room count
        // anywhere in the multi-line status.
        assertTrue(run("elrerex status").matches("(?s).*; [1-9]\\d* storage rooms banked.*")
                && run("forceload query").contains("[" + (store.m_123341_() >> 4) + ", " + (store.m_123343_() >> 4) + "]"), "its chunk is banked and held");
        BlockState rest = level().m_8055_(brain().restPos());
        assertTrue(rest.m_60795_() || rest.m_60713_(ModBlocks.PICEA_TRAIL_STAIN.get()), "the rest chamber is open");
        at(24000); // a day after the first accrual, on the first tick after the founding one
        // IQ is raised just before the accrual tick, so the gain is tripled: with biomass 20 the
        // expected IQ is 40,000 + 3 × (3 + 20) = 40,069.
        run("elrerex set_intel 40000");
        at(24001);
        assertEquals(40000 + 3 * (3 + Math.min(brain().biomass(), 50)), brain().iq(), "a day's 3 + biomass, tripled at 40,000 IQ");
        // Restores 7,500 so the later ordered tests run at that IQ.
        run("elrerex set_intel 7500");
    }

    @Test
    @Order(2)
    void colonyQueenAndAntsSurviveARestart() {
        QueenEntity queen = first(QueenEntity.class);
        WorkerEntity worker = first(WorkerEntity.class);
        // A larva is added and given 5 ticks so brood is part of the saved state too.
        run("summon elrerex_ant_mod:ant_larva 0 37 3");
        sprint(5);
        AntLarvaEntity larva = first(AntLarvaEntity.class);
        // Every snapshot is taken before restart(); the same queen, worker and larva references
        // are queried again through data() afterwards.
        String queenData = data(queen), workerData = data(worker), larvaData = data(larva), ledger = ledger(), tickets = run("forceload query");
        // Keeps only the ActiveColonyChunks line of the status.
        String chunks = run("elrerex status").replaceAll("(?s).*(ActiveColonyChunks[^\\n]*).*", "$1");
        assertTrue(queenData.contains("Stage:\"SETTLED\"") && workerData.contains("Colony:"));
        restart();
        assertEquals(ledger, ledger());
        assertEquals(queenData, data(queen));
        assertEquals(workerData, data(worker));
        assertEquals(larvaData, data(larva));
        assertEquals(tickets, run("forceload query"), "restored tickets of a settled colony's queen are kept");
        int iq = brain().iq();
        sprint(1);
        // One tick after loading, IQ already rises by 3 + biomass capped at 50, without the
        // multiplier used at 40,000.
        assertEquals(iq + 3 + Math.min(brain().biomass(), 50), brain().iq(), "the day's schedule is not saved: a loaded brain accrues at once");
        assertEquals(chunks, run("elrerex status").replaceAll("(?s).*(ActiveColonyChunks[^\\n]*).*", "$1"), "the held zones are what the restart rebuilds");
        sprint(400);
        assertNotNull(brain().liveQueen(), "the audit keeps a colony whose queen came back");
        assertTrue(run("elrerex status").contains("stage=SETTLED"));
    }

    @Test
    @Order(3)
    void theQueenQuarriesOnHerOwn() {
        // Every listed caste is killed, so any further loss of stone comes from the queen alone.
        for (String caste : List.of("worker", "nurse", "scout", "sponge_bearer", "frass_plasterer", "soldier", "gardener"))
            run("kill @e[type=elrerex_ant_mod:" + caste + "]");
        int stone = stone();
        sprint(600);
        // 600 ticks at one cell per 20 ticks gives her room for up to 30 cells.
        assertTrue(stone() < stone, "she chews a cell every 20 ticks");
        assertTrue(level().entities().stream().noneMatch(e -> e instanceof WorkerEntity), "with no worker alive");
    }
}
