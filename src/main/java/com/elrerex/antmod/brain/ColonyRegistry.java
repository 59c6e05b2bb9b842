package com.elrerex.antmod.brain;

import com.elrerex.antmod.ColonyConstants;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Persists the intelligence brain of every colony, keyed by colony id and
 * stored in the overworld's saved data.
 */
public final class ColonyRegistry extends SavedData {
    public static final String DATA_NAME = "elrerex_colonies";

    /**
     * Insertion order is kept, so saves list colonies in founding order and distance ties go to
     * the later colony.
     */
    private final Map<UUID, ColonyIntelligenceBrain> colonies = new LinkedHashMap<>();

    public static ColonyRegistry get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                ColonyRegistry::load, ColonyRegistry::new, DATA_NAME);
    }

    public static ColonyRegistry get(ServerLevel level) {
        return get(level.m_7654_());
    }

    @Nullable
    public ColonyIntelligenceBrain brain(UUID colonyId) {
        return colonies.get(colonyId);
    }

    /**
     * A live view of the map: calling beginColony or retireColony while iterating over it throws
     * ConcurrentModificationException.
     */
    public Collection<ColonyIntelligenceBrain> colonies() {
        return colonies.values();
    }

    /** Starts the intelligence ledger of a newly founded colony. */
    public ColonyIntelligenceBrain beginColony(UUID colonyId, ResourceKey<Level> dimension) {
        // A second call with the same id replaces the earlier brain in the map.
        ColonyIntelligenceBrain brain = new ColonyIntelligenceBrain(colonyId, dimension);
        // The brain is handed the same callback that this method runs right after insertion.
        brain.attachDirtyHook(this::m_77762_);
        colonies.put(colonyId, brain);
        m_77762_();
        return brain;
    }

    /** Drops the colony's ledger, telling its brain that the queen has died. */
    public void retireColony(UUID colonyId) {
        // An unknown id does nothing: no onQueenDeath call and no m_77762_.
        ColonyIntelligenceBrain brain = colonies.remove(colonyId);
        if (brain != null) {
            brain.onQueenDeath();
            m_77762_();
        }
    }

    /**
     * The nearest settled colony in the dimension whose last queen position
     * lies within the given horizontal radius of the point, if any.
     */
    @Nullable
    public ColonyIntelligenceBrain settledColonyWithin(
            ResourceKey<Level> dimension, double x, double z, double radius) {
        ColonyIntelligenceBrain best = null;
        // Squared distances are compared, so no square root is taken. A zero radius matches only a
        // queen at exactly the same x and z, and a negative radius acts like its absolute value.
        double bestDistance = radius * radius;
        for (ColonyIntelligenceBrain brain : colonies.values()) {
            if (!brain.settled() || !brain.dimension().equals(dimension)) {
                continue;
            }
            double dx = brain.lastQueenX() - x;
            double dz = brain.lastQueenZ() - z;
            double distance = dx * dx + dz * dz;
            // With <= a later colony at equal distance replaces an earlier one.
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = brain;
            }
        }
        return best;
    }

    /**
     * A queen may found a colony at the point only if no settled colony
     * lies within the search radius, decided by {@link #settledColonyWithin}.
     */
    public boolean admitsQueenAt(ResourceKey<Level> dimension, double x, double z) {
        // The search squares this radius to about 9.0e14, still well within double range.
        return settledColonyWithin(dimension, x, z, ColonyConstants.MONOGYNE_RADIUS) == null;
    }

    @Nullable
    public ColonyIntelligenceBrain nearestSettled(ResourceKey<Level> dimension, Vec3 pos, double maxDistance) {
        ColonyIntelligenceBrain best = null;
        double bestDistance = maxDistance * maxDistance;
        for (ColonyIntelligenceBrain brain : colonies.values()) {
            if (!brain.settled() || !brain.dimension().equals(dimension)) {
                continue;
            }
            double dx = brain.lastQueenX() - pos.f_82479_;
            double dy = brain.lastQueenY() - pos.f_82480_;
            double dz = brain.lastQueenZ() - pos.f_82481_;
            // Unlike settledColonyWithin, height counts here: a queen 10 blocks straight up is at
            // distance 10, not 0.
            double distance = dx * dx + dy * dy + dz * dz;
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = brain;
            }
        }
        return best;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Written in map insertion order, so load rebuilds the same order.
        for (ColonyIntelligenceBrain brain : colonies.values()) {
            list.add(brain.save());
        }
        tag.m_128365_("Colonies", list);
        return tag;
    }

    private static ColonyRegistry load(CompoundTag tag) {
        ColonyRegistry registry = new ColonyRegistry();
        // 10 is the compound tag type id
        ListTag list = tag.m_128437_("Colonies", 10);
        for (int i = 0; i < list.size(); i++) {
            // A duplicate colony id later in the list replaces the earlier entry.
            ColonyIntelligenceBrain brain = ColonyIntelligenceBrain.load(list.m_128728_(i));
            // Loaded brains get the same hook that beginColony gives new ones.
            brain.attachDirtyHook(registry::m_77762_);
            registry.colonies.put(brain.colonyId(), brain);
        }
        return registry;
    }
}
