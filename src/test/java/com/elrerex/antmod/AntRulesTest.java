package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import java.util.function.BooleanSupplier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Rules every ant lives by, and the brood. The brood goes first, before high IQs start nest works. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AntRulesTest extends ConsoleTestSupport {
    private static final String MOD = "elrerex_ant_mod:";
    private static ColonyIntelligenceBrain brain;

    @BeforeAll
    static void colony() {
        brain = foundColony();
    }

    /** Sprints tick by tick until the condition holds; false if it never does within the ticks. */
    private static boolean until(int ticks, BooleanSupplier done) {
        for (int t = 0; t < ticks && !done.getAsBoolean(); t++) {
            sprint(1);
        }
        return done.getAsBoolean();
    }

    /** Waits for the victim's next loss of health and returns it. */
    private static float nextBite(LivingEntity victim) {
        float before = victim.m_21223_();
        assertTrue(until(100, () -> victim.m_21223_() < before), "no bite");
        return before - victim.m_21223_();
    }

    private static String data(Entity e) {
        return run("data get entity " + e.m_20148_());
    }

    /** A closed room, 5 x 5 x 4 inside: ants climb walls. */
    private static void pen(int x, int z) {
        run("fill " + (x - 3) + " 63 " + (z - 3) + " " + (x + 3) + " 68 " + (z + 3) + " minecraft:cobblestone");
        run("fill " + (x - 2) + " 64 " + (z - 2) + " " + (x + 2) + " 67 " + (z + 2) + " minecraft:air");
    }

    @Test
    @Order(3)
    void antsShrugOffFallsAndFireAndBiteHarderWithColonyIq() {
        LivingEntity faller = summon(MOD + "worker", 60.5, 100, 0.5);
        // Lava wells a worker and a pig cannot climb out of.
        run("fill 59 62 9 61 65 15 minecraft:cobblestone");
        run("fill 60 63 10 60 64 10 minecraft:lava");
        run("fill 60 63 14 60 64 14 minecraft:lava");
        LivingEntity bather = summon(MOD + "worker", 60.5, 63, 10.5);
        LivingEntity pig = summon("minecraft:pig", 60.5, 63, 14.5);
        sprint(60);
        assertEquals(30.0F, faller.m_21223_());
        assertEquals(30.0F, bather.m_21223_());
        assertTrue(pig.m_21223_() < 10.0F, "lava burns a pig");

        // The tank's bite is its attack damage; from 800,000 colony IQ the base damage is added again.
        pen(58, 28);
        LivingEntity tank = summon(MOD + "ant_tank", 57.5, 64, 28.5);
        LivingEntity golem = summon("minecraft:iron_golem", 59.5, 64, 28.5);
        assertEquals(12.0F, nextBite(golem));
        run("elrerex set_intel 800000");
        float bite = nextBite(golem);
        assertEquals(tank.m_21133_(Attributes.f_22281_) + 12.0D, bite, 0.01D);
        assertTrue(until(400, () -> !golem.m_6084_()));
        run("elrerex set_intel 50");
        assertTrue(data(tank).contains("AntIq:4"), "a killing bite teaches the ant 4 IQ");
        run("kill " + tank.m_20148_());
    }

    @Test
    @Order(2)
    void siegeQuickensAndHardensAntsAndAscentAuraBlessesThem() {
        run("elrerex set_intel 10000");
        LivingEntity worker = summon(MOD + "worker", -60.5, 64, -60.5);
        LivingEntity golem = summon("minecraft:iron_golem", 61.5, 64, 40.5);
        run("setblock 61 66 40 minecraft:stone");
        LivingEntity soldier = summon(MOD + "soldier", 68.5, 64, 40.5);
        assertTrue(until(400, brain::siegeActive));
        run("kill " + soldier.m_20148_());
        assertTrue(until(25, () -> worker.m_21133_(Attributes.f_22279_) > 0.33D));
        assertEquals(0.32D * 1.15D, worker.m_21133_(Attributes.f_22279_), 1e-6);
        LivingEntity tank = summon(MOD + "ant_tank", 63.5, 64, 40.5);
        assertEquals(15.0F, nextBite(golem), "12 x 1.25 in a siege");
        assertTrue(until(400, () -> !brain.siegeActive()));
        assertTrue(until(25, () -> worker.m_21133_(Attributes.f_22279_) < 0.33D));

        // From 350,000 IQ the colony's aura gives Strength, from 600,000 five effects at level II.
        run("elrerex set_intel 350000");
        sprint(100);
        String effects = data(worker);
        assertTrue(effects.contains("{Id:\"minecraft:strength\",Amplifier:0") && !effects.contains("minecraft:speed"), effects);
        run("elrerex set_intel 600000");
        sprint(100);
        effects = data(worker);
        for (String effect : new String[] {"strength", "resistance", "health_boost", "regeneration", "speed"}) {
            assertTrue(effects.contains("{Id:\"minecraft:" + effect + "\",Amplifier:1"), effect);
        }
        run("elrerex set_intel 50");
        run("kill " + worker.m_20148_());
        run("kill " + tank.m_20148_());
    }

    @Test
    @Order(4)
    void antIq100GivesHalfAgainTheHealth() {
        pen(-60, 0);
        summon(MOD + "trainer", -61.5, 64, 0.5);
        LivingEntity worker = summon(MOD + "worker", -59.5, 64, 0.5);
        sprint(2100);
        assertTrue(data(worker).contains("AntIq:100"));
        assertEquals(45.0F, worker.m_21233_());
        assertEquals(45.0F, worker.m_21223_());
        run("kill @e[type=" + MOD + "trainer]");
        run("kill " + worker.m_20148_());
    }

    @Test
    @Order(5)
    void antsLeaveWaterStopAtTheBankAndStrikeBack() {
        run("fill 50 63 -40 64 63 -20 minecraft:water");
        run("fill 55 63 -32 60 65 -27 minecraft:stone");
        run("fill 57 64 -30 58 65 -29 minecraft:air");
        LivingEntity golem = summon("minecraft:iron_golem", 58, 64, -29);
        Mob trainer = summon(MOD + "trainer", 46.5, 64, -29.5);
        // A second lake whose nearest bank to its island is the south one: this trainer heads -z.
        run("fill -45 63 -60 -15 63 -36 minecraft:water");
        run("fill -32 63 -50 -27 65 -45 minecraft:stone");
        run("fill -30 64 -48 -29 65 -47 minecraft:air");
        LivingEntity northern = summon("minecraft:iron_golem", -29, 64, -47);
        Mob southern = summon(MOD + "trainer", -29.5, 64, -30.5);
        LivingEntity swimmer = summon(MOD + "worker", 53.5, 63, -36.5);
        double reach = 0, south = 0;
        boolean wet = false;
        for (int t = 0; t < 200; t += 5) {
            sprint(5);
            reach = Math.max(reach, trainer.m_20185_());
            south = Math.min(south, southern.m_20189_());
            wet |= trainer.m_20069_() || southern.m_20069_();
        }
        // The trainers go for the golems in pits on their islands, heading +x and -z, but halt on the bank; the worker swims ashore.
        assertTrue(trainer.m_5448_() == golem && southern.m_5448_() == northern && !wet && reach < 50.0D && south > -35.0D,
                "reached x " + reach + ", z " + south);
        assertEquals(100.0F, golem.m_21223_());
        assertTrue(swimmer.m_20186_() >= 64.0D && !swimmer.m_20069_(), "swimmer at " + swimmer.m_20182_());
        run("kill " + trainer.m_20148_());
        run("kill " + southern.m_20148_());
        run("kill " + swimmer.m_20148_());
        run("kill " + golem.m_20148_());
        run("kill " + northern.m_20148_());

        Mob worker = summon(MOD + "worker", -60.5, 64, 60.5);
        LivingEntity zombie = summon("minecraft:zombie", -66.5, 64, 60.5);
        LivingEntity soldier = summon(MOD + "soldier", -60.5, 64, 66.5);
        run("damage " + worker.m_20148_() + " 1 by " + soldier.m_20148_());
        sprint(5);
        assertEquals(null, worker.m_5448_(), "a blow from a nestmate is not returned");
        run("damage " + worker.m_20148_() + " 1 by " + zombie.m_20148_());
        sprint(5);
        assertEquals(zombie, worker.m_5448_());
        // Moved more than 32 blocks away, into a cell out of sight, the attacker is let go.
        run("fill -21 63 59 -19 66 62 minecraft:cobblestone");
        run("fill -20 64 60 -20 65 61 minecraft:air");
        zombie.m_6034_(-19.5, 64, 60.5);
        sprint(5);
        assertEquals(null, worker.m_5448_(), "an attacker past 32 blocks is no longer the target");
        run("kill " + zombie.m_20148_());
        run("kill " + soldier.m_20148_());
        run("kill " + worker.m_20148_());
    }

    @Test
    @Order(1)
    void broodIsInvulnerableAndGrowsFasterWhenMoist() {
        // Sponge bearers carry moss soaked at honey to the queen: the brood is moist for a while. Both
        // lie on a tunnel floor beyond the nest's 24-block yard, whose blocks the bearers never take.
        run("fill 1 37 -2 60 38 2 minecraft:air");
        run("fill 25 36 -2 60 36 -1 minecraft:moss_block");
        run("fill 25 36 1 60 36 2 minecraft:honey_block");
        for (int i = 0; i < 3; i++) {
            summon(MOD + "sponge_bearer", 35.5 + 8 * i, 37, 0.5);
        }
        assertTrue(until(3000, () -> brain.broodMoistureTicks(level().m_46467_()) > 3000));
        LivingEntity moist = summon(MOD + "ant_larva", 3.5, 37, 0.5);
        // Beyond 96 blocks a larva (penned in) has no colony: dry, and it becomes a worker.
        run("fill 148 64 -2 152 65 2 minecraft:cobblestone");
        run("fill 149 64 -1 151 65 1 minecraft:air");
        LivingEntity stray = summon(MOD + "ant_larva", 150.5, 64, 0.5);
        assertTrue(run("damage " + stray.m_20148_() + " 100").contains("took no damage"));
        sprint(2740);
        assertFalse(moist.m_6084_(), "moist brood matures in 2700 ticks");
        assertTrue(stray.m_6084_());
        sprint(880);
        assertFalse(stray.m_6084_(), "dry brood matures in 3600 ticks");
        assertTrue(entities(MOD + "worker").stream().anyMatch(l -> Double.parseDouble(l.split(" at ")[1].split(" ")[0]) > 140));
    }
}
