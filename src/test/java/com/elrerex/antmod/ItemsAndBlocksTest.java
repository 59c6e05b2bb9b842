/*
 * Checks the mod's items, blocks and player dealings on one world whose colony is founded before
 * the tests: fertilizer on crops, trades and hive standing with fake players, block collision
 * shapes, trail stain faces, the frass wall placement rule, and the food store's meals and
 * pellets. The tests carry no order annotation and share the world, so each works at its own
 * coordinates. Helpers count a player's items, read an entity's height from an /entities line and
 * print a block state.
 */
package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrerex.antmod.block.FrassWallBlock;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ColonyRegistry;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Fertilizer, the frass, the player's dealings with ants, the mod's blocks. */
class ItemsAndBlocksTest extends ConsoleTestSupport {
    private static final String MOD = "elrerex_ant_mod:";

    @BeforeAll
    static void colony() {
        foundColony();
    }

    private static int held(String player, String item) {
        // Counts every stack of the item across the named player's inventory.
        return console.server().m_6846_().byName(player).m_150109_()
                .m_18947_(BuiltInRegistries.ITEM.get(new ResourceLocation(item)));
    }

    private static double at(String line) {
        // The text after " at " is x y z, so index 1 is the entity's height.
        return Double.parseDouble(line.split(" at ")[1].split(" ")[1]);
    }

    private static String block(int x, int y, int z) {
        return level().m_8055_(new BlockPos(x, y, z)).toString();
    }

    @Test
    void fertilizerGrowsACropLikeBoneMeal() {
        run("player Farmer join 20 64 20");
        run("give Farmer " + MOD + "ant_fertilizer 3");
        run("setblock 22 63 22 minecraft:farmland");
        run("setblock 22 64 22 minecraft:wheat");
        // The count in the message is the stack before use; one application on young wheat
        // succeeds and ages it.
        assertTrue(run("player Farmer use 22 64 22").contains("used 3 " + MOD + "ant_fertilizer on 22, 64, 22: SUCCESS"));
        assertFalse(block(22, 64, 22).contains("age=0"), block(22, 64, 22));
        // A ripe crop and bare stone take nothing.
        run("setblock 22 64 22 minecraft:wheat[age=7]");
        assertTrue(run("player Farmer use 22 64 22").contains("used 2 " + MOD + "ant_fertilizer on 22, 64, 22: PASS"));
        run("setblock 24 64 22 minecraft:stone");
        assertTrue(run("player Farmer use 24 64 22").contains(": PASS"));
        // Only the successful use spent a pellet: 3 less 1 leaves 2, and the two PASS results took
        // none.
        assertEquals(2, held("Farmer", MOD + "ant_fertilizer"));
    }

    @Test
    void antsTradeFertilizerAndCarryFriendsOfTheHive() {
        String worker = summon(MOD + "worker", 40.5, 64, 40.5).m_20148_().toString();
        Entity soldier = summon(MOD + "soldier", 44.5, 64, 40.5);
        run("player Ems join 42 64 42");
        run("give Ems minecraft:emerald 3");
        // Three emeralds fall short of the price, so the worker only states its offer.
        assertTrue(run("player Ems interact " + worker).contains("[Ems] This hive trades ant fertilizer for 4 emeralds."));
        run("give Ems minecraft:emerald 1");
        assertTrue(run("player Ems interact " + worker).contains("[Ems] Trade complete: 4 emeralds for ant fertilizer."));
        assertEquals(0, held("Ems", "minecraft:emerald"));
        assertEquals(1, held("Ems", MOD + "ant_fertilizer"));

        run("player Dia join 42 64 42");
        run("give Dia minecraft:diamond 10");
        run("give Dia minecraft:netherite_ingot 1");
        // With one netherite ingot of the two needed nothing is taken, and the diamonds stay at
        // 10.
        assertTrue(run("player Dia interact " + worker).contains("[Dia] Trade offer: 10 diamonds and 2 netherite ingots"));
        assertEquals(10, held("Dia", "minecraft:diamond"));
        run("give Dia minecraft:netherite_ingot 1");
        assertTrue(run("player Dia interact " + worker).contains("[Dia] Trade complete"));
        assertEquals(0, held("Dia", "minecraft:diamond") + held("Dia", "minecraft:netherite_ingot"));
        assertEquals(5, held("Dia", MOD + "ant_fertilizer"));

        // 50 loaves raise standing to 100: a sneaking, empty-handed player may then mount a soldier,
        // and emeralds buy at half price.
        run("player Rider join 42 64 42");
        run("player Rider sneak on");
        String ride = "player Rider interact " + soldier.m_20148_();
        assertTrue(run(ride).contains("[Rider] You need 100 hive standing to ride a soldier."));
        run("give Rider minecraft:bread 50");
        String fed = "";
        for (int i = 0; i < 50; i++) {
            // Each interaction hands the worker one loaf; only the last reply is kept, and it must
            // show the standing after all 50.
            fed = run("player Rider interact " + worker);
        }
        assertTrue(fed.contains("[Rider] Hive standing: 100/200"), fed);
        assertTrue(run(ride).contains(": SUCCESS"));
        // The rider's vehicle must be this very soldier entity.
        assertEquals(soldier, console.server().m_6846_().byName("Rider").m_20202_());
        run("give Rider minecraft:emerald 2");
        // Two emeralds, half of the four the others paid, buy a pellet at this standing.
        assertTrue(run("player Rider interact " + worker).contains("Trade complete: 2 emeralds for ant fertilizer."));
        run("kill " + soldier.m_20148_());
        run("kill " + worker);
    }

    @Test
    void blockShapesStainFacesAndFrassWallRule() {
        // Refuse piles and egg clutches are half-height floors.
        run("fill 29 64 29 31 64 31 " + MOD + "refuse_pile");
        run("fill 34 64 29 36 64 31 " + MOD + "ant_egg_block");
        summon("minecraft:pig", 30.5, 65, 30.5);
        summon("minecraft:sheep", 35.5, 65, 30.5);
        sprint(10);
        // A pig and a sheep dropped from 65 come to rest on the blocks' tops at 64.5, half a block
        // above their base.
        assertEquals(64.5D, at(entities("minecraft:pig").get(0)), 1e-6);
        assertEquals(64.5D, at(entities("minecraft:sheep").get(0)), 1e-6);
        run("kill @e[type=minecraft:pig]");
        run("kill @e[type=minecraft:sheep]");

        // A worker in a closed one-wide tunnel stains the floor and both walls of the cells it walks.
        run("fill 80 63 0 82 66 12 minecraft:cobblestone");
        // Clearing x 81 from z 1 to 11 at heights 64 and 65 leaves a tunnel one wide and two high
        // inside the cobblestone.
        run("fill 81 64 1 81 65 11 minecraft:air");
        Entity worker = summon(MOD + "worker", 81.5, 64, 5.5);
        sprint(100);
        // The stain checked is at the worker's current cell; the cell above it at 65 is air, so
        // its up face must stay false.
        String stain = block(81, 64, (int) Math.floor(worker.m_20189_()));
        assertTrue(stain.contains("trail_stain") && stain.contains("down=true") && stain.contains("east=true")
                && stain.contains("west=true") && stain.contains("up=false"), stain);
        run("kill " + worker.m_20148_());
        // In the queen's shaft and chamber every stain face clings to a solid neighbour.
        int faces = 0, open = 0;
        // Scans a 41 by 35 by 41 box around the nest; a face counts as open when its neighbour
        // fails the state check below, and requiring faces above zero keeps a scan that finds no
        // stain from passing.
        for (int x = -20; x <= 20; x++) for (int y = 30; y <= 64; y++) for (int z = -20; z <= 20; z++) {
            String cell = block(x, y, z);
            for (Direction d : Direction.values()) {
                if (!cell.contains("trail_stain") || !cell.contains(d.m_122433_() + "=true")) continue;
                BlockPos n = new BlockPos(x, y, z).m_121945_(d);
                faces++;
                if (!level().m_8055_(n).m_60804_(level(), n)) open++;
            }
        }
        assertTrue(faces > 0 && open == 0, open + " of " + faces + " stain faces look into an open cell");

        // A frass wall goes on a dry replaceable cell with a colliding block beside or below it.
        run("fill 90 64 0 94 64 0 minecraft:water");
        run("setblock 90 70 0 minecraft:stone");
        assertTrue(FrassWallBlock.canPlaceAt(level(), new BlockPos(95, 64, 0)), "on the ground");
        assertTrue(FrassWallBlock.canPlaceAt(level(), new BlockPos(91, 70, 0)), "beside a block");
        // The cell under the floating stone has a block only above it, which does not count.
        assertFalse(FrassWallBlock.canPlaceAt(level(), new BlockPos(90, 69, 0)), "hanging under a block");
        assertFalse(FrassWallBlock.canPlaceAt(level(), new BlockPos(92, 64, 0)), "in water");
        assertFalse(FrassWallBlock.canPlaceAt(level(), new BlockPos(90, 70, 0)), "in stone");
    }

    @Test
    void foodStoreServesMealsFromItsPileAndEachDigestionEndsInOnePellet() {
        // At IQ 7,500 the colony digs its larder and sets a food store in it (the queen's share is
        // WorkerCasteTest's).
        run("elrerex set_intel 7500");
        ColonyIntelligenceBrain brain = ColonyRegistry.get(level()).colonies().iterator().next();
        // Polls in 250-tick steps, up to 15,000 ticks, until the brain reports a food store
        // position.
        for (int i = 0; i < 60 && brain.foodStorePos() == null; i++) {
            sprint(250);
        }
        BlockPos store = brain.foodStorePos();
        assertNotNull(store);
        assertTrue(block(store.m_123341_(), store.m_123342_(), store.m_123343_()).contains("food_store"));
        run("elrerex set_intel 50");
        // A player with a full inventory drops ten loaves on the store.
        run("player Cook join " + (store.m_123341_() + 0.5) + " " + (store.m_123342_() + 1) + " " + (store.m_123343_() + 0.5));
        // Thirty-six stacks of stone fill every slot, so the give below cannot store the bread and
        // drops it at the player's feet on the store.
        for (int i = 0; i < 36; i++) {
            run("give Cook minecraft:stone 64");
        }
        run("give Cook minecraft:bread 10");
        LivingEntity worker = (LivingEntity) summon(MOD + "worker", store.m_123341_() + 2.5, store.m_123342_() + 1, store.m_123343_() + 0.5);
        // Ten damage leaves the worker at 20 health, the first value recorded.
        run("damage " + worker.m_20148_() + " 10");
        // Each meal adds a quarter of 30, 7.5: 20 becomes 27.5, still under 29.4, so a second meal
        // tops it up to the 30 cap.
        List<Float> healths = new ArrayList<>(List.of(20.0F));
        Set<String> pellets = new HashSet<>();
        long fed = -1, frass = -1;
        // Runs one tick at a time for up to 500 ticks, stopping 60 ticks after the first pellet so
        // that a second one would be caught.
        for (int t = 0; t < 500 && (frass < 0 || level().m_46467_() < frass + 60); t++) {
            sprint(1);
            if (worker.m_21223_() != healths.get(healths.size() - 1)) healths.add(worker.m_21223_());
            if (fed < 0 && worker.m_21223_() == 30.0F) fed = level().m_46467_();
            for (String l : entities("minecraft:item")) {
                // Only pellets that turn up at the worker: other ants digest too, and haulers drop pellets again.
                String[] p = l.split(" at ")[1].split(" ");
                // Pellets are keyed by the first word of their line so each item counts once
                // however many ticks it is seen; frass keeps the tick the first appeared.
                if (l.contains(MOD + "ant_fertilizer") && worker.m_20275_(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2])) < 4
                        && pellets.add(l.split(" ")[0]) && frass < 0) frass = level().m_46467_();
            }
        }
        // Meals of a quarter of its health while under 98%, each a loaf off the pile; the second
        // meal restarts the digestion, which then drops a single pellet 200 ticks on.
        assertEquals(List.of(20.0F, 27.5F, 30.0F), healths);
        // Two meals took two loaves, leaving 8 of the 10 in one pile.
        assertTrue(entities("minecraft:item").stream().anyMatch(l -> l.contains("item=8 minecraft:bread")));
        assertEquals(1, pellets.size());
        // fed is the tick health reached 30 on the second meal; the pellet must follow it by 200
        // ticks, give or take 2.
        assertEquals(200, frass - fed, 2);
    }
}
