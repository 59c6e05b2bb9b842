package com.elrerex.antmod.chunk;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ColonyRegistry;
import com.elrerex.antmod.entity.QueenEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.world.ForgeChunkManager;

/**
 * Keeps the Queen's own chunk force-loaded with a ticket owned by her UUID, and releases it
 * again. Also validates restored Queen tickets for the chunk manager.
 */
public final class QueenChunkAnchor {

    /** Where each Queen stood when her chunk was last ticketed. */
    private static final Map<UUID, BlockPos> HELD = new HashMap<>();

    private QueenChunkAnchor() {}

    /** Force-loads the chunk the Queen is standing in under her UUID. */
    public static void hold(ServerLevel level, QueenEntity queen) {
        if (level.m_5776_()) { return; }
        // The ticket covers the chunk she stands in now. If she has moved to another chunk, the
        // ticket on the old one is released.
        ChunkPos chunk = new ChunkPos(queen.m_20183_());
        BlockPos before = HELD.put(queen.m_20148_(), queen.m_20183_());
        if (before != null && !new ChunkPos(before).equals(chunk)) {
            releaseUuid(level, queen.m_20148_(), before);
        }
        ForgeChunkManager.forceChunk(level, "elrerex_ant_mod", queen.m_20148_(), chunk.f_45578_, chunk.f_45579_, true, true);
    }

    public static void release(ServerLevel level, QueenEntity queen) {
        if (level.m_5776_()) { return; }
        // This releases the chunk hold last ticketed and the one she stands in now.
        BlockPos held = HELD.remove(queen.m_20148_());
        if (held != null) {
            releaseUuid(level, queen.m_20148_(), held);
        }
        releaseUuid(level, queen.m_20148_(), queen.m_20183_());
    }

    /**
     * Drops a Queen's ticket by bare id, for when no live entity is at hand. {@code position} is
     * anywhere in the chunk to release.
     */
    public static void releaseUuid(ServerLevel level, UUID queenId, BlockPos position) {
        if (level.m_5776_()) { return; }
        ChunkPos chunk = new ChunkPos(position);
        // Both the ticking and the non-ticking ticket are dropped under her id, covering the
        // ticking one that hold adds.
        ForgeChunkManager.forceChunk(level, "elrerex_ant_mod", queenId, chunk.f_45578_, chunk.f_45579_, false, true);
        ForgeChunkManager.forceChunk(level, "elrerex_ant_mod", queenId, chunk.f_45578_, chunk.f_45579_, false, false);
    }

    /** Chunk-manager callback: drops restored tickets of Queens whose colony brain is not settled. */
    public static void validateTickets(ServerLevel level, ForgeChunkManager.TicketHelper helper) {
        MinecraftServer server = level.m_7654_();
        // When this lookup yields null, every restored ticket is kept.
        if (server.m_129880_(Level.f_46428_) == null) {
            return;
        }
        ColonyRegistry registry = ColonyRegistry.get(server);
        // Iterate a copy: removing tickets modifies the helper's map.
        for (UUID ticketed : new ArrayList<>(helper.getEntityTickets().keySet())) {
            // Tickets with no registered brain are kept; only an unsettled brain loses them.
            ColonyIntelligenceBrain brain = registry.brain(ticketed);
            if (brain != null && !brain.settled()) {
                helper.removeAllTickets(ticketed);
            }
        }
    }
}
