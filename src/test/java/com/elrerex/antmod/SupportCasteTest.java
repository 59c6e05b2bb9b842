/*
 * Summoned support-caste ants are checked against one colony that every test in the class shares.
 * The colony is founded once, and the tests run in their declared order, so settings made earlier
 * still hold later. The IQ is one such setting: the gardener test leaves it at 1000 and the brewer
 * test raises it to 25000. After each test, whatever it summoned that m_6084_ still reports live
 * is killed. Most checks poll a condition, sprinting a few ticks between tries, and read state
 * from the console: goal names in seen(), sightings from "elrerex status", and NBT from "data
 * get".
 */
package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Scout, nurse, sponge bearer, gardener, brewer, warden, healer (the plasterer is in ThreatsTest). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SupportCasteTest extends ConsoleTestSupport {
    /**
     * Namespace prefix for the mod's entity ids, joined to a caste name to form a summon id such
     * as "elrerex_ant_mod:scout".
     */
    static final String M = "elrerex_ant_mod:";

    @BeforeAll
    static void colony() {
        foundColony();
    }

    @AfterEach
    void clear() {
        // Kills, by the id m_20148_ gives, each summoned entity that m_6084_ still reports.
        // Clearing the list afterwards keeps the next test from killing the same entities again.
        for (Entity e : summoned) if (e.m_6084_()) run("kill " + e.m_20148_());
        summoned.clear();
    }

    static boolean within(int ticks, BooleanSupplier done) {
        // Polls in steps of 5 ticks; the two-argument form takes its step size from the base
        // class's three-argument within.
        return within(ticks, 5, done);
    }

    @Test
    @Order(1)
    void scoutPatrolsTenToFortyBlocksRoundTheNest() {
        LivingEntity scout = summon(M + "scout", 0, 64, 20);
        // near starts at 99, above any distance the check accepts, so only a patrol reading near
        // the nest can bring it under 5.
        double near = 99, far = 0;
        for (int t = 0; t < 3000; t += 10) {
            sprint(10);
            // Distance from the column at 0, 0, taken with hypot over the two readings.
            double d = Math.hypot(scout.m_20185_(), scout.m_20189_());
            // Readings count only while ScoutPatrolGoal is shown, so time spent on other goals
            // cannot widen the range.
            if (seen(scout).contains("ScoutPatrolGoal")) { near = Math.min(near, d); far = Math.max(far, d); }
        }
        // The upper bound of 43 gives 3 blocks of slack over the 40-block waypoint limit, and near
        // < 5 shows the scout came back to the nest at least once in 3000 ticks.
        assertTrue(far >= 10 && far <= 43 && near < 5, "waypoints 10 to 40 blocks out, and now and then the nest: " + near + ".." + far);
    }

    /** A 7 by 7 yard walled two high and roofed, as ants climb walls. */
    static void pen(int x, int z) {
        // Solid stone from x-4 to x+4 and from y 64 to 66.
        run("fill " + (x - 4) + " 64 " + (z - 4) + " " + (x + 4) + " 66 " + (z + 4) + " minecraft:stone");
        // Hollows out x-3 to x+3 at y 64 and 65, which leaves a wall one block thick and a stone
        // roof at 66. For pen(-20, -40) the inside runs from -23 to -17, so the scout at -22 and
        // the cow at -18 are both enclosed.
        run("fill " + (x - 3) + " 64 " + (z - 3) + " " + (x + 3) + " 65 " + (z + 3) + " minecraft:air");
    }

    @Test
    @Order(2)
    void scoutFleesMonstersAndGoesToSeeNewcomers() {
        // The zombie starts 4 blocks from the scout, well within the 12 blocks named in the
        // message.
        LivingEntity scout = summon(M + "scout", 60, 64, 0), zombie = summon("minecraft:zombie", 64, 64, 0);
        assertTrue(within(20, () -> seen(scout).contains("ScoutFleeGoal")), "a monster within 12 blocks puts it to flight");
        // The check compares against 16 * 16, which is written as a square.
        assertTrue(within(200, () -> scout.m_20280_(zombie) > 16 * 16), "it outruns the monster");
        // The pen lies far from the zombie, so the second scout's interest can only be the cow it
        // shares the pen with.
        pen(-20, -40);
        LivingEntity idler = summon(M + "scout", -22, 64, -40), cow = summon("minecraft:cow", -18, 64, -40);
        assertTrue(within(5000, () -> seen(idler).contains("CuriosityGoal") && idler.m_20280_(cow) < 3 * 3), "it walks over to look at the cow");
    }

    static int sightings(String species) {
        // Picks the sightings count from the species' line in the status report. The function
        // returns -1 when the species is not catalogued at all, which is different from a count of
        // 0.
        Matcher m = Pattern.compile(species + " hp=\\S+ dmg=\\S+ nbt=\\d+ sightings=(\\d+)").matcher(run("elrerex status"));
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    @Test
    @Order(3)
    void scoutsNoticeStrangersTwiceAsFarAsOtherAnts() {
        LivingEntity soldier = summon(M + "soldier", -60, 64, 60), sample = summon("minecraft:chicken", -58, 64, 60);
        // Anything at or above 0 means the species has entered the catalogue; the sightings test
        // needs this, since a species missing from the catalogue gives -1 both before and after.
        assertTrue(within(400, () -> sightings("minecraft:chicken") >= 0), "a soldier's sample catalogues chickens");
        run("kill " + soldier.m_20148_());
        run("kill " + sample.m_20148_());
        // The pens sit 20 blocks apart on z, which the messages place between a worker's sight
        // range and a scout's 28-block scan.
        pen(-40, 40);
        pen(-40, 60);
        summon("minecraft:chicken", -40, 64, 40);
        summon(M + "worker", -40, 64, 60);
        int before = sightings("minecraft:chicken");
        sprint(200);
        // The worker spends 200 ticks next to the chicken's pen without moving the count, which
        // sets the baseline the scout is then compared against.
        assertEquals(before, sightings("minecraft:chicken"), "a worker 20 blocks off does not see it");
        summon(M + "scout", -40, 64, 60);
        sprint(200);
        assertTrue(sightings("minecraft:chicken") > before, "a scout, scanning 28 blocks, does");
    }

    static LivingEntity queen() {
        return brain().liveQueen();
    }

    @Test
    @Order(4)
    void nurseEscortsTheQueenAndTakesHerBlows() {
        // Removes any nurse already in the world, so only this one can take the blow.
        run("kill @e[type=" + M + "nurse]");
        LivingEntity nurse = summon(M + "nurse", 8, 37, 0);
        assertTrue(within(300, () -> nurse.m_20280_(queen()) < 4 * 4), "the nurse keeps close to the queen");
        run("damage " + queen().m_20148_() + " 5");
        // The queen keeps 600 after a 5-point hit, so the whole blow went elsewhere.
        assertEquals(600, queen().m_21223_(), "a blow at the queen...");
        // The nurse is expected to show 10 after taking the blow.
        assertEquals(10, nurse.m_21223_(), "...is taken by the nurse");
        run("kill " + nurse.m_20148_());
        run("damage " + queen().m_20148_() + " 5");
        // Once the nurse is dead, the same 5 points bring the queen from 600 to 595.
        assertEquals(595, queen().m_21223_(), "with no nurse by, the queen takes it");
    }

    @Test
    @Order(5)
    void spongeBearerSoaksMossAtWaterAndMoistensTheBrood() {
        // Moss lanes between water rows, dense enough for its sampled search; stone walls over the water, as ants stop at its edge.
        run("fill 10 63 10 40 63 40 minecraft:moss_block");
        // Water rows at odd z from 11 to 39, fifteen rows of 31 cells each, with moss lanes
        // between them. Stone two high covers each water row.
        for (int z = 11; z < 40; z += 2) {
            run("fill 10 63 " + z + " 40 63 " + z + " minecraft:water");
            run("fill 10 64 " + z + " 40 65 " + z + " minecraft:stone");
        }
        summon(M + "sponge_bearer", 25.5, 64, 24.5);
        // broodMoistureTicks is read at the current game time and stays 0 until a soaked load has
        // reached the brood.
        assertTrue(within(3000, () -> brain().broodMoistureTicks(level().m_46467_()) > 0), "a soaked load moistens the brood");
        // The 31 by 31 layer holds 961 cells. Taking away 15 × 31 = 465 water cells leaves 496
        // moss. A count other than 496 therefore shows a moss block was taken.
        assertFalse(run("blocks 10 63 10 40 63 40").contains("496 minecraft:moss_block"), "the load was a moss block");
    }

    static int inLove(Entity e) {
        Matcher m = Pattern.compile("InLove:(\\d+)").matcher(run("data get entity " + e.m_20148_()));
        // Fails the test outright when the entity's NBT has no InLove field.
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    @Order(6)
    void gardenerTendsLivestockFromIq1000() {
        // One point below the 1000 threshold, to show the herd is left alone there.
        run("elrerex set_intel 999");
        pen(10, -15);
        LivingEntity cow = summon("minecraft:cow", 11, 64, -15);
        summon(M + "gardener", 8, 64, -15);
        // 4 damage takes the cow to 6, which is the value checked after 300 ticks untended.
        run("damage " + cow.m_20148_() + " 4");
        sprint(300);
        assertEquals(6, cow.m_21223_(), "below IQ 1000 the herd is left alone");
        run("elrerex set_intel 1000");
        // Tending is expected to heal by exactly 2, from 6 to 8.
        assertTrue(within(300, () -> cow.m_21223_() == 8), "a tended cow is healed by 2");
        assertTrue(inLove(cow) > 0, "and readied to breed");
    }

    @Test
    @Order(7)
    void healerMendsWoundedAnts() {
        pen(-15, 10);
        LivingEntity hurt = summon(M + "worker", -17, 64, 10);
        summon(M + "ant_healer", -13, 64, 10);
        run("damage " + hurt.m_20148_() + " 10");
        assertTrue(within(100, () -> hurt.m_21223_() > 20), "heals of 4 at a time");
        assertTrue(within(200, () -> hurt.m_21223_() == 30));
    }

    @Test
    @Order(8)
    void brewerBrewsChargesAtAFoodStoreAndTheWardenSpendsThemOnBlessings() {
        // 25000 IQ covers both the brewer and the warden.
        run("elrerex set_intel 25000");
        for (int i = 0; i < 3; i++) summon(M + "worker", 2 - 2 * i, 37, 2);
        // Sprints in 500-tick steps, for at most 16000 ticks, until the workers have dug a food
        // store.
        for (int t = 0; t < 16000 && brain().foodStoreCount() == 0; t += 500) sprint(500);
        LivingEntity zombie = summon("minecraft:zombie", 62, 64, 0);
        summon(M + "soldier", 60, 64, 0);
        // The kill is what supplies the brew, as the message says; without it the brewer has
        // nothing to brew with.
        assertTrue(within(300, () -> !zombie.m_6084_()), "a soldier's kill banks biomass for the brew");
        var store = brain().foodStorePos();
        // Summons onto the centre of the block above the food store.
        summon(M + "brewer", store.m_123341_() + 0.5, store.m_123342_() + 1, store.m_123343_() + 0.5);
        assertTrue(within(400, () -> brain().potionCharges() > 0), "the brewer brews a potion charge at the food store");
        int charges = brain().potionCharges();
        LivingEntity warden = summon(M + "ant_warden", store.m_123341_() + 0.5, store.m_123342_() + 1, store.m_123343_() + 0.5);
        // The warden's m_21220_ becoming non-empty is taken as its blessing.
        assertTrue(within(200, () -> !warden.m_21220_().isEmpty()), "the warden blesses the ants round it");
        // Exactly one charge is spent for the blessing.
        assertEquals(charges - 1, brain().potionCharges(), "at the cost of one charge");
    }

    @Test
    @Order(9)
    void woundedHealerMendsAWoundedAllyRatherThanItself() {
        pen(-15, -15);
        LivingEntity hurt = summon(M + "worker", -17, 64, -15), healer = summon(M + "ant_healer", -13, 64, -15);
        // The healer is hurt worse than the worker. The test checks that it still heals the worker
        // and stays at 8 itself.
        run("damage " + healer.m_20148_() + " 12");
        run("damage " + hurt.m_20148_() + " 10");
        assertTrue(within(100, () -> hurt.m_21223_() > 20), "the ally is healed");
        assertEquals(8, healer.m_21223_(), "not the healer itself");
    }
}
