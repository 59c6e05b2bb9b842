/*
 * Checks what the mod registers: the exact sets of entity types, blocks, effects, feature and
 * creative tab in its namespace, item counts, that every entity type summons at full health with
 * speed and armor attributes, the composter chance of fertilizer, and which types may spawn
 * naturally only on solid ground in colony biomes.
 */
package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.block.ComposterBlock;

import org.junit.jupiter.api.Test;

class ModLoadingTest extends ConsoleTestSupport {
    static final String NS = "elrerex_ant_mod:";
    /**
     * All 21 entity types; the 21 spawn eggs counted below match this list.
     */
    static final List<String> TYPES = List.of("queen", "worker", "scout", "soldier", "sponge_bearer",
            "frass_plasterer", "nurse", "ant_larva", "gardener", "brewer", "ant_tank", "ant_turret", "ant_spitter",
            "ant_crusher", "ant_healer", "ant_warden", "trainer", "winged_guard", "suicide_bomber", "bomber",
            "ant_destroyer");
    /**
     * The twelve types whose natural spawns are limited; the rest pass the check at all three
     * spots tested.
     */
    static final Set<String> PLACED = Set.of("worker", "scout", "soldier", "sponge_bearer", "frass_plasterer",
            "nurse", "ant_larva", "trainer", "winged_guard", "suicide_bomber", "bomber", "ant_destroyer");

    /**
     * Keeps only keys in the mod's namespace and returns their paths, so sets compare by short
     * name.
     */
    static Set<String> ours(MappedRegistry<?> registry) {
        return registry.keySet().stream().filter(id -> id.m_135827_().equals("elrerex_ant_mod"))
                .map(ResourceLocation::m_135815_).collect(Collectors.toSet());
    }

    @Test
    void registersContentAndEveryTypeSpawnsWithItsAttributes() {
        assertEquals(Set.copyOf(TYPES), ours(BuiltInRegistries.f_256780_));
        assertEquals(Set.of("starter_nest", "ant_egg_block", "picea_trail_stain", "frass_wall", "food_store",
                "refuse_pile", "fortified_ant_block"), ours(BuiltInRegistries.BLOCK));
        Set<String> items = ours(BuiltInRegistries.ITEM);
        assertEquals(33, items.size());
        assertTrue(items.containsAll(Set.of("ant_fertilizer", "primitive_pickaxe", "honey_soaked_debris", "frass_wall")));
        assertEquals(21, items.stream().filter(i -> i.endsWith("_spawn_egg")).count());
        assertEquals(Set.of("chemical_burn", "stun"), ours(BuiltInRegistries.MOB_EFFECT));
        assertEquals(Set.of("starter_nest"), ours(BuiltInRegistries.FEATURE));
        assertEquals(Set.of("colony"), ours(BuiltInRegistries.CREATIVE_MODE_TAB));

        Pattern maxHealth = Pattern.compile("\\{Name:\"minecraft:generic.max_health\",Base:([0-9.]+)d}");
        for (int i = 0; i < TYPES.size(); i++) {
            String type = NS + TYPES.get(i);
            // Types stand 4 blocks apart along z 40, from x -40 for the first to 40 for the
            // twenty-first.
            String summoned = run("summon " + type + " " + (i * 4 - 40) + " 64 40");
            assertTrue(summoned.startsWith("Summoned new " + type + "#"), summoned);
            String data = run("data get entity @e[type=" + type + ",limit=1]");
            Matcher m = maxHealth.matcher(data);
            assertTrue(m.find(), data);
            float max = Float.parseFloat(m.group(1));
            // A health value equal to the parsed max-health base means each type spawns at full
            // health.
            assertTrue(max > 0 && data.contains("Health:" + max + "f"), data);
            assertTrue(data.contains("minecraft:generic.movement_speed") && data.contains("minecraft:generic.armor"), data);
        }
        // The queen is the one type whose base health is checked by value.
        assertTrue(run("data get entity @e[type=" + NS + "queen,limit=1]").contains("Base:600.0d"));
        assertEquals(0.3f, ComposterBlock.f_51914_.getFloat(BuiltInRegistries.ITEM.get(new ResourceLocation(NS + "ant_fertilizer"))));
    }

    @Test
    void spawnPlacementsKeepTwelveTypesToColonyBiomesOnSolidGround() {
        // Only the box around 100, 64, 100 turns to desert; the other two spots keep the world's
        // own biome, one on the ground and one in the air at height 90.
        run("fillbiome 96 0 96 104 100 104 minecraft:desert");
        BlockPos desert = new BlockPos(100, 64, 100), forest = new BlockPos(-100, 64, -100), air = new BlockPos(-100, 90, -100);
        for (String type : TYPES) {
            var entityType = BuiltInRegistries.f_256780_.get(new ResourceLocation(NS + type));
            boolean placed = PLACED.contains(type);
            assertTrue(check(entityType, forest), type);
            // Limited types must be refused in the desert and in midair, while the others are
            // accepted there too.
            assertEquals(!placed, check(entityType, desert), type);
            assertEquals(!placed, check(entityType, air), type);
        }
    }

    static <T extends net.minecraft.world.entity.Entity> boolean check(net.minecraft.world.entity.EntityType<T> type, BlockPos pos) {
        // Asks the vanilla placement rules about a natural spawn, using the level's own random
        // source.
        return SpawnPlacements.checkSpawnRules(type, level(), MobSpawnType.NATURAL, pos, level().m_213780_());
    }
}
