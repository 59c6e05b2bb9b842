package com.elrerex.antmod.brain;

import com.elrerex.antmod.ColonyConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Classification primitives: turns a live observation of a mob or structure into a
 * {@link ThreatCategory} and an initial {@link IntelligenceSnapshot}.
 *
 * <p>Heuristics are permissive: anything not flagged as an aberration by its id, stats or NBT
 * markers is harvestable biomass.
 */
public final class IntelClassifier {
    /** Substrings of species id paths that mark an aberration. */
    private static final String[] ABERRATION_ID_KEYWORDS = {
            "spore", "proto", "hivemind", "hive_mind", "parasite", "srp", "flesh", "corrupt",
            "infection", "infect", "plague", "mutant", "overmind", "nexus", "alliance",
            "abomination", "horror", "decay", "wither", "infest"
    };

    /** Substrings looked for in lower-cased NBT keys of a mob's saved data. */
    private static final String[] MUTATION_NBT_KEYWORDS = {
            "mutation", "mutate", "corrupt", "infection", "infect", "spore", "flesh",
            "parasite", "plague", "spread", "growth", "evolve", "hive", "node", "heart",
            "core", "overmind", "nexus", "terraform", "coloniz", "assimilat", "swarm",
            "brood", "infest"
    };

    /** Substrings tested against the path of a non-vanilla block id. */
    private static final String[] CORRUPTION_BLOCK_KEYWORDS = {
            "spore", "flesh", "node", "hive", "heart", "core", "corrupt", "infection",
            "proto", "infest", "plague", "nexus", "tumor", "vein", "growth", "rot"
    };

    /**
     * Static helpers only; not instantiable.
     */
    private IntelClassifier() {
    }

    /** Result of scanning an NBT blob for mutation-coded markers. */
    public record ScanResult(int keyCount, List<String> markers) {
    }

    /** Build a snapshot from a live entity; category follows the ID + stat + NBT heuristics. */
    public static IntelligenceSnapshot snapshotEntity(LivingEntity entity, long now) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Unregistered types fall back to unknown:unknown so the snapshot always has an id.
        if (id == null) {
            id = new ResourceLocation("unknown", "unknown");
        }
        float maxHealth = entity.m_21233_();
        float attack = 0.0f;
        AttributeInstance attr = entity.m_21051_(Attributes.f_22281_);
        if (attr != null) {
            // Mobs without an attack attribute keep 0 attack, which never trips the attack
            // threshold.
            attack = (float) attr.m_22135_();
        }
        CompoundTag nbt;
        // Any failure while saving the entity yields an empty tag, so classification then rests on
        // id and stats alone.
        try {
            nbt = entity.m_20240_(new CompoundTag());
        } catch (Exception e) {
            nbt = new CompoundTag();
        }
        ScanResult scan = scanNbt(nbt);
        // Any one test flags an aberration. Thresholds are strict: exactly 100 health or 10 attack
        // does not count. Markers are distinct keywords, e.g. keys "SporeCount" and
        // "infection_level" give "spore" and "infection", which is enough.
        boolean aberration = matchesAny(id.m_135815_(), ABERRATION_ID_KEYWORDS)
                || maxHealth > ColonyConstants.ABERRATION_HEALTH_THRESHOLD
                || attack > ColonyConstants.ABERRATION_DAMAGE_THRESHOLD
                || scan.markers().size() >= ColonyConstants.ABERRATION_NBT_MARKER_THRESHOLD;
        ThreatCategory category = aberration
                ? ThreatCategory.HIGH_THREAT_ABERRATION : ThreatCategory.BIOMASS_HARVEST_TARGET;

        IntelligenceSnapshot snapshot = new IntelligenceSnapshot(id, category, false, now);
        snapshot.observe(maxHealth, attack, scan.keyCount(), scan.markers(), entity.m_20148_(), null);
        return snapshot;
    }

    /** Build a snapshot from an observed corruption block; structures are always high-threat aberrations. */
    public static IntelligenceSnapshot snapshotStructure(ResourceLocation blockId, BlockPos pos, long now) {
        IntelligenceSnapshot snapshot = new IntelligenceSnapshot(blockId, ThreatCategory.HIGH_THREAT_ABERRATION, true, now);
        snapshot.observe(0.0f, 0.0f, 0, List.of(), null, pos);
        return snapshot;
    }

    /** True when the block id strongly suggests a corruption structure rather than vanilla terrain. */
    public static boolean isCorruptionBlock(ResourceLocation blockId) {
        // The vanilla namespace is never a corruption block, whatever its path.
        if (blockId.m_135827_().equals("minecraft")) {
            return false;
        }
        return matchesAny(blockId.m_135815_(), CORRUPTION_BLOCK_KEYWORDS);
    }

    /**
     * Bounded, depth-limited walk of a mob's saved NBT looking for mutation-coded keys. Capped so a
     * pathological tag can't stall the server: at most 512 keys visited, recursion depth 3.
     */
    public static ScanResult scanNbt(CompoundTag tag) {
        // One-element arrays let the recursive calls share and update the same counters, so
        // keyCount never exceeds 512.
        int[] budget = {ColonyConstants.NBT_SCAN_MAX_KEYS};
        int[] keys = {0};
        List<String> markers = new ArrayList<>();
        walk(tag, 0, budget, keys, markers);
        return new ScanResult(keys[0], markers);
    }

    private static void walk(CompoundTag tag, int depth, int[] budget, int[] keys, List<String> markers) {
        for (String key : tag.m_128431_()) {
            // Checked before the decrement, so exactly 512 keys can be visited across all depths.
            if (budget[0] <= 0) {
                return;
            }
            budget[0]--;
            keys[0]++;
            String lowerKey = key.toLowerCase(Locale.ROOT);
            for (String keyword : MUTATION_NBT_KEYWORDS) {
                if (lowerKey.contains(keyword)) {
                    // At most 8 distinct markers are kept.
                    if (!markers.contains(keyword) && markers.size() < 8) {
                        markers.add(keyword);
                    }
                    // Only the first matching keyword per key is recorded.
                    break;
                }
            }
            // Keys at depth 3 are still counted and matched, but their values are not descended
            // into.
            if (depth >= ColonyConstants.NBT_SCAN_MAX_DEPTH) {
                continue;
            }
            Tag value = tag.m_128423_(key);
            if (value instanceof CompoundTag compound) {
                walk(compound, depth + 1, budget, keys, markers);
            } else if (value instanceof ListTag list) {
                for (Tag element : list) {
                    // Only compound elements of a list are walked; nested lists are skipped.
                    if (element instanceof CompoundTag compound) {
                        walk(compound, depth + 1, budget, keys, markers);
                    }
                }
            }
        }
    }

    /**
     * Case-sensitive substring test; a keyword appearing anywhere in the path matches.
     */
    private static boolean matchesAny(String path, String[] keywords) {
        for (String keyword : keywords) {
            if (path.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
