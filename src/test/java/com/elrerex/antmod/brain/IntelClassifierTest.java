/*
 * Tests IntelClassifier's rules: which modded block ids count as corruption, what its NBT scan
 * counts and which marker keywords it reports, and how a summoned live mob is categorised. The tag
 * helper puts each key with the value 1. The wrap helper nests a tag one compound deeper per call,
 * so the depth at which a key sits can be set exactly.
 */
package com.elrerex.antmod.brain;

import static org.junit.jupiter.api.Assertions.*;

import com.elrerex.antmod.ConsoleTestSupport;
import java.util.List;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** The classification rules of IntelClassifier. */
class IntelClassifierTest extends ConsoleTestSupport {
    private static CompoundTag tag(String... keys) {
        CompoundTag tag = new CompoundTag();
        for (String key : keys) tag.m_128405_(key, 1);
        return tag;
    }

    private static CompoundTag wrap(String key, CompoundTag inner) {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_(key, inner);
        return tag;
    }

    private static IntelClassifier.ScanResult scan(CompoundTag tag) {
        return IntelClassifier.scanNbt(tag);
    }

    @Test
    void corruptionBlocksAreModdedIdsWithAKeyword() {
        // A keyword anywhere inside the path of a non-minecraft id is enough, so carrots passes.
        // The same kind of word under the minecraft namespace, as in spore_blossom, does not.
        assertTrue(IntelClassifier.isCorruptionBlock(new ResourceLocation("othermod", "flesh_node")));
        assertTrue(IntelClassifier.isCorruptionBlock(new ResourceLocation("othermod", "carrots")), "any substring counts");
        assertFalse(IntelClassifier.isCorruptionBlock(new ResourceLocation("othermod", "granite")));
        assertFalse(IntelClassifier.isCorruptionBlock(new ResourceLocation("minecraft", "spore_blossom")));
    }

    @Test
    void nbtScanFindsDistinctMarkersWithinItsLimits() {
        // All four keys are counted. SporeCount and spore_age both match spore but give it once,
        // and Health gives nothing, so markers are distinct and match regardless of case.
        IntelClassifier.ScanResult result = scan(tag("SporeCount", "infection_level", "spore_age", "Health"));
        assertEquals(4, result.keyCount());
        assertEquals(Set.of("spore", "infection"), Set.copyOf(result.markers()));
        // MutationCore contains both mutation and core, yet only mutation is reported.
        assertEquals(List.of("mutation"), scan(tag("MutationCore")).markers(), "one keyword per key, the first listed");
        assertEquals(List.of("spore"), scan(wrap("a", wrap("b", wrap("c", tag("SporeX"))))).markers());
        // The keys a, b, c and d sit at depths 0 to 3 and give the count of 4. Because d is not
        // opened, SporeX one level further down is never seen. With three wraps, SporeX itself
        // sits at depth 3 and still matches.
        IntelClassifier.ScanResult deep = scan(wrap("a", wrap("b", wrap("c", wrap("d", tag("SporeX"))))));
        assertEquals(4, deep.keyCount(), "keys at depth 3 are counted but not opened");
        assertTrue(deep.markers().isEmpty());
        // A compound inside a list is scanned, so HeartBeat inside the Organs list gives heart.
        ListTag list = new ListTag();
        list.add(tag("HeartBeat"));
        CompoundTag listed = new CompoundTag();
        listed.m_128365_("Organs", list);
        assertEquals(List.of("heart"), scan(listed).markers());
        ListTag nested = new ListTag();
        nested.add(list);
        listed.m_128365_("Organs", nested);
        assertTrue(scan(listed).markers().isEmpty(), "lists inside lists are skipped");
        assertEquals(8, scan(tag("spore", "flesh", "plague", "spread", "growth", "evolve", "hive", "node", "heart", "core"))
                .markers().size());
        // Six hundred distinct keys are counted only up to 512.
        String[] many = new String[600];
        for (int i = 0; i < many.length; i++) many[i] = "k" + i;
        assertEquals(512, scan(tag(many)).keyCount());
    }

    @Test
    void liveMobsAreAberrationsOnlyAboveTheThresholds() {
        // The attack values in the messages show that the threshold is strict: 15 makes an
        // aberration, while exactly 10 still counts as a harvest target.
        assertEquals(ThreatCategory.HIGH_THREAT_ABERRATION, classify("minecraft:iron_golem"), "attack 15");
        assertEquals(ThreatCategory.BIOMASS_HARVEST_TARGET, classify("minecraft:frog"), "attack exactly 10");
        assertEquals(ThreatCategory.BIOMASS_HARVEST_TARGET, classify("minecraft:cow"));
    }

    /**
     * Summons the mob at the level origin, takes the first entity whose m_6095_ id equals the
     * requested type, and classifies a snapshot taken at level().m_46467_(). If no entity matches,
     * orElseThrow fails the test.
     */
    private static ThreatCategory classify(String type) {
        run("summon " + type + " 0.5 64 0.5");
        LivingEntity mob = (LivingEntity) level().entities().stream()
                .filter(e -> type.equals(String.valueOf(e.m_6095_().id()))).findFirst().orElseThrow();
        return IntelClassifier.snapshotEntity(mob, level().m_46467_()).category();
    }
}
