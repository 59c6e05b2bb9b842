// Plain stand-in for net.minecraftforge.common.world.ForgeChunkManager (Forge 47), written from how this mod calls it.
package net.minecraftforge.common.world;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.WeakHashMap;

import com.mojang.datafixers.util.Pair;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/** Chunk tickets per level, mod id and owner UUID: a pair of (non-ticking, ticking) packed chunk positions. */
public class ForgeChunkManager {
    private static final Map<String, LoadingValidationCallback> CALLBACKS = new HashMap<>();
    private static final Map<ServerLevel, Map<String, Map<UUID, Pair<LongSet, LongSet>>>> TICKETS = new WeakHashMap<>();

    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }

    /** The restored tickets of one mod in one level, handed to its callback on load. */
    public static class TicketHelper {
        private final Map<UUID, Pair<LongSet, LongSet>> tickets;

        TicketHelper(Map<UUID, Pair<LongSet, LongSet>> tickets) { this.tickets = tickets; }

        public Map<UUID, Pair<LongSet, LongSet>> getEntityTickets() { return Collections.unmodifiableMap(tickets); }

        public void removeAllTickets(UUID owner) { tickets.remove(owner); }
    }

    public static synchronized void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback) {
        CALLBACKS.put(modId, callback);
    }

    /** Adds or removes the owner's (ticking or non-ticking) ticket on the chunk; true if that changed anything. */
    public static synchronized boolean forceChunk(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        // Only records the ticket in these in-memory sets; Forge's forceChunk also adds a ticket
        // to the level's chunk source, so the chunk is actually kept loaded.
        Map<UUID, Pair<LongSet, LongSet>> owners = TICKETS.computeIfAbsent(level, l -> new LinkedHashMap<>())
                .computeIfAbsent(modId, m -> new LinkedHashMap<>());
        long chunk = (chunkX & 0xFFFFFFFFL) | (chunkZ & 0xFFFFFFFFL) << 32;
        if (add) {
            Pair<LongSet, LongSet> sets = owners.computeIfAbsent(owner, o -> Pair.of(new LongOpenHashSet(), new LongOpenHashSet()));
            return (ticking ? sets.getSecond() : sets.getFirst()).add(chunk);
        }
        Pair<LongSet, LongSet> sets = owners.get(owner);
        if (sets == null) return false;
        boolean removed = (ticking ? sets.getSecond() : sets.getFirst()).remove(chunk);
        if (sets.getFirst().isEmpty() && sets.getSecond().isEmpty()) owners.remove(owner);
        return removed;
    }

    /** Plain: every chunk some ticket holds (packed like ChunkPos.m_151388_), sorted. */
    public static synchronized Set<Long> forcedChunks(ServerLevel level) {
        Set<Long> chunks = new TreeSet<>();
        for (Map<UUID, Pair<LongSet, LongSet>> owners : TICKETS.getOrDefault(level, Map.of()).values())
            for (Pair<LongSet, LongSet> sets : owners.values()) {
                chunks.addAll(sets.getFirst());
                chunks.addAll(sets.getSecond());
            }
        return chunks;
    }

    /** Plain: writes the level's tickets under "ForgeChunkTickets". */
    public static synchronized void save(ServerLevel level, CompoundTag tag) {
        CompoundTag mods = new CompoundTag();
        TICKETS.getOrDefault(level, Map.of()).forEach((modId, owners) -> {
            ListTag list = new ListTag();
            owners.forEach((owner, sets) -> {
                CompoundTag ticket = new CompoundTag();
                ticket.m_128362_("Owner", owner);
                ticket.m_128388_("NonTicking", sets.getFirst().toLongArray());
                ticket.m_128388_("Ticking", sets.getSecond().toLongArray());
                list.add(ticket);
            });
            if (!list.isEmpty()) mods.m_128365_(modId, list);
        });
        tag.m_128365_("ForgeChunkTickets", mods);
    }

    /** Plain: restores what save wrote, then lets each mod's callback validate its restored tickets once. */
    public static void load(ServerLevel level, CompoundTag tag) {
        Map<String, Map<UUID, Pair<LongSet, LongSet>>> restored = new LinkedHashMap<>();
        CompoundTag mods = tag.m_128469_("ForgeChunkTickets");
        for (String modId : mods.m_128431_()) {
            Map<UUID, Pair<LongSet, LongSet>> owners = new LinkedHashMap<>();
            ListTag list = mods.m_128437_(modId, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag ticket = list.m_128728_(i);
                owners.put(ticket.m_128342_("Owner"), Pair.of(new LongOpenHashSet(ticket.m_128467_("NonTicking")),
                        new LongOpenHashSet(ticket.m_128467_("Ticking"))));
            }
            restored.put(modId, owners);
        }
        synchronized (ForgeChunkManager.class) {
            TICKETS.put(level, restored);
        }
        restored.forEach((modId, owners) -> {
            LoadingValidationCallback callback = CALLBACKS.get(modId);
            if (callback != null && !owners.isEmpty()) callback.validateTickets(level, new TicketHelper(owners));
        });
    }
}
