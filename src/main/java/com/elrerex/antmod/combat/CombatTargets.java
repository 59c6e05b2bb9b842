package com.elrerex.antmod.combat;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.AbstractBroodEntity;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;

import java.util.Comparator;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/** Small target classifiers for colony combat. */
public final class CombatTargets {
    /** Fully aquatic Alex's Mobs entities that are never treated as prey. */
    private static final Set<String> ALEX_FULLY_AQUATIC = Set.of(
        "blobfish", "cachalot_whale", "catfish", "comb_jelly", "devils_hole_pupfish",
        "frilled_shark", "giant_squid", "hammerhead_shark", "laviathan", "lobster",
        "mantis_shrimp", "mimic_octopus", "orca", "skelewag", "stradpole", "triops"
    );

    private CombatTargets() {}

    /** The ant itself, colony ants, brood and creepers count as friendly. */
    public static boolean isFriendly(AbstractColonyAntEntity ant, LivingEntity candidate) {
        // Any colony ant matches, not only ants of this ant's own colony.
        return candidate == ant
            || candidate instanceof AbstractColonyAntEntity
            || candidate instanceof AbstractBroodEntity
            || candidate instanceof Creeper;
    }

    /** Returns true for a survival-mode player currently marked hostile by this ant's colony. */
    public static boolean isHostilePlayer(AbstractColonyAntEntity ant, LivingEntity candidate) {
        if (!(candidate instanceof Player player) || player.m_7500_() || player.m_5833_()) {
            return false;
        }
        // Without a brain, no player counts as hostile.
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        return brain != null && brain.isHostile(
            player.m_20148_(),
            ant.m_9236_().m_46467_()
        );
    }

    /**
     * Whether an entity counts as aquatic: water animals and guardians, except
     * for a set of amphibious or otherwise excluded vanilla mobs.
     */
    public static boolean isAquatic(Entity candidate) {
        // Dolphins, turtles, axolotls, frogs, tadpoles and drowned are not treated as aquatic.
        if (candidate instanceof Dolphin || candidate instanceof Turtle
            || candidate instanceof Axolotl || candidate instanceof Frog
            || candidate instanceof Tadpole || candidate instanceof Drowned) {
            // These exclusions are checked first, so a listed WaterAnimal subclass is still not
            // aquatic.
            return false;
        }
        return candidate instanceof WaterAnimal || candidate instanceof Guardian;
    }

    /**
     * Whether a living entity is prey: players only when hostile to the colony,
     * Alex's Mobs entities unless fully aquatic, otherwise non-aquatic enemies
     * and iron golems.
     */
    public static boolean isPrey(AbstractColonyAntEntity ant, LivingEntity candidate) {
        // Entities failing either test here are never prey, whatever their type.
        if (!candidate.m_6084_() || isFriendly(ant, candidate)) {
            return false;
        }
        if (candidate instanceof Player) {
            return isHostilePlayer(ant, candidate);
        }
        // A missing registry key skips the Alex's Mobs rule and falls through to the vanilla
        // checks.
        ResourceLocation identity = ForgeRegistries.ENTITY_TYPES.getKey(candidate.m_6095_());
        if (identity != null && "alexsmobs".equals(identity.m_135827_())) {
            // Alex's Mobs entities return here, so any one not in the set is prey even if it is
            // not an Enemy. isAquatic is never consulted for them.
            return !ALEX_FULLY_AQUATIC.contains(identity.m_135815_());
        }
        if (isAquatic(candidate)) {
            return false;
        }
        // Anything else, passive animals included, is not prey.
        return candidate instanceof Enemy || candidate instanceof IronGolem;
    }

    /** Nearest visible prey within {@code range} blocks, or null. */
    @Nullable
    public static LivingEntity nearestPrey(AbstractColonyAntEntity ant, double range) {
        Level level = ant.m_9236_();
        // Returns null on any level that is not a ServerLevel.
        if (!(level instanceof ServerLevel server)) {
            return null;
        }
        // The search area is a cube, so a corner candidate can be up to range times the square
        // root of 3 away. Line of sight is the only other filter.
        AABB box = ant.m_20191_().m_82400_(range);
        // On equal distance, the entity earlier in the query result wins.
        return server.m_6443_(
                LivingEntity.class,
                box,
                candidate -> isPrey(ant, candidate) && ant.m_142582_(candidate)
            ).stream()
            .min(Comparator.comparingDouble(ant::m_20280_))
            .orElse(null);
    }

    /** Prey within {@code radius} of {@code center} that is nearest to the ant, or null. */
    @Nullable
    public static LivingEntity nearestPreyNear(AbstractColonyAntEntity ant, Vec3 center, double radius) {
        Level level = ant.m_9236_();
        if (!(level instanceof ServerLevel server)) {
            return null;
        }
        // This cube is trimmed to a sphere in the filter below. Unlike nearestPrey, there is no
        // line-of-sight check.
        AABB box = new AABB(
            center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
            center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius
        );
        // Squared so no root is needed: radius 8 compares against 64.
        double radiusSqr = radius * radius;
        return server.m_6443_(
                LivingEntity.class,
                box,
                candidate -> isPrey(ant, candidate) && candidate.m_20238_(center) <= radiusSqr
            ).stream()
            .min(Comparator.comparingDouble(ant::m_20280_))
            .orElse(null);
    }

    /** The visible prey in range with the highest max health, or null. */
    @Nullable
    public static LivingEntity mightiestPrey(AbstractColonyAntEntity ant, double range) {
        Level level = ant.m_9236_();
        if (!(level instanceof ServerLevel server)) {
            return null;
        }
        AABB box = ant.m_20191_().m_82400_(range);
        // Ties on max health keep the entity earlier in the query result.
        return server.m_6443_(
                LivingEntity.class,
                box,
                candidate -> isPrey(ant, candidate) && ant.m_142582_(candidate)
            ).stream()
            .max(Comparator.comparingDouble(LivingEntity::m_21233_))
            .orElse(null);
    }

    /** A "giant": more than 200 max health and wider and taller than two blocks. */
    public static boolean isGiant(LivingEntity candidate) {
        // All three bounds are strict: exactly 200 health or exactly two blocks wide fails.
        return candidate.m_21233_() > 200.0f && candidate.m_20205_() > 2.0f && candidate.m_20206_() > 2.0f;
    }

    /** A giant that is at most five blocks tall. */
    public static boolean isPounceable(LivingEntity candidate) {
        // The height cap is inclusive, so a giant exactly five blocks tall still qualifies.
        return isGiant(candidate) && candidate.m_20206_() <= 5.0;
    }

    /** Whether the target has at least 8 armor or at least 60 max health. */
    public static boolean isArmored(LivingEntity candidate) {
        // Either threshold alone is enough: zero armor with 60 max health counts.
        return candidate.m_21133_(Attributes.f_22284_) >= 8.0
            || candidate.m_21233_() >= 60.0f;
    }
}
