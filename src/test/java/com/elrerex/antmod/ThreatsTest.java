/*
 * Colony threat handling is driven through console commands in one world, and the outcome is read
 * from the brain, from the status report and from block counts. The colony is founded once, and
 * its brain is kept in a static field that every test reads. Tests run in @Order sequence, and the
 * state they leave behind is not cleared: later tests still see the water trenches dug, the walls
 * built and the IQ set by earlier ones. Conditions are awaited by until, which sprints in 5-tick
 * steps and asserts when it runs out of time.
 */
package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.*;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Alarms, sieges, frass orders, shelter tree and fortification; species intel. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ThreatsTest extends ConsoleTestSupport {
    /**
     * The brain returned when the colony is founded, shared by every test in the class.
     */
    private static ColonyIntelligenceBrain brain;

    @BeforeAll
    static void colony() {
        brain = foundColony();
    }

    static String id(Entity e) {
        return e.m_20148_().toString();
    }

    static String line(Entity e) {
        // Looks for "#<entity number> " with the trailing space, so #12 does not match #123. The
        // method returns "gone" once no line matches.
        return entities(null).stream().filter(l -> l.contains("#" + e.m_19879_() + " ")).findFirst().orElse("gone");
    }

    static void until(BooleanSupplier done, int maxTicks) {
        // Checks the condition before each 5-tick sprint, then once more for the assertion, so a
        // condition already true costs no ticks.
        for (int t = 0; t < maxTicks && !done.getAsBoolean(); t += 5) sprint(5);
        assertTrue(done.getAsBoolean(), "not reached in " + maxTicks + " ticks");
    }

    static String status() {
        return run("elrerex status");
    }

    /** One section of the status report, from its title to the next title. */
    static String section(String title) {
        // Splits once on the quoted section title and keeps what follows it. If the title is
        // absent, index [1] does not exist and the method throws.
        String rest = status().split("-- " + Pattern.quote(title) + " --", 2)[1];
        // Cuts at the next "-- ", which opens the following section title.
        return rest.split("-- ", 2)[0];
    }

    static int count(String box, String block) {
        // Requires a line break right after the block name, so a name must match in full; a name
        // given without its state suffix does not match the stated variant. The method returns 0
        // when the block is absent.
        Matcher m = Pattern.compile("(\\d+) " + Pattern.quote(block) + "\\R").matcher(run("blocks " + box));
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    @Test
    @Order(1)
    void hurtAntRaisesAlarmSoldiersTargetWorkersEvacuate() {
        // The soldier stands 34 blocks from the worker and 30 from the zombie, too far to see the
        // zombie itself. If it targets the zombie, the alarm must have carried the threat to it.
        Mob soldier = (Mob) summon("elrerex_ant_mod:soldier", 88.5, 64, 0.5);
        LivingEntity worker = summon("elrerex_ant_mod:worker", 54.5, 64, 0.5);
        LivingEntity zombie = summon("minecraft:zombie", 58.5, 64, 0.5);
        run("damage " + id(worker) + " 1 by " + id(soldier));
        sprint(10);
        // Ant-on-ant damage is the control case: no threat and no target.
        assertFalse(brain.threatActive(level().m_46467_()), "an ant hurting an ant is no threat");
        assertNull(soldier.m_5448_(), "the zombie is beyond the soldier's own sight range");
        run("damage " + id(worker) + " 1 by " + id(zombie));
        sprint(10);
        assertTrue(brain.threatActive(level().m_46467_()));
        // On failure, the soldier's /entities line is shown.
        assertSame(zombie, soldier.m_5448_(), line(soldier));
        assertTrue(line(worker).contains("ColonyEvacuationGoal"), line(worker));
        run("kill " + id(zombie));
    }

    @Test
    @Order(2)
    void sampledAberrationStartsSiegeThatSoldiersEnd() {
        // A closed stone tube; the golem's head sits in a block, hiding it from the soldier's sight, so the
        // soldier samples it (from the one cell in reach) before it would fight it.
        run("fill 58 63 30 76 68 34 stone");
        run("fill 59 64 31 75 67 33 air");
        LivingEntity golem = summon("minecraft:iron_golem", 61.95, 64, 32.5);
        run("setblock 61 66 32 stone");
        summon("elrerex_ant_mod:soldier", 66.5, 64, 32.5);
        // Waits up to 300 ticks for the soldier's sample of the hidden golem to start a siege.
        until(brain::siegeActive, 300);
        assertTrue(status().contains("ACTIVE SIEGE: aberration host " + id(golem)));
        // The golem is catalogued as a high-threat aberration with its hp and damage.
        assertTrue(section("High-Threat Aberrations").contains("minecraft:iron_golem hp=100 dmg=15"));
        // The siege must last until the golem dies and then clear from both the brain and the
        // report.
        until(() -> !golem.m_6084_(), 400);
        assertFalse(brain.siegeActive());
        assertFalse(status().contains("ACTIVE SIEGE"));
    }

    @Test
    @Order(3)
    void encountersAreClassifiedAndHarvestTargetsHunted() {
        LivingEntity turtle = summon("minecraft:turtle", 61.5, 64, -30.5);
        LivingEntity stand = summon("minecraft:armor_stand", 63.5, 64, -28.5);
        summon("elrerex_ant_mod:soldier", 64.5, 64, -30.5);
        until(() -> section("Biomass Harvest Targets").contains("minecraft:turtle"), 300);
        // The turtle appears as a harvest target first and is then hunted down; the armor stand
        // next to it is left alive and never catalogued.
        until(() -> !turtle.m_6084_(), 600);
        String status = status();
        assertTrue(section("Biomass Harvest Targets").contains("harvests=1"), status);
        assertFalse(status.contains("armor_stand"), "armor stands are never catalogued");
        assertTrue(stand.m_6084_());
    }

    @Test
    @Order(4)
    void plasterersBuildWaterBridgeAndDefenceWall() {
        // A trench of water in the chamber floor; a plasterer in the chamber fetches earth from the surface.
        run("fill 2 36 10 4 36 10 water");
        summon("elrerex_ant_mod:frass_plasterer", 0.5, 37, 3.5);
        // The bridge is reported at 1, 37, 10 as 5 cells, one layer above the trench at y 36.
        until(() -> status().contains("Water crossing: BRIDGE at 1, 37, 10 (5 cells"), 700);
        until(() -> !status().contains("Water crossing"), 6000);
        // The box from x 1 to 5 at y 37, z 10 holds exactly 5 cells, so every cell must be frass
        // wall.
        assertEquals(5, count("1 37 10 5 37 10", "elrerex_ant_mod:frass_wall"));
        // A threat on the surface north of the nest orders a wall across the chamber, 6 blocks north.
        LivingEntity cow = summon("minecraft:cow", 0.5, 64, -10.5);
        // Damage dealt to the queen by the cow is the threat that orders the wall.
        run("damage @e[type=elrerex_ant_mod:queen] 1 by " + id(cow));
        until(() -> status().contains("Frass construction: WALL at 0, 36, -6 (7 x 3 cells)"), 200);
        until(() -> !status().contains("Frass construction"), 12000);
        // The box runs x 0 to 6 and y 37 to 38 at z -6, which is 7 × 2 = 14 cells. Those are the
        // upper two of the wall's three rows.
        assertEquals(14, count("0 37 -6 6 38 -6", "elrerex_ant_mod:frass_wall"), "the two rows above the floor");
    }

    @Test
    @Order(5)
    void shelterTreeStandsAndFortificationHardensNest() {
        String tree = "-7 62 -7 7 112 7";
        int logs = count(tree, "minecraft:dark_oak_log");
        int leaves = count(tree, "minecraft:dark_oak_leaves[persistent=true]");
        // On failure, the whole block listing of the tree box is shown.
        assertTrue(logs > 20 && leaves > 20, run("blocks " + tree));
        run("elrerex set_intel 74999");
        sprint(20);
        // At 74999 IQ, 20 ticks change no log.
        assertEquals(logs, count(tree, "minecraft:dark_oak_log"));
        run("elrerex set_intel 75000");
        sprint(150);
        assertEquals(0, count(tree, "minecraft:dark_oak_log"));
        // At 75000, every log and persistent leaf in the box becomes a fortified ant block, so the
        // two counts add up.
        assertEquals(logs + leaves, count(tree, "elrerex_ant_mod:fortified_ant_block"));
        // A box 5 wide, 25 high and 5 deep holds 5 × 25 × 5 = 625 cells, all expected to be
        // fortified.
        assertEquals(625, count("-24 24 -24 -20 48 -20", "elrerex_ant_mod:fortified_ant_block"), "the nest box's corner");
    }

    @Test
    @Order(6)
    void plastererDigsSandAndGravelButNeverLogs() {
        // A ground of sand and gravel crossed by rows of logs every other line, with no dirt in the plasterer's reach.
        String ground = "14 63 -46 46 63 -14";
        // Stone under the test ground, from y 60 to 62.
        run("fill 14 60 -46 46 62 -14 stone");
        run("fill 14 63 -46 46 63 -31 sand");
        run("fill 14 63 -30 46 63 -14 gravel");
        // Log rows run at every even z from -46 to -14: 17 rows of 33 cells.
        for (int z = -46; z <= -14; z += 2) run("fill 14 63 " + z + " 46 63 " + z + " oak_log");
        // A second water trench orders a bridge, which gives the plasterer a reason to dig.
        run("fill -4 36 10 -2 36 10 water");
        until(() -> status().contains("Water crossing: BRIDGE"), 1500);
        summon("elrerex_ant_mod:frass_plasterer", 30.5, 64, -29.5);
        until(() -> count(ground, "minecraft:air") > 0, 300); // a load is dug
        // 17 × 33 = 561 logs, the same number laid down, so every dug cell was sand or gravel.
        assertEquals(17 * 33, count(ground, "minecraft:oak_log"), "it is sand or gravel, no log");
    }
}
