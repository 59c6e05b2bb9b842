/*
 * Tests the geometry NestEntrance computes: the descent path from a nest mouth down to a floor
 * height, and the chamber volume around a standing spot. assertDescends holds the rules every path
 * shares, and the tests add the winding shape of long paths and the dome shape and cell order of
 * the chamber.
 */
package com.elrerex.antmod.world;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;

import com.elrerex.antmod.ConsoleTestSupport;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class NestEntranceTest extends ConsoleTestSupport {
    /**
     * A path from start down to feetY holds one position per level, both ends included; for
     * example, 64 down to 53 gives 12 positions. Each step goes exactly one level lower and moves
     * at most one block sideways along a single axis.
     */
    static void assertDescends(BlockPos start, int feetY, List<BlockPos> path) {
        assertEquals(start, path.get(0));
        assertEquals(start.m_123342_() - feetY + 1, path.size());
        assertEquals(feetY, path.get(path.size() - 1).m_123342_());
        for (int i = 1; i < path.size(); i++) {
            BlockPos a = path.get(i - 1), b = path.get(i);
            assertEquals(a.m_123342_() - 1, b.m_123342_());
            assertTrue(Math.abs(b.m_123341_() - a.m_123341_()) + Math.abs(b.m_123343_() - a.m_123343_()) <= 1);
        }
    }

    @Test
    void descentPathDropsOneBlockAStepAndWindsOnlyWhenLong() {
        BlockPos mouth = new BlockPos(0, 64, 0);
        // A floor at or above the mouth gives a path of the mouth alone.
        assertEquals(List.of(mouth), NestEntrance.descentPath(mouth, 64));
        assertEquals(List.of(mouth), NestEntrance.descentPath(mouth, 70));
        // A drop of 11 (64 to 53) goes straight down, while a drop of 12 (to 52) already moves
        // sideways somewhere.
        List<BlockPos> shortPath = NestEntrance.descentPath(mouth, 53);
        assertDescends(mouth, 53, shortPath);
        assertTrue(shortPath.stream().allMatch(p -> p.m_123341_() == 0 && p.m_123343_() == 0));
        assertTrue(NestEntrance.descentPath(mouth, 52).stream().anyMatch(p -> p.m_123341_() != 0));

        // Each start has a 27-level drop, so its path holds 28 positions. The path must come out
        // the same on a second call and must end directly under its start.
        for (BlockPos start : List.of(mouth, new BlockPos(-3, 70, 17), new BlockPos(41, 64, -9))) {
            int feetY = start.m_123342_() - 27;
            List<BlockPos> path = NestEntrance.descentPath(start, feetY);
            assertDescends(start, feetY, path);
            assertEquals(path, NestEntrance.descentPath(start, feetY));
            BlockPos end = path.get(path.size() - 1);
            assertEquals(start.m_123341_(), end.m_123341_());
            assertEquals(start.m_123343_(), end.m_123343_());
            int[] legs = new int[27];
            int n = 0, prev = 0;
            // Each step is coded as dx * 3 + dz, which gives a distinct nonzero code (plus or
            // minus 3, plus or minus 1) for each of the four sideways moves. n counts runs of
            // equal codes and legs holds their lengths. Only steps 1 to 26 of the 27 are checked,
            // and each of them must move sideways.
            for (int i = 1; i <= 26; i++) {
                int step = (path.get(i).m_123341_() - path.get(i - 1).m_123341_()) * 3 + path.get(i).m_123343_() - path.get(i - 1).m_123343_();
                assertNotEquals(0, step);
                if (i == 1 || step != prev) n++;
                legs[n - 1]++;
                prev = step;
            }
            assertEquals(4, n);
            // Runs one and three, and runs two and four, must have equal lengths of at least 3
            // each, summing to 26 steps; for example, 8, 5, 8, 5.
            assertTrue(legs[0] == legs[2] && legs[1] == legs[3] && Math.min(legs[0], legs[1]) >= 3);
        }
    }

    @Test
    void chamberIsAShrinkingDomeNearestCellsFirst() {
        BlockPos stand = new BlockPos(5, 36, -7);
        List<BlockPos> cells = NestEntrance.chamberVolume(stand);
        assertEquals(stand, cells.get(0));
        assertEquals(cells.size(), new HashSet<>(cells).size());
        int last = -1;
        for (BlockPos c : cells) {
            int dx = c.m_123341_() - 5, dy = c.m_123342_() - 36, dz = c.m_123343_() + 7;
            // The allowed radius shrinks by one every two levels up: 16 on the floor, 15 at levels
            // 1 and 2, down to 9 at the top level of 13.
            int radius = 16 - (dy + 1) / 2;
            assertTrue(dy >= 0 && dy < 14 && dx * dx + dz * dz <= radius * radius, c.toString());
            // Cells must come in non-decreasing order of dx² + dz² + 2dy², so height weighs
            // double. For example, a cell 3 up (reach 18) comes after one 4 across on the floor
            // (reach 16).
            int reach = dx * dx + dz * dz + 2 * dy * dy;
            assertTrue(reach >= last);
            last = reach;
        }
        // 16 across on the floor, and (0, 13, -9) with 81 against the top radius of 9, lie exactly
        // on the edge and are included. (12, 0, 11) at 265 against 256, and 16 across one level up
        // against a radius of 15, are left out.
        assertTrue(cells.contains(stand.m_7918_(16, 0, 0)) && cells.contains(stand.m_7918_(0, 13, -9)));
        assertFalse(cells.contains(stand.m_7918_(12, 0, 11)) || cells.contains(stand.m_7918_(16, 1, 0)));
    }
}
