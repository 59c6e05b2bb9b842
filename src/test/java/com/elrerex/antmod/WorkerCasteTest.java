/*
 * The worker caste's duties are checked in a single colony shared by the whole class. Each test
 * sets the IQ its duty needs, arranges blocks or dropped items with console commands, and polls
 * for the outcome in 10-tick steps. Most surface tests first call pave, which stones over the
 * ground round the nest once, so that searching finds nothing to do and cannot crowd out the duty
 * under test. Order matters: the mining test digs the food store and rest chamber that the larder
 * and resting tests use afterwards. Spawned workers are killed at the end of their test.
 */
package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.*;

import com.elrerex.antmod.combat.SwarmHold;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The worker's duties, surface ones first, then the IQ 7,500 nest works and the larder. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorkerCasteTest extends ConsoleTestSupport {
    static final String W = "elrerex_ant_mod:worker";

    @BeforeAll
    static void colony() {
        foundColony();
    }

    /** The /entities line of this entity, or "" once it is gone. */
    static int count(String what, int x1, int y1, int z1, int x2, int y2, int z2) {
        // Adds up the leading count of every line in the block listing that contains the text, so
        // a short name such as "coarse_dirt" also sums longer names that contain it.
        int n = 0;
        for (String l : run("blocks " + x1 + " " + y1 + " " + z1 + " " + x2 + " " + y2 + " " + z2).split("\\R"))
            if (l.contains(what)) n += Integer.parseInt(l.strip().split(" ")[0]);
        return n;
    }

    /** Sprints in steps of 10 ticks until the condition holds or the ticks run out. */
    static boolean within(int ticks, BooleanSupplier done) {
        // Polls in steps of 10 ticks through the base class's three-argument within.
        return within(ticks, 10, done);
    }

    /** A player with a full inventory, so what it is given lands on the ground at its feet. */
    static void dropper(String name, double x, double y, double z) {
        run("player " + name + " join " + x + " " + y + " " + z);
        // Thirty-six stacks of 64 stone fill 36 slots, so items given later drop at the player's
        // feet.
        for (int i = 0; i < 36; i++) run("give " + name + " minecraft:stone 64");
    }

    @Test
    @Order(1)
    void searchesGroundStainsItsTrailAndGoesOnOutings() {
        run("elrerex set_intel 50");
        // Counts taken before the worker exists, so the later checks measure only its own effect.
        int coarse = count("coarse_dirt", -40, 62, -40, 40, 63, 40), stains = count("trail_stain", -40, 62, -40, 40, 64, 40);
        Entity w = summon(W, 0, 64, 0);
        sprint(1200);
        assertTrue(count("coarse_dirt", -40, 62, -40, 40, 63, 40) > coarse, "searched dirt turns coarse");
        assertTrue(loose("minecraft:dirt") + loose("wheat_seeds") > 0, "searches turn up finds");
        assertTrue(count("trail_stain", -40, 62, -40, 40, 64, 40) > stains, "the walk leaves stains");
        run("kill " + w.m_20148_());
        pave(); // searching outranks outings and cuts them short; on bare stone there is nothing to search
        Entity f = summon(W, 0, 64, 0);
        // At least 8 blocks out on the surface, while SurfaceForageGoal is shown.
        assertTrue(within(600, () -> seen(f).contains("SurfaceForageGoal") && Math.hypot(f.m_20185_(), f.m_20189_()) >= 8),
                "an outing browses the ring round the nest");
        run("kill " + f.m_20148_());
    }

    static int harvests() {
        Matcher m = Pattern.compile("harvests (\\d+)").matcher(run("elrerex status"));
        // Fails the test if the status report carries no harvest count.
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /**
     * Set by the first pave, so the stone layer is laid only once per run.
     */
    static boolean platform;

    /** Paves the ground round the nest with stone, leaving its openings, so searching (which outranks the other duties) finds nothing there. */
    static void pave() {
        // Later calls return at once, which keeps openings found earlier from being reopened over
        // work done since.
        if (platform) return;
        platform = true;
        List<BlockPos> open = new ArrayList<>();
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(-30, 63, -30), new BlockPos(30, 63, 30)))
            if (level().m_8055_(p).m_60812_(level(), p).m_83281_()) open.add(p.m_7949_());
        run("fill -30 63 -30 30 63 30 minecraft:stone");
        for (BlockPos p : open) run("setblock " + p.m_123341_() + " 63 " + p.m_123343_() + " minecraft:air");
    }

    /** A 7 by 7 yard with a floor and walls two high round (x, y, z), so a worker mostly keeps near what lies there. */
    static void pen(int x, int y, int z) {
        // Stone from y-1 to y+1, which gives a floor under y and walls two high. Unlike the other
        // pen, this one has no roof.
        run("fill " + (x - 4) + " " + (y - 1) + " " + (z - 4) + " " + (x + 4) + " " + (y + 1) + " " + (z + 4) + " minecraft:stone");
        // Hollows a 7 by 7 space at y and y+1.
        run("fill " + (x - 3) + " " + y + " " + (z - 3) + " " + (x + 3) + " " + (y + 1) + " " + (z + 3) + " minecraft:air");
    }

    static String block(int x, int y, int z) {
        // The block state's text, so a test can look for fragments such as "age=7" or "water".
        return level().m_8055_(new BlockPos(x, y, z)).toString();
    }

    @Test
    @Order(2)
    void farmsAroundTheNestAtIq2000() {
        pave();
        run("elrerex set_intel 2000");
        run("setblock 6 63 -6 minecraft:farmland");
        run("setblock 6 64 -6 minecraft:wheat[age=7]");
        run("setblock 8 63 -6 minecraft:dirt");
        // The shelter from the existing comment keeps the dirt plot dry and bare until the well is
        // dug.
        run("setblock 8 65 -6 minecraft:stone"); // a roof: no ant searches the well site or stains the cell above it
        Entity w = summon(W, 3, 64, -3);
        assertTrue(within(800, () -> !block(6, 64, -6).contains("age=7")), "the ripe wheat is harvested");
        assertTrue(within(1000, () -> block(8, 63, -6).contains("water")), "a well is sunk by the dry plot");
        // Sowing is checked after the harvest and the well, as wheat back at age 0.
        assertTrue(within(1200, () -> block(6, 64, -6).contains("wheat[age=0]")), "the watered plot is sown");
        run("kill " + w.m_20148_());
    }

    @Test
    @Order(3)
    void huntsCataloguedPreyOnlyBelowIq1000() {
        pave();
        run("elrerex set_intel 100");
        Entity s = summon("elrerex_ant_mod:soldier", 25, 64, -25);
        summon("minecraft:chicken", 27, 64, -25);
        // The soldier is needed because hunting only goes after species already in the catalogue.
        assertTrue(within(400, () -> run("elrerex status").contains("minecraft:chicken")), "the soldier's sample catalogues chickens");
        run("kill " + s.m_20148_());
        int harvests = harvests();
        Entity w = summon(W, -25, 64, 25), prey = summon("minecraft:chicken", -22, 64, 25);
        assertTrue(within(400, () -> !prey.m_6084_()), "the worker hunts the catalogued species");
        // One kill adds exactly one harvest.
        assertEquals(harvests + 1, harvests());
        run("elrerex set_intel 1000");
        // Placed 2 blocks from the worker, so only the IQ 1000 rule can spare the chicken.
        Entity spared = summon("minecraft:chicken", w.m_20185_() + 2, 64, w.m_20189_());
        sprint(300);
        assertTrue(spared.m_6084_(), "past IQ 1000 animals are not hunted");
        run("kill " + w.m_20148_());
    }

    @Test
    @Order(4)
    void haulsFertilizerToTheRefusePile() {
        pave();
        run("elrerex set_intel 50");
        BlockPos r = brain().refusePos();
        int x = r.m_123341_(), y = r.m_123342_(), z = r.m_123343_();
        // One pellet will lie 7.5 blocks from the refuse position on both x and z, and the other
        // 1.5.
        dropper("Midden", x + 7.5, y, z + 7.5);
        dropper("Heap", x + 1.5, y, z + 1.5);
        run("give Midden elrerex_ant_mod:ant_fertilizer 1");
        run("give Heap elrerex_ant_mod:ant_fertilizer 1");
        // Pile blocks are counted in a box from x-2 to x+2, y-3 to y+2 and z-2 to z+2 round the
        // refuse position.
        int piles = count("refuse_pile", x - 2, y - 3, z - 2, x + 2, y + 2, z + 2);
        Entity w = summon(W, x + 9, y, z + 9);
        assertTrue(within(600, () -> count("refuse_pile", x - 2, y - 3, z - 2, x + 2, y + 2, z + 2) > piles), "the pellet is laid on the pile");
        sprint(200);
        // Exactly one pellet is left loose. The one dropped 1.5 blocks from the pile already
        // counts as hauled and stays where it fell.
        assertEquals(1, entities("minecraft:item").stream().filter(l -> l.contains("ant_fertilizer")).count(), "a pellet by the pile counts as hauled");
        run("kill " + w.m_20148_());
    }

    @Test
    @Order(5)
    void fetchesSticksAndSweetsAtIq250() {
        pave();
        run("elrerex set_intel 250");
        // A roofed pen amid the paving: the climbing worker stays near the sweet through the fetch
        // cooldown, with no ground in search reach to lure it away.
        pen(-13, 64, -13);
        // Roof at y 66 over the pen's walls, which climbing ants would otherwise go over.
        run("fill -17 66 -17 -9 66 -9 minecraft:stone");
        dropper("Tools", -13.5, 64, -13.5);
        run("give Tools minecraft:stick 1");
        Entity w = summon(W, -11, 64, -11);
        // The worker's seen() line shows the stick held.
        assertTrue(within(300, () -> seen(w).contains("held=1 minecraft:stick")), "an empty-handed worker fetches a stick");
        run("give Tools minecraft:sugar 1");
        // Up to 1500 ticks, enough to cover the fetch cooldown.
        assertTrue(within(1500, () -> seen(w).contains("honey_soaked_debris")), "with a stick a sweet becomes honey-soaked debris");
        run("kill " + w.m_20148_());
    }

    @Test
    @Order(6)
    void fellsTrunksBeyondTheShelterAtIq3500() {
        pave();
        run("elrerex set_intel 3500");
        // A three-log trunk at 14, -14, outside the shelter square.
        run("fill 14 64 -14 14 66 -14 minecraft:oak_log");
        // A single log at 3, 3 that lies inside the shelter square and must be left.
        run("setblock 3 64 3 minecraft:oak_log");
        Entity w = summon(W, 0, 64, -14);
        assertTrue(within(600, () -> block(14, 64, -14).contains("air")), "the lowest log of a trunk is cut");
        // Only the bottom log of the trunk goes in one run, and the log inside the shelter square
        // stays.
        assertTrue(block(14, 65, -14).contains("oak_log") && block(3, 64, 3).contains("oak_log"), "one log a run; the shelter square is kept");
        run("kill " + w.m_20148_());
    }

    /** Swarm holds come only from a soldier's pounce on a giant, which no summonable mob is: the hold is opened directly. */
    @Test
    @Order(7)
    void joinsTheSwarmOnHeldPreyAtIq10000() {
        pave();
        run("elrerex set_intel 10000");
        pen(20, 64, 20);
        LivingEntity golem = (LivingEntity) summon("minecraft:iron_golem", 20, 64, 22);
        Entity w = summon(W, 20, 64, 18);
        boolean assisted = false;
        for (int t = 0; t < 150 && golem.m_6084_(); t += 10) {
            // The hold is attached again every 10 ticks with a new random id and the current game
            // time, so it stays open for as long as the golem lives, up to 150 ticks.
            SwarmHold.attach(golem, UUID.randomUUID(), level().m_46467_());
            sprint(10);
            // Seeing SwarmAssistGoal once during the loop is enough.
            assisted |= seen(w).contains("SwarmAssistGoal");
        }
        assertTrue(assisted && !golem.m_6084_(), "the worker's swarm bites (three times a bite) kill the held golem");
        run("kill " + w.m_20148_());
    }

    @Test
    @Order(8)
    void minesTheNestChambersAtIq7500() {
        run("elrerex set_intel 7500");
        for (int i = 0; i < 3; i++) summon(W, 2 - 2 * i, 37, 2);
        boolean pickaxe = false;
        // Stops once a food store and a rest position both exist, or after 16000 ticks.
        for (int t = 0; t < 16000 && (brain().foodStoreCount() == 0 || brain().restPos() == null); t += 500) {
            sprint(500);
            // The pickaxe is only noted when a worker's line shows it held during
            // ExcavateQuarryGoal.
            pickaxe |= entities(W).stream().anyMatch(l -> l.contains("primitive_pickaxe goals=[ExcavateQuarryGoal]"));
        }
        assertTrue(pickaxe, "workers dig with a pickaxe");
        assertTrue(run("elrerex status").contains("dug: nursery, larder, rest chamber"));
        run("elrerex set_intel 7499");
        sprint(20);
        // Twenty ticks at 7499 IQ remove the pickaxe from every worker line.
        assertTrue(entities(W).stream().noneMatch(l -> l.contains("pickaxe")), "below 7,500 IQ the digging stops");
    }

    static long loose(String item) {
        return entities("minecraft:item").stream().filter(l -> l.contains(item)).count();
    }

    @Test
    @Order(9)
    void larderWorkerCarriesTheStoresLastUnitToTheQueen() {
        run("elrerex set_intel 7500"); // with quarry orders open
        BlockPos store = brain().foodStorePos();
        // Nurses are killed first so that the 100-point blow lands on the queen.
        run("kill @e[type=elrerex_ant_mod:nurse]");
        LivingEntity queen = brain().liveQueen();
        run("damage " + queen.m_20148_() + " 100");
        dropper("Larder", store.m_123341_() + 0.5, store.m_123342_() + 1, store.m_123343_() + 0.5);
        run("give Larder minecraft:bread 1");
        summon(W, store.m_123341_() + 0.5, store.m_123342_() + 1, store.m_123343_() + 0.5);
        // The queen has to climb back to 600 from the food a worker carries to her.
        assertTrue(within(600, () -> queen.m_21223_() == 600), "the unit drawn last is carried up and fed to the queen");
        assertEquals(0, loose("bread"), "nothing dropped on the way");
        // IQ is set back to 100, so quarry orders stop before the next test.
        run("elrerex set_intel 100");
    }

    @Test
    @Order(10)
    void restsInTheRestChamber() {
        BlockPos rest = brain().restPos();
        int x = rest.m_123341_(), y = rest.m_123342_(), z = rest.m_123343_();
        // Walled in round the rest block: outings (which outrank resting) cannot lead it away.
        run("fill " + (x - 2) + " " + (y - 1) + " " + (z - 2) + " " + (x + 2) + " " + (y + 2) + " " + (z + 2) + " minecraft:stone");
        // Leaves a hollow 3 wide, 3 deep and 2 high.
        run("fill " + (x - 1) + " " + y + " " + (z - 1) + " " + (x + 1) + " " + (y + 1) + " " + (z + 1) + " minecraft:air");
        Entity rester = summon(W, x + 0.5, y, z + 0.5);
        // The goal must be shown, and the m_20238_ reading to the rest position must be 9 or less.
        // The timeout is 12000 ticks.
        assertTrue(within(12000, () -> seen(rester).contains("RestChamberGoal") && rester.m_20238_(Vec3.m_82512_(rest)) <= 9),
                "workers idle a while in the rest chamber");
    }

    @Test
    @Order(11)
    void givesUpRipeWheatWalledOffOutOfReach() {
        pave();
        run("elrerex set_intel 2000");
        // Stone three thick on every side and above: no ant comes within 2.5 blocks of the wheat.
        run("fill -12 63 9 -6 67 15 minecraft:stone");
        run("setblock -9 63 12 minecraft:farmland");
        run("setblock -9 64 12 minecraft:wheat[age=7]");
        Entity w = summon(W, -4, 64, 8);
        assertTrue(within(200, () -> seen(w).contains("FarmGoal")), "it sets out for the wheat");
        // goals=[] being excluded shows the worker took up other work after dropping FarmGoal,
        // rather than idling.
        assertTrue(within(700, () -> !seen(w).contains("FarmGoal") && !seen(w).contains("goals=[]")),
                "it gives the wheat up after 600 ticks out of reach and goes about other work");
        run("kill " + w.m_20148_());
    }
}
