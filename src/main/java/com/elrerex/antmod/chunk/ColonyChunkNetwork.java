package com.elrerex.antmod.chunk;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.world.ForgeChunkManager;

/**
 * Forced chunk tickets held by one colony, keyed by packed chunk position, each tagged with a
 * zone. {@link #reconcile} brings the held set in line with a desired snapshot, forcing new
 * chunks and releasing ones no longer wanted.
 */
public final class ColonyChunkNetwork {

    /** The zone a held chunk belongs to. */
    public enum Zone { FORAGE, STORAGE, MIDDEN }

    private final UUID owner;
    /**
     * The map is insertion-ordered, so releaseAll unforces chunks in the order they were first
     * held.
     */
    private final Map<Long, Zone> held = new LinkedHashMap<>();

    public ColonyChunkNetwork(UUID owner) {
        this.owner = owner;
    }

    /** Make the held set match {@code desired}: add the new, release the stale. */
    public void reconcile(ServerLevel level, Map<Long, Zone> desired) {
        // When m_5776_ is true, nothing is forced or released and the held map stays unchanged.
        if (level.m_5776_()) {
            return;
        }
        // The release pass runs first and uses the iterator so entries can be removed mid-walk.
        Iterator<Map.Entry<Long, Zone>> iterator = this.held.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Zone> entry = iterator.next();
            if (!desired.containsKey(entry.getKey())) {
                unforce(level, entry.getKey());
                iterator.remove();
            }
        }
        for (Map.Entry<Long, Zone> wanted : desired.entrySet()) {
            // Only chunks not yet held are forced. A held chunk whose zone differs in desired
            // takes the new zone and is not forced again.
            if (this.held.put(wanted.getKey(), wanted.getValue()) == null) {
                force(level, wanted.getKey());
            }
        }
    }

    /** Release every chunk this colony holds. */
    public void releaseAll(ServerLevel level) {
        if (level.m_5776_()) {
            return;
        }
        // Every key is unforced before clearing; clearing first would leave tickets with nothing
        // tracking them.
        for (long key : this.held.keySet()) {
            unforce(level, key);
        }
        this.held.clear();
    }

    public int size() {
        return this.held.size();
    }

    public int count(Zone zone) {
        int count = 0;
        for (Zone each : this.held.values()) {
            if (each == zone) {
                count++;
            }
        }
        return count;
    }

    /** Forces the chunk under the owner's id with a ticking ticket. */
    private void force(ServerLevel level, long key) {
        ForgeChunkManager.forceChunk(level, "elrerex_ant_mod", this.owner, ChunkPos.m_45592_(key),
            ChunkPos.m_45602_(key), true, true);
    }

    /** Releases both the ticking and the non-ticking ticket for the chunk. */
    private void unforce(ServerLevel level, long key) {
        ForgeChunkManager.forceChunk(level, "elrerex_ant_mod", this.owner, ChunkPos.m_45592_(key),
            ChunkPos.m_45602_(key), false, true);
        ForgeChunkManager.forceChunk(level, "elrerex_ant_mod", this.owner, ChunkPos.m_45592_(key),
            ChunkPos.m_45602_(key), false, false);
    }
}
