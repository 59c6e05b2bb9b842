package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The special castes near a settled colony (nest at 0 36 0; hostile summons only 48+ blocks out). */
class SpecialCasteTest extends ConsoleTestSupport {
    private static final String MOD = "elrerex_ant_mod:";

    @BeforeAll
    static void colony() {
        foundColony();
    }

    @AfterEach
    void clearPrey() {
        kill("minecraft:zombie");
    }

    private static String one(String type) {
        List<String> lines = entities(type);
        assertEquals(1, lines.size(), lines.toString());
        return lines.get(0);
    }

    private static void kill(String... types) {
        for (String type : types) {
            run("kill @e[type=" + (type.contains(":") ? type : MOD + type) + "]");
        }
    }

    private static double at(String line, int axis) {
        return Double.parseDouble(line.split(" at ")[1].split(" ")[axis]);
    }

    private static String antIq(String selector) {
        return run("data get entity " + selector).replaceAll("(?s).*AntIq:(\\d+).*", "$1");
    }

    @Test
    void rangedBoltsAndCrusherBreaksBlockAhead() {
        run("summon " + MOD + "ant_spitter 60.5 64 0.5");
        run("summon minecraft:zombie 66.5 64 0.5");
        run("summon " + MOD + "ant_turret 60.5 64 30.5");
        run("summon minecraft:zombie 66.5 64 30.5");
        run("summon minecraft:sheep 61.5 64 31.5");
        sprint(12);
        // Both castes bite for 0: the zombies lose one bolt each (3 and 12, less 2 armor); the sheep is no prey.
        List<String> zombies = entities("minecraft:zombie");
        assertTrue(zombies.get(0).contains("health=17.2/20.0"), zombies.get(0));
        assertTrue(zombies.get(1).contains("health=9.0/20.0"), zombies.get(1));
        sprint(30);
        assertTrue(one("minecraft:sheep").contains("health=8.0/8.0"));
        kill("minecraft:zombie", "minecraft:sheep", "ant_spitter", "ant_turret");

        // A zombie beyond a wall hurts the crusher: it chases the alarm target and breaks the wall block ahead as it
        // goes, but never a block of hardness 50 (the colony's fortified block).
        run("fill 67 64 -61 69 66 -59 minecraft:cobblestone");
        run("fill 68 64 -60 68 65 -60 minecraft:air");
        run("summon minecraft:zombie 68.5 64 -59.5");
        for (String wall : new String[] {"minecraft:cobblestone", MOD + "fortified_ant_block"}) {
            run("fill 64 64 -63 64 69 -56 " + wall);
            run("summon " + MOD + "ant_crusher 60.5 64 -59.5");
            run("damage @e[type=" + MOD + "ant_crusher] 1 by @e[type=minecraft:zombie]");
            sprint(20);
            assertTrue(one(MOD + "ant_crusher").contains("CrusherBreakGoal, MeleeAttackGoal"));
            assertTrue(run("blocks 64 64 -63 64 69 -56").contains((wall.startsWith(MOD) ? "48 " : "47 ") + wall));
            kill("ant_crusher");
        }
    }

    @Test
    void heavyCastesHuntHarvestTargets() {
        // An ant's kill catalogues pigs as a biomass harvest target; pigs are no prey otherwise.
        String[] castes = {"ant_tank", "ant_destroyer", "bomber", "winged_guard", "trainer"};
        int[][] spots = {{-70, 0}, {-60, 36}, {-60, -36}, {-35, 61}, {-35, -61}};
        for (int i = 0; i < castes.length; i++) {
            run("summon " + MOD + castes[i] + " " + spots[i][0] + ".5 64 " + spots[i][1] + ".5");
        }
        run("summon minecraft:pig -75.5 64 0.5");
        run("damage @e[type=minecraft:pig] 100 by @e[type=" + MOD + "ant_tank]");
        assertTrue(run("elrerex status").contains("- minecraft:pig "));
        // The destroyer's pig stands in a pit too narrow for its 4.8-wide body: it bites from the rim.
        run("fill -56 62 36 -55 63 36 minecraft:air");
        for (int i = 0; i < castes.length; i++) {
            run("summon minecraft:pig " + (spots[i][0] + 5) + (i == 1 ? " 62 " : " 64 ") + spots[i][1] + ".5");
        }
        sprint(200);
        assertEquals(List.of(), entities("minecraft:pig"));
        assertTrue(run("elrerex status").contains("harvests=6"));

        // Past 1000 colony IQ animals are no longer hunted.
        run("elrerex set_intel 1000");
        run("summon minecraft:pig -66.5 64 0.5");
        sprint(100);
        assertTrue(one("minecraft:pig").contains("health=10.0/10.0"));
        run("elrerex set_intel 50");
        kill("minecraft:pig");
        kill(castes);
    }

    @Test
    void destroyerShowsBossBarToNearbyPlayer() {
        run("summon " + MOD + "ant_destroyer -60.5 64 -60.5");
        run("summon " + MOD + "ant_tank -60.5 64 -40.5");
        run("player Alex join -60 64 -50");
        sprint(20);
        assertTrue(one("minecraft:player").endsWith("bossbar=Ant Destroyer@100%"));
        run("damage @e[type=" + MOD + "ant_destroyer] 250");
        sprint(20);
        assertTrue(one("minecraft:player").endsWith("bossbar=Ant Destroyer@50%"));
        kill("ant_destroyer");
        assertFalse(one("minecraft:player").contains("bossbar"));
        kill("ant_tank");
    }

    @Test
    void bomberBombsAloneAndFerriesASpitter() {
        // Prey and a sheep trapped in pits, bombers set out from above: the bombs that kill the zombie kill the sheep too.
        for (int z : new int[] {60, 20}) {
            run("fill -70 62 " + (z - 3) + " -64 63 " + (z + 3) + " minecraft:air");
            run("summon minecraft:zombie -66.5 62 " + z + ".5");
            run("summon minecraft:sheep -67.5 62 " + z + ".5");
        }
        run("summon " + MOD + "bomber -58.5 74 60.5");
        sprint(40);
        assertTrue(at(one("minecraft:sheep"), 2) < 30);
        // A bomber setting out beside a spitter carries it and drops no bombs.
        run("summon " + MOD + "bomber -58.5 74 20.5");
        run("summon " + MOD + "ant_spitter -54.5 64 22.5");
        sprint(60);
        assertTrue(at(one(MOD + "ant_spitter"), 1) > 67.0);
        assertTrue(one("minecraft:sheep").contains("health=8.0/8.0"));
        kill("ant_spitter", "bomber", "minecraft:sheep");
    }

    @Test
    void wingedGuardDivesAndTrainerTrainsNearbyAnts() {
        run("summon " + MOD + "winged_guard -60.5 64 -0.5");
        run("summon minecraft:iron_golem -70.5 64 -0.5");
        run("summon minecraft:iron_golem -70.5 64 2.5");
        double top = 0;
        for (int i = 0; i < 8 && entities("minecraft:iron_golem").get(0).contains("health=100.0/"); i++) {
            sprint(5);
            top = Math.max(top, at(one(MOD + "winged_guard"), 1));
        }
        // The slam bites the mark for 12 and splashes a flat 6 on prey beside it.
        assertTrue(top > 64.5, "dive height " + top);
        List<String> golems = entities("minecraft:iron_golem");
        assertTrue(golems.get(0).contains("health=88.0/100.0"), golems.get(0));
        assertTrue(golems.get(1).contains("health=94.0/100.0"), golems.get(1));
        kill("minecraft:iron_golem", "winged_guard");

        // One pulse: +2 ant IQ to ants around the trainer, at most one heavy caste, never itself.
        run("summon " + MOD + "trainer 60.5 64 60.5");
        run("summon " + MOD + "ant_tank 61.5 64 60.5");
        run("summon " + MOD + "ant_tank 80.5 64 80.5");
        run("summon " + MOD + "bomber 59.5 64 60.5");
        run("summon " + MOD + "ant_turret 60.5 64 62.5");
        sprint(30);
        assertEquals("2", antIq("@e[type=" + MOD + "ant_turret]"));
        assertEquals("0", antIq("@e[type=" + MOD + "trainer]"));
        assertEquals("0", antIq("@e[type=" + MOD + "ant_tank,limit=1,sort=furthest]"));
        int heavies = Integer.parseInt(antIq("@e[type=" + MOD + "ant_tank,limit=1,sort=nearest]"))
                + Integer.parseInt(antIq("@e[type=" + MOD + "bomber]"));
        assertEquals(2, heavies);
        kill("trainer", "ant_tank", "bomber", "ant_turret");
    }

    @Test
    void suicideBomberDetonatesByPreyFarFromTheNest() {
        run("summon " + MOD + "suicide_bomber 60.5 64 -30.5");
        run("summon minecraft:zombie 68.5 64 -30.5");
        run("summon minecraft:sheep 69.5 64 -30.5");
        sprint(60);
        // The bomber is spent, its blast took the zombie and the sheep, and broke no block.
        assertEquals(List.of(), entities(MOD + "suicide_bomber"));
        assertEquals(List.of(), entities("minecraft:zombie"));
        assertEquals(List.of(), entities("minecraft:sheep"));
        assertTrue(run("blocks 64 63 -34 72 63 -27").contains("72 minecraft:grass_block"));

        // Prey inside the nest's 16-block yard is bitten, never blown up.
        run("summon minecraft:iron_golem 6.5 37 0.5");
        run("summon " + MOD + "suicide_bomber 10.5 37 0.5");
        sprint(100);
        assertTrue(one(MOD + "suicide_bomber").contains("health=30.0/30.0"));
        kill("suicide_bomber", "minecraft:iron_golem");
    }
}
