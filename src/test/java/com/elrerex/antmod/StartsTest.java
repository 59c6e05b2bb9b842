/*
 * Runs the game's own entry points inside the test. The data generator must write exactly the two
 * starter nest worldgen files for server data, each matching the shipped resource, and nothing
 * without --server. The client main's standard output is captured and split into key/value report
 * lines. Those lines are checked for creative tab contents and order, render types, textures,
 * model layers and the parts shown in given states for every type listed in ModLoadingTest.TYPES.
 */
package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartsTest extends ConsoleTestSupport {
    /**
     * JUnit supplies a fresh temporary directory for each test, so outputs from separate runs
     * never mix.
     */
    @TempDir
    Path out;

    static List<String> files(Path dir) throws Exception {
        // A directory that was never created counts as empty; this is how the client run writing
        // nothing is detected.
        if (!Files.exists(dir)) return List.of();
        try (Stream<Path> walk = Files.walk(dir)) {
            // Relative paths with '/' separators, sorted, so the list compares the same on every
            // operating system.
            return walk.filter(Files::isRegularFile).map(p -> dir.relativize(p).toString().replace('\\', '/')).sorted().toList();
        }
    }

    @Test
    void datagenWritesTheShippedStarterNestFeaturesOnlyForServerData() throws Exception {
        net.minecraft.data.Main.main(new String[]{"--output", out.resolve("server").toString(), "--server"});
        List<String> written = files(out.resolve("server"));
        assertEquals(List.of("data/elrerex_ant_mod/worldgen/configured_feature/starter_nest.json",
                "data/elrerex_ant_mod/worldgen/placed_feature/starter_nests.json"), written);
        for (String file : written) {
            // The generated text must equal the checked-in file under src/main/resources.
            assertEquals(Files.readString(Path.of("src/main/resources", file)), Files.readString(out.resolve("server").resolve(file)), file);
        }
        // Without --server the generator must write nothing.
        net.minecraft.data.Main.main(new String[]{"--output", out.resolve("client").toString()});
        assertEquals(List.of(), files(out.resolve("client")));
    }

    @Test
    void clientRendersEveryTypeAndFillsTheCreativeTabs() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Output is redirected before the client starts so every report line lands in the buffer;
        // finally restores it even if main throws.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            net.minecraft.client.main.Main.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String out = buffer.toString(StandardCharsets.UTF_8);
        Map<String, String> lines = new HashMap<>();
        // Splits each line at its first ": " into key and value; a later line with the same key
        // overwrites an earlier one.
        out.lines().filter(l -> l.contains(": ")).forEach(l -> lines.put(l.split(": ", 2)[0], l.split(": ", 2)[1]));
        String ns = ModLoadingTest.NS;
        // The larva egg comes first, then the other types in TYPES order, the order the tabs are
        // expected to list them.
        String eggs = Stream.concat(Stream.of("ant_larva"), ModLoadingTest.TYPES.stream().filter(t -> !t.equals("ant_larva")))
                .map(t -> ns + t + "_spawn_egg").collect(Collectors.joining(" "));
        String blocks = Stream.of("starter_nest", "ant_egg_block", "picea_trail_stain", "frass_wall", "food_store",
                "refuse_pile", "fortified_ant_block").map(b -> ns + b).collect(Collectors.joining(" "));
        // The colony tab holds the eggs, then the blocks, then five items: 21 + 7 + 5 = 33
        // entries.
        assertEquals(eggs + " " + blocks + " " + ns + "ant_fertilizer " + ns + "honey_soaked_debris " + ns + "primitive_hoe "
                + ns + "primitive_axe " + ns + "primitive_pickaxe", lines.get("tab elrerex_ant_mod:colony (33)"));
        assertEquals(eggs, lines.get("tab minecraft:spawn_eggs, added by mods (21)"));
        assertEquals(blocks, lines.get("tab minecraft:natural_blocks, added by mods (7)"));
        assertEquals(ns + "ant_fertilizer", lines.get("tab minecraft:ingredients, added by mods (1)"));
        // Exactly four tab lines are printed, so no other tab receives mod items.
        assertEquals(4, out.lines().filter(l -> l.startsWith("tab ")).count(), out);

        assertTrue(out.contains("\nrendered 22 entities of 21 types, textures found 22/22\n"), out);
        for (String type : ModLoadingTest.TYPES) {
            // Takes the first line whose key starts with the namespaced type, since keys can carry
            // a bracketed state suffix.
            String line = lines.entrySet().stream().filter(e -> e.getKey().startsWith(ns + type)).findFirst().orElseThrow().getValue();
            assertTrue(line.contains("(" + ns + "textures/entity/" + type + ".png), texture found"), line);
            // Only the nurse renders translucent at alpha 0.55; every other type uses cutout at
            // full alpha.
            assertTrue(line.contains(type.equals("nurse") ? "entity_translucent(" : "entity_cutout_no_cull("), line);
            assertTrue(line.contains(type.equals("nurse") ? "alpha 0.55" : "alpha 1.00"), line);
        }
        assertTrue(lines.get("layer elrerex_ant_mod:ant_larva#main").startsWith("5 cubes, texture 64x32, UV boxes outside the texture: 0"));
        assertTrue(lines.get("layer elrerex_ant_mod:colony_ant#main").endsWith("texture 128x128, UV boxes outside the texture: 0"));
        assertTrue(lines.get(ns + "ant_larva").matches("AntLarvaRenderer, .*cubes 5, .*hidden \\[]"));
        // The part list has no wing parts at the WINGED stage, while the SETTLED stage lists all
        // four wings.
        assertFalse(lines.get(ns + "queen [Stage=WINGED]").contains("wing"));
        assertTrue(lines.get(ns + "queen [Stage=SETTLED]").contains("forewingL forewingR hindwingL hindwingR"));
        assertTrue(lines.get(ns + "worker [HeldItem=minecraft:stick]").matches(".*pose upright, held minecraft:item/stick at .*"));
        assertTrue(lines.get(ns + "scout [GroundSide=up]").contains("pose upside down, held nothing"));
    }
}
