package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.*;

import com.elrerex.antmod.registry.ModEffects;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The soldier. Monsters are summoned over 48 blocks from the nest, where the colony does
 * not cancel their spawn. Pounce and hold need a giant (over 200 health, over two blocks wide and
 * tall), which no summonable mob is; riding is in ItemsAndBlocksTest.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CombatCasteTest extends ConsoleTestSupport {
    static final String S = "elrerex_ant_mod:soldier";

    @BeforeAll
    static void colony() {
        foundColony();
    }

    @AfterEach
    void clear() {
        kill();
    }

    static void kill() {
        for (Entity e : summoned) if (e.m_6084_()) run("kill " + e.m_20148_());
        summoned.clear();
    }

    static boolean within(int ticks, BooleanSupplier done) {
        return within(ticks, 1, done);
    }

    static boolean burnt(LivingEntity e) {
        return e.m_21023_(ModEffects.CHEMICAL_BURN.get());
    }

    @Test
    @Order(1)
    void samplesAnAberrationAndLaysSiegeToItAtIq10000() {
        run("elrerex set_intel 10000");
        // The founding soldier, placed beside the queen at the stair's foot, joins in too.
        Entity founder = level().getEntityById(Integer.parseInt(entities(S).get(0).split("[# ]")[1]));
        double x = founder.m_20185_(), y = founder.m_20186_(), z = founder.m_20189_();
        LivingEntity golem = summon("minecraft:iron_golem", 2, 64, 30);
        summon("elrerex_ant_mod:worker", 4, 64, 30);
        sprint(45);
        LivingEntity s = summon(S, 0, 64, 30);
        assertTrue(within(200, () -> run("elrerex status").contains("ACTIVE SIEGE: aberration host " + golem.m_20148_())),
                "sampling the iron golem (attack over 10) catalogues an aberration and raises a siege");
        assertTrue(within(100, () -> seen(s).contains("SiegeAberrationGoal") && seen(founder).contains("SiegeAberrationGoal")),
                "soldiers attack the siege entity, the founding one too");
        assertTrue(within(200, () -> !golem.m_6084_()));
        assertTrue(founder.m_20275_(x, y, z) > 1, "the founding soldier walks off its spot: " + seen(founder));
        assertFalse(run("elrerex status").contains("ACTIVE SIEGE"), "its death lifts the siege");
    }

    @Test
    @Order(2)
    void bitesSpitsOrBreachesByRange() {
        run("elrerex set_intel 100");
        assertTrue(fight(0, 60, 1.5, z -> z.m_21223_() < 20 && !burnt(z)), "at arm's length: a bite");
        assertTrue(fight(60, 0, 5, z -> burnt(z) && z.m_21223_() < 20), "at five blocks: acid spit with a chemical burn");
        assertTrue(fight(-60, 0, -8, z -> z.m_21133_(Attributes.f_22284_) == 1 && !burnt(z)), "at eight blocks: a breach that tears armor");
    }

    /**
     * A soldier at x z and a zombie d blocks east of it; true once done holds within 60 ticks. One
     * pair at a time, far apart: a zombie's blow raises the colony alarm, which sends every
     * soldier without a target after it.
     */
    static boolean fight(double x, double z, double d, Predicate<LivingEntity> done) {
        LivingEntity prey = summon("minecraft:zombie", x + d, 64, z);
        summon(S, x, 64, z);
        boolean ok = within(60, () -> done.test(prey));
        kill();
        return ok;
    }

    /** A 7 by 7 yard walled two high with the given block. */
    static void pen(int x, int z, String wall) {
        run("fill " + (x - 4) + " 64 " + (z - 4) + " " + (x + 4) + " 65 " + (z + 4) + " " + wall);
        run("fill " + (x - 3) + " 64 " + (z - 3) + " " + (x + 3) + " 65 " + (z + 3) + " minecraft:air");
    }

    @Test
    @Order(3)
    void breaksSoftBlocksBetweenItAndItsPrey() {
        run("elrerex set_intel 100");
        summon(S, -30, 64, -30);
        summon("minecraft:turtle", -30, 64, -28);
        assertTrue(within(300, () -> run("elrerex status").contains("minecraft:turtle")), "a sample catalogues turtles as prey");
        pen(-40, 40, "minecraft:dirt");
        pen(40, -40, "minecraft:deepslate");
        summon(S, -40, 64, 40);
        summon(S, 40, 64, -40);
        summon("minecraft:turtle", -48, 64, 40);
        summon("minecraft:turtle", 48, 64, -40);
        assertTrue(within(400, () -> !run("blocks -44 64 36 -36 65 44").contains("64 minecraft:dirt")), "a dirt wall is broken through");
        sprint(200);
        assertTrue(run("blocks 36 64 -44 44 65 -36").contains("64 minecraft:deepslate"), "blocks harder than 2 are routed round");
    }

    /** A soldier on farmland in the ground, boxed in toward a turtle (prey since the case above) to its +x +z. */
    @Test
    @Order(4)
    void soldierOnFarmlandBreaksTheWallAheadNotItsFloor() {
        run("elrerex set_intel 100");
        run("setblock 60 63 60 minecraft:farmland[moisture=7]");
        run("fill 61 64 59 61 65 61 minecraft:dirt");
        run("fill 59 64 61 61 65 61 minecraft:dirt");
        run("fill 72 64 72 77 65 77 minecraft:dirt");
        run("fill 73 64 73 76 65 76 minecraft:air");
        summon("minecraft:turtle", 75, 64, 75);
        summon(S, 60.3, 63.9375, 60.3);
        assertTrue(within(200, () -> !run("blocks 61 64 61 61 64 61").contains("dirt")), "the wall block ahead is broken");
        String floor = run("blocks 60 63 60 61 63 61");
        assertTrue(floor.contains("1 minecraft:farmland") && !floor.contains("air"), "the farmland it stands on and the ground beside it stay");
    }
}
