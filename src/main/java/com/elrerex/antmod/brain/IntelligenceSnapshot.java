/*
 * Accumulates what the colony knows about one mob species or structure block id. Identity,
 * category and kind are fixed at construction, while stats, markers, counters and the last entity
 * or position are merged in by later calls. observe folds in a full scan and counts a sighting,
 * seen and observeStructure count cheaper follow-up sightings, and recordHarvest counts harvests.
 * save and load round-trip every field through a CompoundTag, and load falls back to defaults when
 * the id or category can't be read.
 */
package com.elrerex.antmod.brain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Dossier entry for one mob species or terrain structure the colony has observed.
 */
public final class IntelligenceSnapshot {
    /**
     * Shared cap for observe and load, so the marker list never holds more than 8 distinct
     * entries, whether merged live or read back from a save.
     */
    private static final int MAX_MARKERS = 8;

    private final ResourceLocation speciesId;
    private final ThreatCategory category;
    private final boolean structureKind;

    private float observedMaxHealth;
    private float observedAttackDamage;
    private int nbtKeyCount;
    private final List<String> markers = new ArrayList<>();

    private int sightings;
    private int harvests;
    /**
     * Both timestamps start at construction time; only seen, observeStructure and recordHarvest
     * move lastSeen forward, while observe leaves it unchanged.
     */
    private long firstSeen;
    private long lastSeen;
    @Nullable
    private UUID lastEntityId;
    @Nullable
    private BlockPos structurePos;

    public IntelligenceSnapshot(ResourceLocation speciesId, ThreatCategory category, boolean structureKind, long now) {
        this.speciesId = speciesId;
        this.category = category;
        this.structureKind = structureKind;
        this.firstSeen = now;
        this.lastSeen = now;
    }

    /** Merge a live observation: numeric stats take the running max, markers accumulate (capped). */
    public void observe(float maxHealth, float attackDamage, int nbtKeys, List<String> foundMarkers,
                        @Nullable UUID entityId, @Nullable BlockPos structure) {
        // Running maxima: a later observation with health 20 after an earlier 40 keeps the stored
        // 40, so these stats only ever rise.
        this.observedMaxHealth = Math.max(this.observedMaxHealth, maxHealth);
        this.observedAttackDamage = Math.max(this.observedAttackDamage, attackDamage);
        this.nbtKeyCount = Math.max(this.nbtKeyCount, nbtKeys);
        for (String marker : foundMarkers) {
            if (!this.markers.contains(marker) && this.markers.size() < MAX_MARKERS) {
                this.markers.add(marker);
            }
        }
        // Every observe call counts as one sighting; the null checks below mean a structure
        // observation (entity null) keeps the previous entity id, and an entity observation keeps
        // the previous position.
        this.sightings++;
        if (entityId != null) {
            this.lastEntityId = entityId;
        }
        if (structure != null) {
            this.structurePos = structure.m_7949_();
        }
    }

    /** Record a continued sighting without re-scanning. */
    public void seen(long now) {
        this.sightings++;
        this.lastSeen = now;
    }

    /** Record a continued structure sighting, refreshing the position. */
    public void observeStructure(BlockPos pos, long now) {
        this.sightings++;
        this.lastSeen = now;
        this.structurePos = pos.m_7949_();
    }

    public void recordHarvest(long now) {
        this.harvests++;
        this.lastSeen = now;
    }

    public ResourceLocation speciesId() {
        return speciesId;
    }

    public ThreatCategory category() {
        return category;
    }

    public boolean structureKind() {
        return structureKind;
    }

    public float observedMaxHealth() {
        return observedMaxHealth;
    }

    public float observedAttackDamage() {
        return observedAttackDamage;
    }

    public int nbtKeyCount() {
        return nbtKeyCount;
    }

    public List<String> markers() {
        // Read-only view over the live list: callers see later additions but cannot modify it.
        return Collections.unmodifiableList(markers);
    }

    public int sightings() {
        return sightings;
    }

    public int harvests() {
        return harvests;
    }

    public long firstSeen() {
        return firstSeen;
    }

    public long lastSeen() {
        return lastSeen;
    }

    @Nullable
    public UUID lastEntityId() {
        return lastEntityId;
    }

    @Nullable
    public BlockPos structurePos() {
        return structurePos;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", speciesId.toString());
        tag.m_128359_("Cat", category.name());
        tag.m_128379_("Kind", structureKind);
        tag.m_128350_("HP", observedMaxHealth);
        tag.m_128350_("Dmg", observedAttackDamage);
        tag.m_128405_("NbtKeys", nbtKeyCount);
        ListTag markerTags = new ListTag();
        for (String marker : markers) {
            markerTags.add(StringTag.m_129297_(marker));
        }
        tag.m_128365_("Markers", markerTags);
        tag.m_128405_("Sightings", sightings);
        tag.m_128405_("Harvests", harvests);
        tag.m_128356_("First", firstSeen);
        tag.m_128356_("Last", lastSeen);
        // The optional fields are written only when set, so load checks for these keys before
        // reading them back.
        if (lastEntityId != null) {
            tag.m_128362_("Entity", lastEntityId);
        }
        if (structurePos != null) {
            tag.m_128356_("Pos", structurePos.m_121878_());
        }
        return tag;
    }

    public static IntelligenceSnapshot load(CompoundTag tag) {
        ResourceLocation id;
        // An id string that doesn't parse falls back to unknown:unknown instead of failing the
        // whole load.
        try {
            id = new ResourceLocation(tag.m_128461_("Id"));
        } catch (Exception e) {
            id = new ResourceLocation("unknown", "unknown");
        }
        ThreatCategory category = ThreatCategory.byName(tag.m_128461_("Cat"));
        // A missing or unrecognised category name makes byName yield null, and the entry then
        // defaults to a harvest target.
        if (category == null) {
            category = ThreatCategory.BIOMASS_HARVEST_TARGET;
        }
        // Category and kind are final, so they must go through the constructor; it also sets
        // lastSeen to First, which the Last read further down overwrites.
        IntelligenceSnapshot snapshot = new IntelligenceSnapshot(id, category, tag.m_128471_("Kind"), tag.m_128454_("First"));
        snapshot.observedMaxHealth = tag.m_128457_("HP");
        snapshot.observedAttackDamage = tag.m_128457_("Dmg");
        snapshot.nbtKeyCount = tag.m_128451_("NbtKeys");
        // 8 = string tag type
        ListTag markerTags = tag.m_128437_("Markers", 8);
        for (int i = 0; i < markerTags.size(); i++) {
            String marker = markerTags.m_128778_(i);
            // Same dedup-and-cap rule as observe, so a stored list with repeats or more than 8
            // names is reduced to the first 8 distinct markers.
            if (!snapshot.markers.contains(marker) && snapshot.markers.size() < MAX_MARKERS) {
                snapshot.markers.add(marker);
            }
        }
        snapshot.sightings = tag.m_128451_("Sightings");
        snapshot.harvests = tag.m_128451_("Harvests");
        snapshot.lastSeen = tag.m_128454_("Last");
        snapshot.lastEntityId = tag.m_128403_("Entity") ? tag.m_128342_("Entity") : null;
        snapshot.structurePos = tag.m_128441_("Pos") ? BlockPos.m_122022_(tag.m_128454_("Pos")) : null;
        return snapshot;
    }
}
