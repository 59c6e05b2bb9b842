/*
 * Pits a founded colony's soldier and the mod's effect helpers against monsters over timed tick
 * runs, checking chemical burn, stun, torn armor, swarm holds, spawn cancelling near the nest and
 * which vanilla monsters target ants. The tests share one world and a colony founded before them,
 * and run in the order their annotations give, each at its own distant coordinates. Helpers poll
 * in two-tick steps and read the burn level, with -1 meaning no burn.
 */
package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.*;

import com.elrerex.antmod.combat.ArmorTorn;
import com.elrerex.antmod.combat.SwarmHold;
import com.elrerex.antmod.registry.ModEffects;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Monsters against the colony; chemical burn, stun, torn armor and swarm holds. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CombatEffectsTest extends ConsoleTestSupport {
    @BeforeAll
    static void colony() {
        foundColony();
    }

    /**
     * The entity's identifier as text, in the form the kill and damage commands accept as a
     * target.
     */
    static String id(LivingEntity e) {
        return e.m_20148_().toString();
    }

    static void until(BooleanSupplier done, int maxTicks) {
        // The condition is checked before each two-tick step, so one already true costs no ticks;
        // 400 ticks allow at most 200 steps before the assertion fails.
        for (int t = 0; t < maxTicks && !done.getAsBoolean(); t += 2) sprint(2);
        assertTrue(done.getAsBoolean(), "not reached in " + maxTicks + " ticks");
    }

    static int burn(LivingEntity e) {
        MobEffectInstance burn = e.m_21124_(ModEffects.CHEMICAL_BURN.get());
        // Level 0 is a real burn, so -1 marks its absence and burn(golem) < 0 means the effect has
        // worn off.
        return burn == null ? -1 : burn.m_19564_();
    }

    @Test
    @Order(1)
    void soldierBurnsAndStunsPreyStunnedCannotHitBurnBlocksSmallHeals() {
        // A closed pen keeps the knocked-back golem in the fight.
        run("fill 66 63 -6 84 69 6 stone");
        run("fill 67 64 -5 83 68 5 air");
        LivingEntity soldier = summon("elrerex_ant_mod:soldier", 80.5, 64, 0.5);
        LivingEntity golem = summon("minecraft:iron_golem", 72.5, 64, 0.5);
        LivingEntity cow = summon("minecraft:cow", 60.5, 64, 30.5);
        until(() -> golem.m_21023_(ModEffects.STUN.get()), 400);
        assertTrue(burn(golem) >= 2, "the stinger burns at level 2 or more");
        // The soldier dies first so no fresh sting renews the stun or burn while the rest of the
        // test times them.
        run("kill " + id(soldier));
        assertTrue(run("damage " + id(cow) + " 1 by " + id(golem)).contains("took no damage"));
        float hp = golem.m_21223_();
        // A heal of 1 is swallowed and one of 2 goes through while burning; once the burn ends,
        // the same heal of 1 lands.
        golem.m_5634_(1.0F);
        assertEquals(hp, golem.m_21223_(), "a small heal is cancelled while burning");
        golem.m_5634_(2.0F);
        assertEquals(hp + 2, golem.m_21223_());
        sprint(45);
        assertFalse(golem.m_21023_(ModEffects.STUN.get()));
        assertTrue(run("damage " + id(cow) + " 1 by " + id(golem)).contains("Applied 1.0 damage"));
        until(() -> burn(golem) < 0, 130);
        hp = golem.m_21223_();
        golem.m_5634_(1.0F);
        assertEquals(hp + 1, golem.m_21223_());
    }

    @Test
    @Order(2)
    void burnStacksToLevelFourKeepsLongerTimeAndTicksFaster() {
        LivingEntity fresh = summon("minecraft:zombie", -80.5, 64, 20.5);
        ModEffects.injectBurn(fresh, 6, 40);
        assertEquals(6, burn(fresh), "a first burn takes its level uncapped");
        LivingEntity slow = summon("minecraft:zombie", -80.5, 64, 40.5);
        ModEffects.injectBurn(slow, 0, 120);
        LivingEntity fast = summon("minecraft:zombie", -80.5, 64, 0.5);
        ModEffects.injectBurn(fast, 0, 120);
        // Each further level-0 dose lifts the level by one up to 4, so five doses give 1, 2, 3, 4,
        // 4, and the 60-tick dose never cuts the 120 ticks already running.
        for (int level = 1; level <= 5; level++) {
            ModEffects.injectBurn(fast, 0, 60);
            assertEquals(Math.min(4, level), burn(fast));
            assertEquals(120, fast.m_21124_(ModEffects.CHEMICAL_BURN.get()).m_19557_());
        }
        sprint(20);
        // A zombie starts at 20 health, so 20 ticks cost the slow one 1 point and the fast one 20
        // / 4 = 5, leaving 15.
        assertEquals(19, slow.m_21223_(), "level 0 burns 1 every 20 ticks");
        assertEquals(15, fast.m_21223_(), "level 4 burns 1 every 4 ticks");
    }

    @Test
    @Order(3)
    void tornArmorAndSwarmHoldsExpire() {
        LivingEntity zombie = summon("minecraft:zombie", -80.5, 64, 60.5);
        // Tearing sets armor to 1.0 from the zombie's 2.0 for 200 ticks counted from the game time
        // passed in.
        ArmorTorn.apply(zombie, level().m_46467_());
        assertEquals(1.0, zombie.m_21133_(Attributes.f_22284_));
        sprint(100);
        // Torn again at tick 100, the zombie is still torn at 250 and gets 2.0 back at 300, 200
        // ticks after the second tear.
        ArmorTorn.apply(zombie, level().m_46467_());
        sprint(150);
        assertEquals(1.0, zombie.m_21133_(Attributes.f_22284_), "tearing again restarts the 200 ticks");
        sprint(50);
        assertEquals(2.0, zombie.m_21133_(Attributes.f_22284_));
        // Five holders attach but only four count: attack 3.0 less four times 0.6 is 0.6, and
        // movement speed falls to 0.
        for (int soldier = 0; soldier < 5; soldier++) SwarmHold.attach(zombie, UUID.randomUUID(), level().m_46467_());
        assertEquals(3.0 - 4 * 0.6, zombie.m_21133_(Attributes.f_22281_), 1e-9, "at most four holders weaken it");
        assertEquals(0.0, zombie.m_21133_(Attributes.f_22279_), 1e-9);
        sprint(40);
        assertFalse(SwarmHold.isHeld(zombie));
        assertEquals(3.0, zombie.m_21133_(Attributes.f_22281_), 1e-9);
        assertEquals(0.23, zombie.m_21133_(Attributes.f_22279_), 1e-9);
    }

    @Test
    @Order(4)
    void hostileSpawnsNearSettledNestAreCancelled() {
        assertTrue(run("summon minecraft:zombie 10.5 64 10.5").contains("Unable to summon entity"));
        assertTrue(run("summon minecraft:zombie 10.5 84 10.5").contains("Unable to summon entity"), "up to 48 above the nest");
        // The limits sit between each pair: height 84 is refused and 85 allowed, x 48.0 is refused
        // and 49.5 allowed.
        assertTrue(run("summon minecraft:zombie 48.0 64 0.5").contains("Unable to summon entity"), "within 48 across");
        assertTrue(run("summon minecraft:zombie 10.5 85 10.5").contains("Summoned new minecraft:zombie"));
        assertTrue(run("summon minecraft:zombie 49.5 64 0.5").contains("Summoned new minecraft:zombie"));
        assertTrue(run("summon minecraft:cow 10.5 64 10.5").contains("Summoned new minecraft:cow"), "animals are no Enemy");
    }

    static String target(String type) {
        // Takes the word after " target=" in the type's first /entities line, such as none or a
        // worker's tag.
        return entities(type).get(0).replaceAll(".* target=(\\S+) .*", "$1");
    }

    @Test
    @Order(5)
    void vanillaMonstersHuntAntsAlsoAfterRestart() {
        // Zombies left from the spawn test are removed, so the first zombie line belongs to the
        // one summoned here.
        run("kill @e[type=minecraft:zombie]");
        summon("elrerex_ant_mod:worker", -60.5, 64, -60.5);
        summon("minecraft:zombie", -60.5, 64, -54.5);
        summon("minecraft:creeper", -64.5, 64, -60.5);
        summon("minecraft:enderman", -56.5, 64, -60.5);
        until(() -> target("minecraft:zombie").startsWith("elrerex_ant_mod:worker#"), 100);
        assertEquals("none", target("minecraft:creeper"));
        assertEquals("none", target("minecraft:enderman"));
        // The zombie picks the worker again after the world is saved and reloaded, so the hunting
        // survives a restart.
        restart();
        until(() -> target("minecraft:zombie").startsWith("elrerex_ant_mod:worker#"), 100);
    }
}
