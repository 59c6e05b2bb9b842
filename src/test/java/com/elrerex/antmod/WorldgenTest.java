/*
 * Tests starter-nest world generation through console commands run by the shared test support. One
 * test counts nests over a forest area and over an area turned into desert, and the other places
 * the feature by command in and out of a desert. nests reads a count from the output of a blocks
 * command over a box, and place repeats the place feature command until it reports success.
 */
package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Starter nests in newly generated colony-biome ground, and through /place feature. */
class WorldgenTest extends ConsoleTestSupport {
    private static final String NEST = "elrerex_ant_mod:starter_nest";

    /**
     * Takes the number written just before the nest id in the blocks output; for example, "12
     * elrerex_ant_mod:starter_nest" gives 12, and output that lacks the id counts as 0.
     */
    private static int nests(int x1, int y1, int z1, int x2, int y2, int z2) {
        Matcher m = Pattern.compile("(\\d+) " + NEST).matcher(
                run("blocks " + x1 + " " + y1 + " " + z1 + " " + x2 + " " + y2 + " " + z2));
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private static String place(int x, int z) {
        String out = "";
        // The failure text "Failed to place feature" holds only a lowercase "place", so a failing
        // spot uses all 40 tries. The last output is returned either way, so the caller can check
        // for either message.
        for (int i = 0; i < 40 && !out.contains("Placed"); i++) {
            out = run("place feature " + NEST + " " + x + " 64 " + z);
        }
        return out;
    }

    @Test
    void chunksGeneratedInColonyBiomesHoldStarterNests28To30Down() {
        // A desert made before its chunks exist gets none.
        run("fillbiome 300 0 300 395 100 395 minecraft:desert");
        int forest = nests(-400, -64, -400, -305, 100, -305);
        assertTrue(forest >= 10, forest + " nests in 36 forest chunks");
        // A surface at 64 with nests 28 to 30 blocks down gives y 34 to 36, so a thin slab there
        // must hold every nest found in the full-height count.
        assertEquals(forest, nests(-400, 34, -400, -305, 36, -305), "surface 64, so 34 to 36");
        assertEquals(0, nests(300, -64, 300, 395, 100, 395));
    }

    @Test
    void placeFeatureSetsOneNestNearTheSpotButNotInADesert() {
        // The box spans x and z from 196 to 204 around the spot, so the single placement must add
        // exactly one nest to the count taken before it.
        int before = nests(196, 34, 196, 204, 36, 204);
        assertTrue(place(200, 200).contains("Placed feature " + NEST + " at 200, 64, 200"));
        assertEquals(before + 1, nests(196, 34, 196, 204, 36, 204));
        // The desert is set after these chunks exist, so the placement must fail and leave the
        // slab count as it was.
        run("fillbiome 240 0 240 250 100 250 minecraft:desert");
        int desert = nests(241, 34, 241, 249, 36, 249);
        assertTrue(place(245, 245).contains("Failed to place feature " + NEST));
        assertEquals(desert, nests(241, 34, 241, 249, 36, 249));
    }
}
