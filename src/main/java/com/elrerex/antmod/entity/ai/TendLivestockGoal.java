/*
 * Sends a colony ant to one target near the surface column of its nest, once its hive brain is
 * settled, has a nest position and has IQ of at least ColonyConstants.IQ_LIVESTOCK. The target is
 * the nearest adult living Cow, Sheep, Pig, Chicken or Rabbit, or, only when none is found, the
 * nearest beehive whose honey property is at least LIVESTOCK_HONEY_LEVEL. m_8036_ stores that
 * choice in animal or hive, and m_8037_ walks there, counts workTicks while close, then applies
 * the effect and clears the field. m_8045_ holds only while a field is set and the ant has no
 * m_5448_ target, and m_8041_ clears both fields, empties the hand and sets the long cooldown.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Once a settled colony reaches high hive IQ, its ants tend passive livestock
 * around the nest: a tended adult animal is healed and readied to breed, and a
 * full beehive near the nest is emptied for honeycomb.
 */
public class TendLivestockGoal extends Goal {
    private final AbstractColonyAntEntity ant;
    /**
     * Number of m_8036_ calls still to refuse; it is decremented only there, set to 80 after both
     * searches fail and to LIVESTOCK_COOLDOWN whenever m_8041_ runs.
     */
    private int cooldown;
    /**
     * Calls spent within reach of the current target; reset to 0 in m_8056_ and compared with
     * LIVESTOCK_TEND_TICKS.
     */
    private int workTicks;
    /**
     * At most one of animal and hive is set by m_8036_, and animal takes priority.
     */
    @Nullable
    private LivingEntity animal;
    @Nullable
    private BlockPos hive;

    public TendLivestockGoal(AbstractColonyAntEntity ant) {
        this.ant = ant;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!(ant.m_9236_() instanceof ServerLevel level) || ant.m_5448_() != null) return false;
        // The cooldown is decremented only on calls that reach this line, so an ant with an
        // m_5448_ target or on a non-server level does not run it down.
        if (cooldown > 0) { cooldown--; return false; }
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        if (brain == null || !brain.settled() || brain.iq() < ColonyConstants.IQ_LIVESTOCK
                || brain.nestPos() == null) return false;
        // The brain checks come before the throttle and the area searches, so ants that fail them
        // never reach either.
        if (!GoalThrottle.ready(ant, 20)) return false;
        // The search centres on the MOTION_BLOCKING_NO_LEAVES heightmap position of the nest
        // column rather than nestPos itself, so the scan follows the surface above the nest.
        BlockPos home = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, brain.nestPos());
        if (!level.m_46749_(home)) return false;
        Vec3 centre = Vec3.m_82512_(home);
        double radius = ColonyConstants.LIVESTOCK_RADIUS;
        animal = nearestAnimal(level, centre, radius);
        if (animal != null) return true;
        // A hive is searched for only when no animal qualified; a failed search sets the short
        // 80-call cooldown.
        hive = nearestFullHive(level, centre, radius);
        if (hive == null) {
            cooldown = 80;
            return false;
        }
        return true;
    }

    @Override
    public boolean m_8045_() {
        return (animal != null || hive != null) && ant.m_5448_() == null;
    }

    @Override
    public void m_8056_() {
        workTicks = 0;
        // This held item stays for the whole run and is replaced by the empty stack in m_8041_.
        ant.setHeldItem(new ItemStack(Items.f_42405_));
    }

    @Override
    public void m_8041_() {
        animal = null;
        hive = null;
        ant.setHeldItem(ItemStack.f_41583_);
        ant.m_21573_().m_26573_();
        // Set on every stop, whether the target was tended, died or was dropped, so each run is
        // followed by the same pause.
        cooldown = ColonyConstants.LIVESTOCK_COOLDOWN;
    }

    @Override
    public void m_8037_() {
        if (!(ant.m_9236_() instanceof ServerLevel level)) return;
        Vec3 at;
        if (animal != null) {
            // A target that no longer passes m_6084_ is dropped with no reward; with hive still
            // null, m_8045_ then returns false and the run ends.
            if (!animal.m_6084_()) { animal = null; return; }
            at = animal.m_20182_();
        } else if (hive != null && level.m_46749_(hive)) {
            at = Vec3.m_82512_(hive);
        } else {
            hive = null;
            return;
        }
        ant.m_21563_().m_24950_(at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 30.0F, 30.0F);
        ant.travelTo(at, 1.0);
        // Movement continues until the m_82557_ value to the target is 9.0 or less; only then does
        // navigation stop and work count. Moving out of reach again pauses the count without
        // resetting it.
        if (ant.m_20182_().m_82557_(at) > 9.0) return;
        ant.m_21573_().m_26573_();
        workTicks++;
        if (workTicks < ColonyConstants.LIVESTOCK_TEND_TICKS) {
            // With, say, 40 tend ticks, particles appear at workTicks 10, 20 and 30, and the
            // effect fires on the call where workTicks reaches 40.
            if (workTicks % 10 == 0) {
                level.m_8767_(ParticleTypes.f_123748_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 3, 0.3, 0.3, 0.3,
                        0.02);
            }
            return;
        }
        // Clearing the field after the effect makes m_8045_ false, so each run tends one animal or
        // one hive.
        if (animal != null) {
            tendAnimal(level, animal);
            animal = null;
        } else if (hive != null) {
            milkHive(level, hive);
            hive = null;
        }
    }

    private void tendAnimal(ServerLevel level, LivingEntity target) {
        // Every livestock type accepted by isLivestock is an Animal, so this branch runs for each
        // target; m_27601_(600) applies only when m_5957_ allows it, while the 2.0 heal, the IQ
        // and the sound always apply.
        if (target instanceof Animal creature) {
            if (creature.m_5957_()) {
                creature.m_27601_(600);
            }
            creature.m_5634_(2.0F);
            ant.grantIq(ColonyConstants.ANT_IQ_PER_DEED);
            level.m_5594_(null, creature.m_20183_(), SoundEvents.f_11833_, SoundSource.NEUTRAL, 0.4F, 1.0F);
        }
    }

    private void milkHive(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // The hive is read again at work time because it may have been emptied or replaced since
        // the search; in that case nothing drops and no IQ is granted.
        if (!(state.m_60734_() instanceof BeehiveBlock)
                || state.m_61143_(BeehiveBlock.f_49564_) < ColonyConstants.LIVESTOCK_HONEY_LEVEL) return;
        // The honey property is set to 0 with flags 3 before the drop, and the drop holds 2 or 3
        // items because m_188503_(2) yields 0 or 1.
        level.m_7731_(pos, state.m_61124_(BeehiveBlock.f_49564_, 0), 3);
        Block.m_49840_(level, pos, new ItemStack(Items.f_42784_, 2 + level.f_46441_.m_188503_(2)));
        level.m_8767_(ParticleTypes.f_123780_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.9, pos.m_123343_() + 0.5,
                10, 0.3, 0.3, 0.3, 0.02);
        level.m_5594_(null, pos, SoundEvents.f_11697_, SoundSource.NEUTRAL, 0.5F, 1.0F);
        ant.grantIq(ColonyConstants.ANT_IQ_PER_DEED);
    }

    @Nullable
    private LivingEntity nearestAnimal(ServerLevel level, Vec3 centre, double radius) {
        // The query box is the nest point grown by radius on every axis, a cube; candidates are
        // ranked by their m_20238_ value from the centre, and ties keep the earlier list entry.
        List<LivingEntity> herd = level.m_6443_(LivingEntity.class,
                new AABB(centre, centre).m_82400_(radius), this::isLivestock);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : herd) {
            double distance = candidate.m_20238_(centre);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    private boolean isLivestock(LivingEntity candidate) {
        // Entities failing m_6084_ or passing m_6162_ are rejected, as are colony ants, before the
        // five-type test.
        if (!candidate.m_6084_() || candidate.m_6162_() || candidate instanceof AbstractColonyAntEntity) {
            return false;
        }
        return candidate instanceof Cow || candidate instanceof Sheep || candidate instanceof Pig
                || candidate instanceof Chicken || candidate instanceof Rabbit;
    }

    @Nullable
    private BlockPos nearestFullHive(ServerLevel level, Vec3 centre, double radius) {
        // The box spans reach blocks each way horizontally but only 3 below and 5 above; with a
        // radius of 12.5, reach is 13 and the scan covers 27 by 9 by 27, or 6561 positions, each
        // checked with m_46749_ before its state is read.
        int reach = (int) Math.ceil(radius);
        BlockPos centreBlock = BlockPos.m_274446_(centre);
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(centreBlock.m_7918_(-reach, -3, -reach),
                centreBlock.m_7918_(reach, 5, reach))) {
            if (!level.m_46749_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof BeehiveBlock)
                    || state.m_61143_(BeehiveBlock.f_49564_) < ColonyConstants.LIVESTOCK_HONEY_LEVEL) continue;
            // Only a strictly smaller value replaces best, so ties keep the first position found;
            // the stored value is pos.m_7949_() rather than the loop's own object.
            double distance = pos.m_123331_(centreBlock);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.m_7949_();
            }
        }
        return best;
    }
}
