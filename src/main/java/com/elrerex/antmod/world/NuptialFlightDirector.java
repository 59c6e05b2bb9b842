/*
 * Decides, from a per-tick hook on a server level, when to spawn one queen entity at a distance
 * from a settled colony. tick records the last tick the m_46471_ check held in clearingSince. It
 * then gates on the clearing window, the check interval, the cooldown since lastFlightTick,
 * inLateSummer, a second level check and a random roll. launch shuffles the settled colonies in
 * this dimension and asks dispatchFrom for each in turn until one finds a site, where spawnVirgin
 * creates the queen, adds it and broadcasts a message. The three static fields are shared
 * process-wide and are cleared only by reset.
 */
package com.elrerex.antmod.world;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ColonyRegistry;
import com.elrerex.antmod.entity.QueenEntity;
import com.elrerex.antmod.registry.ModEntities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Launches occasional nuptial flights in the overworld: shortly after rain clears on a late-summer
 * day, a virgin queen is spawned in the air 260-420 blocks away from a randomly chosen settled
 * colony, over a colony biome that admits a new queen.
 *
 * <p>Flights are checked every 100 ticks and separated by a cooldown.</p>
 */
public final class NuptialFlightDirector {
    /** Same tag as {@link ColonyBiomes#COLONY_BIOMES}. */
    public static final TagKey<Biome> COLONY_BIOMES = ColonyBiomes.COLONY_BIOMES;

    /**
     * Starting at minus the cooldown makes now - lastFlightTick at least the cooldown for any now
     * of zero or more, so the first flight is never blocked by it.
     */
    private static long lastFlightTick = -ColonyConstants.FLIGHT_COOLDOWN;
    /**
     * Stays at -1 until the m_46471_ check first holds; rainedRecently keeps this sentinel from
     * being used as a timestamp.
     */
    private static long clearingSince = -1L;
    private static boolean rainedRecently = false;

    private NuptialFlightDirector() {
    }

    /** Forgets the stopped world's last flight and rain. */
    public static void reset() {
        lastFlightTick = -ColonyConstants.FLIGHT_COOLDOWN;
        clearingSince = -1L;
        rainedRecently = false;
    }

    public static void tick(ServerLevel level) {
        if (!level.m_46472_().equals(Level.f_46428_)) return;
        long now = level.m_46467_();
        // Every tick this check holds moves clearingSince forward, so the window is measured from
        // the last such tick, not the first.
        if (level.m_46471_()) {
            clearingSince = now;
            rainedRecently = true;
            return;
        }
        if (!rainedRecently) return;
        // Only within a fixed window after the rain stops, checked periodically.
        if (now - clearingSince > ColonyConstants.FLIGHT_CLEARING_WINDOW) return;
        // The modulo uses absolute time, so checks fall on fixed multiples regardless of when
        // clearing began; with an interval of 100, tick 12,345 is skipped and tick 12,400 is
        // checked.
        if (now % ColonyConstants.FLIGHT_CHECK_INTERVAL != 0L) return;
        if (now - lastFlightTick < ColonyConstants.FLIGHT_COOLDOWN) return; // cooldown between flights.
        if (!inLateSummer(level) || !level.m_46461_()) return;
        if (level.f_46441_.m_188501_() >= ColonyConstants.FLIGHT_CHANCE) return;

        // lastFlightTick advances only on a successful spawn, so a failed launch may retry at the
        // next interval while the window is still open.
        if (launch(level, now)) {
            lastFlightTick = now;
        }
    }

    /** Day-of-year window treated as late summer. */
    private static boolean inLateSummer(ServerLevel level) {
        // Days are time divided by 24,000 and wrapped by YEAR_DAYS, with both bounds inclusive;
        // for example, a time of 2,400,000 with a 120-day year gives day 100.
        long day = (level.m_46468_() / 24_000L) % ColonyConstants.YEAR_DAYS;
        return day >= ColonyConstants.LATE_SUMMER_START && day <= ColonyConstants.LATE_SUMMER_END;
    }

    private static boolean launch(ServerLevel level, long now) {
        ColonyRegistry registry = ColonyRegistry.get(level);
        ArrayList<ColonyIntelligenceBrain> mothers = new ArrayList<>();
        for (ColonyIntelligenceBrain brain : registry.colonies()) {
            if (brain.settled() && brain.dimension().equals(level.m_46472_())) {
                mothers.add(brain);
            }
        }
        if (mothers.isEmpty()) return false;
        // Seeding a fresh Random from the level's generator shuffles the candidates differently
        // each attempt, so no colony is always tried first.
        Collections.shuffle(mothers, new Random(level.f_46441_.m_188505_()));

        for (ColonyIntelligenceBrain mother : mothers) {
            if (dispatchFrom(level, mother)) {
                return true;
            }
        }
        return false;
    }

    private static boolean dispatchFrom(ServerLevel level, ColonyIntelligenceBrain mother) {
        ColonyRegistry registry = ColonyRegistry.get(level);
        int minDist = ColonyConstants.FLIGHT_DISPERSAL_MIN;
        int maxDist = ColonyConstants.FLIGHT_DISPERSAL_MAX;
        // Up to 12 random polar samples are drawn in the ring between the two distances around the
        // mother's last queen position. The first column that passes all the checks is used, and a
        // failed spawn there ends the search for this mother.
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double dist = minDist + level.f_46441_.m_188500_() * (maxDist - minDist);
            // Flooring after the offset is applied means that, for instance, lastQueenX 10.7 with
            // angle 0 and distance 300 gives x = 310.
            int x = Mth.m_14107_(mother.lastQueenX() + Math.cos(angle) * dist);
            int z = Mth.m_14107_(mother.lastQueenZ() + Math.sin(angle) * dist);
            int floorY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            Holder<Biome> biome = level.m_204166_(new BlockPos(x, floorY, z));
            if (!ColonyBiomes.isColonyBiome(biome)) continue;
            // Admission is tested at the block centre, matching where spawnVirgin places the
            // queen.
            if (!registry.admitsQueenAt(level.m_46472_(), x + 0.5D, z + 0.5D)) continue;
            // Skip columns whose ground block holds fluid.
            BlockPos ground = new BlockPos(x, floorY - 1, z);
            if (!level.m_6425_(ground).m_76178_()) continue;
            return spawnVirgin(level, x, floorY, z);
        }
        return false;
    }

    private static boolean spawnVirgin(ServerLevel level, int x, int floorY, int z) {
        QueenEntity queen = ModEntities.QUEEN.get().m_20615_(level);
        if (queen == null) return false;
        int spawnY = floorY + ColonyConstants.FLIGHT_ALTITUDE_MIN + level.f_46441_.m_188503_(7);
        queen.m_7678_(x + 0.5D, spawnY, z + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        queen.m_6518_(level, level.m_6436_(queen.m_20183_()), MobSpawnType.EVENT, null, null);
        // If m_213877_ holds after m_6518_, the queen is not added and the flight counts as
        // failed, so the cooldown is not started.
        if (queen.m_213877_()) return false;
        level.m_7967_(queen);
        level.m_7654_().m_6846_().m_240416_(
                Component.m_237115_("elrerex_ant_mod.flight.launch").m_130940_(ChatFormatting.GOLD), false);
        return true;
    }
}
