// Plain stand-in for net.minecraft.world.entity.SpawnPlacements (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

/** Natural-spawn rules stored per entity type. */
public final class SpawnPlacements {
    public enum Type { ON_GROUND, IN_WATER, NO_RESTRICTIONS }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }

    private record Rule(Type placement, Heightmap.Types heightmap, SpawnPredicate<?> predicate) { }

    private static final Map<EntityType<?>, Rule> RULES = new HashMap<>();

    private SpawnPlacements() {
    }

    public static <T extends Entity> void register(EntityType<T> type, Type placement, Heightmap.Types heightmap,
                                                   SpawnPredicate<T> predicate) {
        RULES.put(type, new Rule(placement, heightmap, predicate));
    }

    /** True when the type has no rule or its rule admits a spawn at pos. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason,
                                                             BlockPos pos, RandomSource random) {
        Rule rule = RULES.get(type);
        return rule == null || ((SpawnPredicate<T>) rule.predicate()).test(type, level, reason, pos, random);
    }
}
