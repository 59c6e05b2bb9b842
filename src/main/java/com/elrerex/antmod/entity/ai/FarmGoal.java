/*
 * Runs one farming job per activation for a colony ant. m_8036_ picks at most one target (a mature
 * crop to harvest, a well site beside a dry plot, or soil to till and sow) and stores it in crop,
 * soil or well. m_8037_ walks the ant to that target, plays work effects for FARM_WORK_TICKS,
 * performs the matching action and then clears all three fields. That makes m_8045_ return false,
 * and m_8041_ then resets the hand, the navigation and the cooldown. Every search is centred on
 * the heightmap surface above the brain's nest position and skips blocks the brain marks as colony
 * structure.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import com.elrerex.antmod.registry.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Tends the colony's plots around the nest: harvests mature crops, tills and
 * sows soil, and digs wells so that dry plots get watered.
 */
public class FarmGoal extends Goal {
    /**
     * Ticks allowed out of working reach before a run abandons its target: 600 ticks is 30 seconds
     * at the normal 20 ticks per second.
     */
    private static final int MAX_TRAVEL_TICKS = 600;
    private final AbstractColonyAntEntity ant;
    /**
     * Counted down by one on each m_8036_ call, not on each tick, so the values 60, 80, 120 and
     * FARM_COOLDOWN are measured in start checks.
     */
    private int cooldown;
    /**
     * Ticks spent within reach of the target. It is reset only in m_8056_, so an ant pushed out of
     * reach mid-job keeps its progress when it walks back.
     */
    private int workTicks;
    /** Counts the ticks spent beyond 2.5 blocks of the target; past MAX_TRAVEL_TICKS the run gives it up. */
    private int travelTicks;
    /**
     * At most one of crop, soil and well is non-null after m_8036_ returns true, and m_8037_
     * checks them in that order.
     */
    @Nullable
    private BlockPos crop;
    @Nullable
    private BlockPos soil;
    @Nullable
    private BlockPos well;

    public FarmGoal(AbstractColonyAntEntity ant) {
        this.ant = ant;
        // Claims MOVE and LOOK so that other goals needing movement or head control do not run at
        // the same time.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!(ant.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        // An attack target blocks farming; m_8045_ applies the same rule, so a fight also ends a
        // run in progress.
        if (ant.m_5448_() != null) {
            return false;
        }
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        if (brain == null || !brain.settled() || brain.iq() < ColonyConstants.IQ_FARMING || brain.nestPos() == null) {
            return false;
        }
        if (!GoalThrottle.ready(ant, 20)) {
            return false;
        }
        BlockPos core = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, brain.nestPos());
        if (!level.m_46749_(core)) {
            return false;
        }
        // Clears targets left over from an earlier check so that only the one chosen below
        // survives.
        crop = null;
        soil = null;
        well = null;
        crop = findMatureCrop(level, core);
        if (crop != null) {
            return true;
        }
        // Plots arrive sorted nearest to the ant first, so the nearest dry plot that has any valid
        // dig spot is served; plots with no spot are passed over.
        for (BlockPos plot : findUnwateredPlots(level, core)) {
            well = findWellSite(level, core, plot);
            if (well != null) {
                return true;
            }
        }
        // countPlots counts CropBlock blocks rather than tilled ground, so tilling stops once
        // FARM_PLOT_CAP crops stand, while harvesting and well digging above still run at the cap.
        if (countPlots(level, core) >= ColonyConstants.FARM_PLOT_CAP) {
            cooldown = 120;
            return false;
        }
        soil = findTillable(level, core);
        if (soil == null) {
            cooldown = 60;
            return false;
        }
        // A dry plot gets a well dug next to it first instead of being tilled.
        if (!hasWaterNear(level, soil)) {
            well = findWellSite(level, core, soil);
            if (well == null) {
                soil = null;
                cooldown = 80;
                return false;
            }
            // This run only digs. The same soil may be picked on a later check, once hasWaterNear
            // sees the new water and findTillable's first pass accepts it.
            soil = null;
        }
        return true;
    }

    @Override
    public boolean m_8045_() {
        // Ends the run as soon as m_8037_ clears the targets or an attack target appears.
        return (crop != null || soil != null || well != null) && ant.m_5448_() == null;
    }

    @Override
    public void m_8056_() {
        workTicks = 0;
        travelTicks = 0;
        // The item is chosen once per run: f_42447_ while digging a well, the hoe for harvesting
        // or tilling. The target kind never changes within a run.
        ant.setHeldItem(new ItemStack(well != null ? Items.f_42447_ : ModItems.PRIMITIVE_HOE.get()));
    }

    @Override
    public void m_8041_() {
        crop = null;
        soil = null;
        well = null;
        ant.setHeldItem(ItemStack.f_41583_);
        ant.m_21573_().m_26573_();
        // The rest period starts after every run, whether it finished, timed out or was
        // interrupted.
        cooldown = ColonyConstants.FARM_COOLDOWN;
    }

    @Override
    public void m_8037_() {
        if (!(ant.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        BlockPos target = crop != null ? crop : (soil != null ? soil : well);
        // With an unloaded target chunk, dropping all targets ends the run at the next
        // continuation check.
        if (target == null || !level.m_46749_(target)) {
            crop = null;
            soil = null;
            well = null;
            return;
        }

        Vec3 goal = Vec3.m_82512_(target);
        ant.m_21563_().m_24950_(goal.f_82479_, goal.f_82480_, goal.f_82481_, 30.0F, 30.0F);
        ant.travelTo(goal, 1.0D);
        // Compares squared distances: a reach of 2.5 blocks becomes 6.25. An ant 2 blocks across
        // and 2 blocks up from the block centre is at 8, so it is still travelling.
        if (ant.m_20182_().m_82557_(goal) > 2.5D * 2.5D) {
            // travelTicks is not reset while the ant is close, so time spent far from the target
            // adds up over the whole run.
            if (++travelTicks > MAX_TRAVEL_TICKS) {
                crop = null;
                soil = null;
                well = null;
            }
            return;
        }
        // Stops pathing so the ant stands still while it works.
        ant.m_21573_().m_26573_();
        workTicks++;
        if (workTicks < ColonyConstants.FARM_WORK_TICKS) {
            // Effects fire on ticks 8, 16, 24 and so on below FARM_WORK_TICKS. A well gets a
            // different sound from crop or soil work.
            if (workTicks % 8 == 0) {
                if (well != null && target.equals(well)) {
                    level.m_8767_(ParticleTypes.f_123797_, goal.f_82479_, goal.f_82480_ + 0.3D, goal.f_82481_, 3, 0.25D, 0.15D, 0.25D, 0.02D);
                    level.m_5594_(null, target, SoundEvents.f_11988_, SoundSource.NEUTRAL, 0.4F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
                } else {
                    level.m_8767_(ParticleTypes.f_123797_, goal.f_82479_, goal.f_82480_ + 0.3D, goal.f_82481_, 3, 0.25D, 0.15D, 0.25D, 0.02D);
                    level.m_5594_(null, target, SoundEvents.f_11955_, SoundSource.NEUTRAL, 0.4F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
                }
            }
            return;
        }
        // Only the target kind chosen at the start is acted on. Each action re-reads the block,
        // since the world may have changed during the walk.
        if (crop != null) {
            harvest(level, crop);
        } else if (soil != null) {
            tillAndSow(level, soil);
        } else {
            sinkWell(level, well);
        }
        // Clearing every target after any outcome ends the run, even when the action changed
        // nothing.
        crop = null;
        soil = null;
        well = null;
    }

    /**
     * Breaks a crop block with its drops and credits the colony with biomass.
     */
    private void harvest(ServerLevel level, BlockPos pos) {
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        if (brain != null && brain.isColonyStructureBlock(level, pos)) {
            return;
        }
        // Only a block that is still a CropBlock is broken and rewarded; anything else leaves the
        // world and the colony untouched.
        if (level.m_8055_(pos).m_60734_() instanceof CropBlock) {
            level.m_46953_(pos, true, ant);
            if (brain != null) {
                brain.addBiomass(ColonyConstants.FARM_HARVEST_BIOMASS);
            }
            ant.grantIq(ColonyConstants.ANT_IQ_PER_DEED);
        }
    }

    private void tillAndSow(ServerLevel level, BlockPos pos) {
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        if (brain != null && brain.isColonyStructureBlock(level, pos)) {
            return;
        }
        BlockState state = level.m_8055_(pos);
        // Ground that is already f_50093_ only gets f_50092_ placed above it when that space is
        // air. IQ is granted only if something was placed.
        if (state.m_60713_(Blocks.f_50093_)) {
            BlockPos above = pos.m_7494_();
            if (level.m_8055_(above).m_60795_()) {
                level.m_7731_(above, Blocks.f_50092_.m_49966_(), 3);
                ant.grantIq(ColonyConstants.ANT_IQ_PER_DEED);
            }
            return;
        }
        // The four accepted ground blocks become f_50093_ with flag 3, which updates neighbours
        // and sends the change to clients. IQ is granted even when the space above is not air and
        // nothing is sown.
        if (state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_50546_) || state.m_60713_(Blocks.f_152549_)) {
            level.m_7731_(pos, Blocks.f_50093_.m_49966_(), 3);
            BlockPos above = pos.m_7494_();
            if (level.m_8055_(above).m_60795_()) {
                level.m_7731_(above, Blocks.f_50092_.m_49966_(), 3);
            }
            ant.grantIq(ColonyConstants.ANT_IQ_PER_DEED);
        }
    }

    /**
     * Replaces the ground block with a water source if it sits in a
     * watertight basin, then moistens the farmland around it.
     */
    private void sinkWell(ServerLevel level, BlockPos pos) {
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        if (brain != null && brain.isColonyStructureBlock(level, pos)) {
            return;
        }
        // Repeats findWellSite's tests because the site may have changed during the walk. The
        // ground must still be diggable, the block above must be air and the basin must still be
        // sealed.
        if (!level.m_46749_(pos) || !isWellGround(level.m_8055_(pos))
                || !level.m_8055_(pos.m_7494_()).m_60795_() || !isWatertight(level, pos)) {
            return;
        }
        level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 3);
        if (!level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
            return; // the water was not placed
        }
        moistenAround(level, pos);
        level.m_5594_(null, pos, SoundEvents.f_11778_, SoundSource.NEUTRAL, 0.7F, 1.0F);
        level.m_8767_(ParticleTypes.f_123769_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.85D, pos.m_123343_() + 0.5D,
                10, 0.3D, 0.1D, 0.3D, 0.05D);
        ant.grantIq(ColonyConstants.ANT_IQ_PER_DEED);
    }

    /**
     * Sets farmland around the new water source to full moisture right away.
     */
    private void moistenAround(ServerLevel level, BlockPos water) {
        final int radius = ColonyConstants.FARM_WATER_RADIUS;
        // The box is a square of side 2*radius+1 on the water's layer and the layer below. With
        // radius 4 that is 81 columns times 2 layers, corners included, unlike the circle used by
        // findWellSite.
        for (BlockPos pos : BlockPos.m_121940_(water.m_7918_(-radius, -1, -radius), water.m_7918_(radius, 0, radius))) {
            if (!level.m_46749_(pos)) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            if (state.m_60713_(Blocks.f_50093_) && state.m_61143_(FarmBlock.f_53243_) < 7) {
                // Flag 2 sends the change to clients without neighbour updates. Blocks already at
                // moisture 7 are left alone.
                level.m_7731_(pos, state.m_61124_(FarmBlock.f_53243_, 7), 2);
            }
        }
    }

    /**
     * A spot to dig a well: close to {@code near}, not right at the nest, not
     * on a protected corridor or colony structure, and in a watertight basin.
     * The candidate nearest to {@code near} wins, ties going to the one
     * nearest the ant.
     */
    @Nullable
    private BlockPos findWellSite(ServerLevel level, BlockPos core, BlockPos near) {
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        final int radius = ColonyConstants.FARM_WATER_RADIUS;
        final int keepRadius = 3;
        BlockPos best = null;
        double bestNear = Double.MAX_VALUE;
        double bestMine = Double.MAX_VALUE;
        // Only the layer of near is scanned, so a well always sits level with the plot it serves.
        for (BlockPos pos : BlockPos.m_121940_(near.m_7918_(-radius, 0, -radius), near.m_7918_(radius, 0, radius))) {
            if (!level.m_46749_(pos) || pos.equals(near)) {
                continue;
            }
            int dx = pos.m_123341_() - near.m_123341_();
            int dz = pos.m_123343_() - near.m_123343_();
            // Keeps a circle. With radius 4, an offset of (3, 2) gives 13 and is kept, while (4,
            // 1) gives 17 and is dropped.
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }
            // The strict < 3 excludes a 5 by 5 square centred on the nest column, that is, offsets
            // of up to 2 on both axes.
            if (Math.abs(pos.m_123341_() - core.m_123341_()) < keepRadius && Math.abs(pos.m_123343_() - core.m_123343_()) < keepRadius) {
                continue;
            }
            if (brain != null && (brain.isProtectedCorridor(pos) || brain.isColonyStructureBlock(level, pos))) {
                continue;
            }
            if (!isWellGround(level.m_8055_(pos)) || !level.m_8055_(pos.m_7494_()).m_60795_() || !isWatertight(level, pos)) {
                continue;
            }
            double dNear = pos.m_123331_(near);
            double dMine = pos.m_123331_(ant.m_20183_());
            // Both distances are squared, which keeps their order without square roots. An exact
            // tie on both keeps the earlier position in scan order.
            if (dNear < bestNear || (dNear == bestNear && dMine < bestMine)) {
                bestNear = dNear;
                bestMine = dMine;
                // Stores an immutable copy, because BlockPos.m_121940_ reuses one mutable position
                // across its iteration.
                best = pos.m_7949_();
            }
        }
        return best;
    }

    /** Natural subsurface material an ant can hack out of the ground. */
    private boolean isWellGround(BlockState state) {
        return state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_50546_)
                || state.m_60713_(Blocks.f_152549_) || state.m_60713_(Blocks.f_50599_);
    }

    /** Solid floor under the dig site and solid full walls on every side. */
    private boolean isWatertight(ServerLevel level, BlockPos pos) {
        // The floor and all four horizontal neighbours must be full solid. Diagonals and the space
        // above are not checked, and the open top is where the water sits.
        if (!isFullSolid(level, pos.m_7495_())) {
            return false;
        }
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if (!isFullSolid(level, pos.m_121945_(side))) {
                return false;
            }
        }
        return true;
    }

    private boolean isFullSolid(ServerLevel level, BlockPos pos) {
        // Unloaded neighbours count as not solid, so a site whose walls reach into an unloaded
        // chunk is rejected.
        if (!level.m_46749_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        // A block holding any fluid fails even when it passes m_60804_.
        return state.m_60819_().m_76178_() && state.m_60804_(level, pos);
    }

    private boolean hasWaterNear(ServerLevel level, BlockPos pos) {
        final int radius = ColonyConstants.FARM_WATER_RADIUS;
        // Checks a square of side 2*radius+1 on the position's layer and the one above it, so
        // fluid lower than pos is not seen.
        for (BlockPos nearby : BlockPos.m_121940_(pos.m_7918_(-radius, 0, -radius), pos.m_7918_(radius, 1, radius))) {
            if (level.m_46749_(nearby) && level.m_6425_(nearby).m_205070_(FluidTags.f_13131_)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private BlockPos findMatureCrop(ServerLevel level, BlockPos core) {
        final int radius = ColonyConstants.FARM_RADIUS;
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Scans FARM_RADIUS around the surface horizontally and 3 blocks up and down, so
        // (2*radius+1)^2*7 positions are checked on every call.
        for (BlockPos pos : BlockPos.m_121940_(core.m_7918_(-radius, -3, -radius), core.m_7918_(radius, 3, radius))) {
            if (!level.m_46749_(pos)) {
                continue;
            }
            if (brain != null && brain.isColonyStructureBlock(level, pos)) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof CropBlock cropBlock) || !cropBlock.m_52307_(state)) {
                continue;
            }
            double d = pos.m_123331_(ant.m_20183_());
            // The strict < keeps the first position in scan order when distances are equal.
            if (d < bestDist) {
                bestDist = d;
                best = pos.m_7949_();
            }
        }
        return best;
    }

    /** Farmland near the mound with a crop on it but no water nearby, nearest first. */
    private List<BlockPos> findUnwateredPlots(ServerLevel level, BlockPos core) {
        final int radius = ColonyConstants.FARM_RADIUS;
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        List<BlockPos> plots = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(core.m_7918_(-radius, -3, -radius), core.m_7918_(radius, 3, radius))) {
            if (!level.m_46749_(pos) || !level.m_8055_(pos).m_60713_(Blocks.f_50093_)) {
                continue;
            }
            if (brain != null && brain.isColonyStructureBlock(level, pos)) {
                continue;
            }
            // Only plots that already carry a crop count here; bare ground is left to
            // findTillable.
            if (level.m_8055_(pos.m_7494_()).m_60734_() instanceof CropBlock
                    && !hasWaterNear(level, pos)) {
                plots.add(pos.m_7949_());
            }
        }
        // Sorts by squared distance to the ant, so m_8036_ tries the nearest dry plot first.
        plots.sort(Comparator.comparingDouble(pos -> pos.m_123331_(ant.m_20183_())));
        return plots;
    }

    @Nullable
    private BlockPos findTillable(ServerLevel level, BlockPos core) {
        final int radius = ColonyConstants.FARM_RADIUS;
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        List<BlockPos> candidates = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(core.m_7918_(-radius, -3, -radius), core.m_7918_(radius, 3, radius))) {
            if (!level.m_46749_(pos)) {
                continue;
            }
            if (brain != null && brain.isColonyStructureBlock(level, pos)) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            // Existing f_50093_ counts as soil too, so empty tilled ground is chosen to be sown
            // again. Every candidate needs air above it.
            boolean isSoil = state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_)
                    || state.m_60713_(Blocks.f_50546_)
                    || state.m_60713_(Blocks.f_152549_) || state.m_60713_(Blocks.f_50093_);
            if (!isSoil || !level.m_8055_(pos.m_7494_()).m_60795_()) {
                continue;
            }
            candidates.add(pos.m_7949_());
        }
        candidates.sort(Comparator.comparingDouble(pos -> pos.m_123331_(ant.m_20183_())));
        // Prefer soil that already has water nearby, then soil next to which
        // a well can be dug.
        for (BlockPos pos : candidates) {
            // The first pass returns the nearest candidate that already has water near, however
            // close a dry one is.
            if (hasWaterNear(level, pos)) {
                return pos;
            }
        }
        for (BlockPos pos : candidates) {
            // The second pass runs a full findWellSite scan per candidate, so a long list with no
            // usable site costs many scans before returning null.
            if (findWellSite(level, core, pos) != null) {
                return pos;
            }
        }
        return null;
    }

    private int countPlots(ServerLevel level, BlockPos core) {
        final int radius = ColonyConstants.FARM_RADIUS;
        int plots = 0;
        for (BlockPos pos : BlockPos.m_121940_(core.m_7918_(-radius, -3, -radius), core.m_7918_(radius, 3, radius))) {
            // Counts crop blocks over the same box the searches use.
            if (level.m_46749_(pos) && level.m_8055_(pos).m_60734_() instanceof CropBlock) {
                plots++;
            }
        }
        return plots;
    }
}
