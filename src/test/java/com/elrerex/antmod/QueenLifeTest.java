/*
 * Follows a queen's life through ordered tests on one shared world. The tests cover spawn gates
 * and her forced chunk, then a created colony's flight and founding. They go on to the bar on
 * rival queens and nuptial flights once a colony is settled, succession and retirement after her
 * death, and re-founding with inherited IQ. queens() and registry() re-read the live world on each
 * call, so assertions see the state left by the command just run. Later tests depend on earlier
 * leftovers, such as the fake player joined in the first test and the colony founded in the
 * second.
 */
package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.*;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ColonyRegistry;
import com.elrerex.antmod.entity.AbstractBroodEntity;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import com.elrerex.antmod.entity.QueenEntity;
import com.elrerex.antmod.entity.QueenEntity.QueenStage;
import com.elrerex.antmod.registry.ModBlocks;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The queen's arc, her gates, her anchor, her death, and the nuptial flight. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QueenLifeTest extends ConsoleTestSupport {
    /**
     * Selector for every queen, used by the kill and data commands.
     */
    static final String Q = "@e[type=elrerex_ant_mod:queen]";

    static List<QueenEntity> queens() {
        List<QueenEntity> found = new ArrayList<>();
        // Entities whose m_213877_() returns true are left out of the count.
        for (Entity e : level().entities()) if (e instanceof QueenEntity q && !q.m_213877_()) found.add(q);
        return found;
    }

    static ColonyRegistry registry() {
        return ColonyRegistry.get(level());
    }

    static long now() {
        return level().m_46467_();
    }

    static boolean settledWithin(int ticks) {
        // Polls in 50-tick steps until exactly one queen is SETTLED or the limit passes; the
        // result reports whether any colony is registered, not the queen's stage.
        for (int t = 0; t < ticks && !(queens().size() == 1 && queens().get(0).stage() == QueenStage.SETTLED); t += 50) sprint(50);
        return !registry().colonies().isEmpty();
    }

    static void killQueen() {
        run("kill @e[type=elrerex_ant_mod:nurse]"); // a nurse near her would take the blow
        run("kill " + Q);
    }

    static boolean open(BlockState s) {
        // Air and trail stain both count as dug space.
        return s.m_60795_() || s.m_60713_(ModBlocks.PICEA_TRAIL_STAIN.get());
    }

    @Test
    @Order(1)
    void queenGatesBiomeAndSeniorityAndHerAnchor() {
        sprint(20);
        run("player P join 40 64 40");
        run("give P elrerex_ant_mod:queen_spawn_egg 3");
        // Turns the square from 30,30 to 50,50 into desert, while the second egg spot at 10,10
        // keeps its biome.
        run("fillbiome 30 0 30 50 100 50 minecraft:desert");
        run("player P use 40 63 40");
        assertTrue(queens().isEmpty(), "a queen hatched in the desert is discarded");
        run("player P use 10 63 10");
        assertEquals(1, queens().size(), "in the forest she stays");
        QueenEntity elder = queens().get(0);
        // Chunk [0, 0] covers blocks 0 to 15, which holds the hatched queen at 10,10.
        assertTrue(run("forceload query").contains("[0, 0]"), "her chunk is held while unsettled");
        sprint(20);
        // Summoned 20 ticks after the elder, the newcomer is the younger and the summon reports
        // failure.
        assertTrue(run("summon elrerex_ant_mod:queen 40 70 40").contains("Unable"), "the younger rival is discarded");
        assertEquals(List.of(elder), queens());
        run("kill " + Q);
        assertTrue(run("forceload query").startsWith("No force loaded chunks"), "her death releases her chunk");
        run("summon elrerex_ant_mod:queen 40 70 40");
        assertEquals(1, queens().size(), "a summoned queen skips the biome gate");
        // A summoned queen is let in regardless of biome, so she lives until she reaches her site;
        // this waits up to 3000 ticks for her to be gone.
        for (int t = 0; t < 3000 && !queens().isEmpty(); t += 50) sprint(50);
        assertTrue(queens().isEmpty() && registry().colonies().isEmpty(), "but on arrival the desert refuses her colony");
        assertTrue(open(level().m_8055_(new BlockPos(40, 45, 40))), "after she dug her chamber");
        // Chunk [2, 2] covers blocks 32 to 47, which holds 40,40, where she was discarded.
        assertFalse(run("forceload query").contains("[2, 2]"), "the chunk she is discarded in is released");
    }

    @Test
    @Order(2)
    void createdColonyQueenFliesShedsDigsAndFounds() {
        assertEquals("A queen is arriving to found a colony at 0, 64, 0.", run("createcolony").strip());
        QueenEntity q = queens().get(0);
        // Records each distinct stage in the order it appears, starting from her stage right after
        // createcolony.
        List<QueenStage> seen = new ArrayList<>(List.of(q.stage()));
        double highest = q.m_20186_();
        for (int t = 0; t < 3000 && q.stage() != QueenStage.SETTLED; t += 10) {
            sprint(10);
            if (seen.get(seen.size() - 1) != q.stage()) seen.add(q.stage());
            // While winged she must stay below her starting height and above y 63, descending but
            // not yet underground.
            if (q.stage() == QueenStage.WINGED) assertTrue(q.m_20186_() < highest && q.m_20186_() > 63);
        }
        assertEquals(List.of(QueenStage.WINGED, QueenStage.SHEDDING, QueenStage.DEALATE, QueenStage.SETTLED), seen);
        // Each layer from y 38 to 63 needs at least one open cell within 8 blocks of the site,
        // which shows the shaft runs unbroken.
        for (int y = 38; y < 64; y++) {
            boolean shaft = false;
            for (BlockPos p : BlockPos.m_121940_(new BlockPos(-8, y, -8), new BlockPos(8, y, 8))) shaft |= open(level().m_8055_(p));
            assertTrue(shaft, "the descent shaft passes y=" + y);
        }
        for (BlockPos p : List.of(new BlockPos(12, 38, 0), new BlockPos(0, 45, -8), new BlockPos(-5, 49, 5)))
            assertTrue(open(level().m_8055_(p)), "founding chamber cell " + p);
        assertTrue(level().m_8055_(new BlockPos(0, 36, 0)).m_60713_(ModBlocks.STARTER_NEST.get()));
        // She sits one block above the starter nest at y 36.
        assertEquals(37.0, q.m_20186_());
        ColonyIntelligenceBrain brain = registry().brain(q.m_20148_());
        assertTrue(brain != null && brain.settled());
        assertEquals(new BlockPos(0, 36, 0), brain.nestPos());
        assertTrue(run("forceload query").contains("[0, 0]"));
        List<String> crew = new ArrayList<>();
        for (Entity e : level().entities()) {
            // Ants and brood give their colony id; any other entity gives null and is never
            // counted.
            UUID bond = e instanceof AbstractColonyAntEntity a ? a.colonyId() : e instanceof AbstractBroodEntity b ? b.colonyId() : null;
            if (e != q && q.m_20148_().equals(bond)) crew.add(BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()).toString());
        }
        // Natural-order sorting makes the comparison independent of the order in which entities
        // are listed.
        crew.sort(null);
        assertEquals(List.of("elrerex_ant_mod:ant_larva", "elrerex_ant_mod:ant_larva", "elrerex_ant_mod:soldier",
                "elrerex_ant_mod:sponge_bearer", "elrerex_ant_mod:worker"), crew);
    }

    @Test
    @Order(3)
    void oneSettledColonyBarsEveryOtherQueenAndNuptialFlights() {
        // Even a queen 300 blocks away is refused while a colony is settled.
        assertTrue(run("summon elrerex_ant_mod:queen 300 70 300").contains("Unable"));
        run("player P use 12 63 12");
        assertEquals("Every suitable site is already claimed by a colony.", run("createcolony").strip());
        run("time set 4806000"); // day 200 of the year, noon: late summer
        // Rain, then clear weather in late summer, and 3000 ticks in which the sprint log must
        // never report a nuptial flight.
        run("weather rain");
        sprint(100);
        run("weather clear");
        assertFalse(sprint(3000).contains("nuptial flight"));
        assertEquals(1, queens().size());
        assertEquals(1, registry().colonies().size());
    }

    @Test
    @Order(4)
    void deadQueenIsSucceededFromTheBroodThenTheColonyRetires() {
        if (now() < 6000) sprint((int) (6000 - now())); // one succession per 6000 ticks, counted from tick 0
        QueenEntity old = queens().get(0);
        run("summon elrerex_ant_mod:ant_larva 0 37 3");
        // Counted after the summon, so the larva that becomes the heir comes off this total.
        int larvae = entities("elrerex_ant_mod:ant_larva").size();
        killQueen();
        assertEquals(larvae - 1, entities("elrerex_ant_mod:ant_larva").size(), "a larva became the queen");
        QueenEntity heir = queens().get(0);
        assertNotEquals(old.m_20148_(), heir.m_20148_());
        assertEquals(QueenStage.SETTLED, heir.stage());
        // The brain is still looked up by the old queen's id, so the heir has taken over the
        // existing colony rather than starting a new one.
        ColonyIntelligenceBrain brain = registry().brain(old.m_20148_());
        assertTrue(brain.settled());
        assertSame(heir, brain.liveQueen());
        sprint(100);
        assertTrue(run("elrerex status").contains("stage=SETTLED"));
        assertTrue(run("forceload query").contains("[0, 0]"));
        // This second kill falls within 6000 ticks of the first, so no heir is raised and the
        // colony is retired.
        killQueen();
        assertTrue(queens().isEmpty());
        assertTrue(registry().colonies().isEmpty(), "a second death within 6000 ticks retires the colony");
        assertEquals("No ant colony found.", run("elrerex status").strip());
        assertTrue(run("forceload query").startsWith("No force loaded chunks"), "no chunk a dead queen passed stays forced");
    }

    @Test
    @Order(5)
    void cleverColonysQueenEscapesAndFoundsAgainWithItsIq() {
        run("createcolony");
        assertTrue(settledWithin(3000));
        UUID first = registry().colonies().iterator().next().colonyId();
        // At 5000 IQ the kill leaves no colony but one winged queen whose data carries
        // InheritedIq:5000.
        run("elrerex set_intel 5000");
        killQueen();
        assertTrue(registry().colonies().isEmpty());
        assertEquals(1, queens().size());
        assertEquals(QueenStage.WINGED, queens().get(0).stage());
        assertTrue(run("data get entity " + Q).contains("InheritedIq:5000"));
        assertTrue(settledWithin(3000));
        // A different colony id shows she founded a new colony rather than reviving the old one.
        assertNotEquals(first, registry().colonies().iterator().next().colonyId());
        assertTrue(run("elrerex status").contains("Colony IQ: 5011 "), "inherited 5000 plus the first day's 3 + 8 biomass");
    }
}
