/*
 * Runs one tool-use step per activation for a colony ant whose hive brain is settled and at or
 * above IQ_TOOL_USE. m_8036_ clears the previous plan, reads the ant's held item and picks a Duty
 * with its target: cargo for FETCH, workBlock for TWIG or HONEY, store for DELIVER. m_8037_
 * dispatches on duty to a tick method that walks the ant there and counts workTicks once close.
 * That method then either calls gain, which sets the held item, or drops the held item at the
 * store. Every finished or abandoned step sets duty to NONE, which ends the run.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import com.elrerex.antmod.registry.ModItems;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Tool use for settled colonies with enough hive IQ. An empty-handed ant fetches
 * a dropped stick or sweet item, or works a nearby block for a stick. An ant
 * holding a stick fetches sweet items, harvests a full beehive for honeycomb, or
 * carries the stick to the nearest food store; anything else it holds is
 * delivered to the nearest food store. Each finished step grants the ant IQ.
 */
public class ToolUseGoal extends Goal {
    /**
     * Compared with the m_20280_ value between ant and item in tickFetch.
     */
    private static final double PICKUP_REACH_SQR = 4.0;
    private static final double HONEY_SMEAR_RADIUS = 10.0;

    /**
     * NONE means no step is planned; each tick method sets it when it finishes or gives up, and
     * m_8045_ ends the run on it.
     */
    private enum Duty { NONE, FETCH, TWIG, HONEY, DELIVER }

    private final AbstractColonyAntEntity ant;
    /**
     * Refuses m_8036_ calls while positive. It is set to TOOL_COOLDOWN after a completed step and
     * to 100 or 120 after a failed search, but left alone when a step is abandoned or the goal
     * stops.
     */
    private int cooldown;
    /**
     * Reset only in m_8056_; each run carries a single duty, so the count never spans two steps.
     */
    private int workTicks;
    private Duty duty = Duty.NONE;
    @Nullable
    private ItemEntity cargo;
    @Nullable
    private BlockPos workBlock;
    @Nullable
    private BlockPos store;

    public ToolUseGoal(AbstractColonyAntEntity ant) {
        this.ant = ant;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!(ant.m_9236_() instanceof ServerLevel level) || ant.m_5448_() != null) return false;
        if (cooldown > 0) { cooldown--; return false; }
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        if (brain == null || !brain.settled() || brain.iq() < ColonyConstants.IQ_TOOL_USE) return false;
        if (!GoalThrottle.ready(ant, 20)) return false;
        // Clearing first means each branch below sets only the one target it needs.
        duty = Duty.NONE;
        cargo = null;
        workBlock = null;
        store = null;
        ItemStack held = ant.heldItem();
        if (held.m_41619_()) {
            // Empty-handed: look for a dropped stick or sweet item first.
            cargo = nearestItem(level, true);
            // With wantStick true, sticks and sweet items compete on distance alone, so the
            // nearest of either kind is fetched.
            if (cargo != null) { duty = Duty.FETCH; return true; }
            // A block is worked for a stick only when no wanted item is in range.
            workBlock = nearestTwig(level);
            if (workBlock != null) { duty = Duty.TWIG; return true; }
            cooldown = 120;
            return false;
        }
        if (held.m_150930_(Items.f_42398_)) {
            // With a stick in hand only sweet items are wanted; fetching one turns into debris in
            // gain.
            cargo = nearestItem(level, false);
            if (cargo != null) { duty = Duty.FETCH; return true; }
            // A hive found here yields the f_42784_ reward in tickWork, and because the ant still
            // holds the stick, gain turns it into debris.
            workBlock = nearestFullHive(level);
            if (workBlock != null) { duty = Duty.HONEY; return true; }
            // Nothing left to work on: carry the stick to the nearest food store.
            store = brain.nearestFoodStore(level, ant.m_20182_(), false);
            if (store != null) { duty = Duty.DELIVER; return true; }
            cooldown = 100;
            return false;
        }
        // Holding anything else: haul it to the nearest food store.
        store = brain.nearestFoodStore(level, ant.m_20182_(), false);
        if (store == null) { cooldown = 100; return false; }
        duty = Duty.DELIVER;
        return true;
    }

    @Override
    public boolean m_8045_() {
        // Apart from the ant's m_5448_ target, duty is the only continuation signal.
        return duty != Duty.NONE && ant.m_5448_() == null;
    }

    @Override
    public void m_8056_() {
        workTicks = 0;
    }

    @Override
    public void m_8041_() {
        duty = Duty.NONE;
        cargo = null;
        workBlock = null;
        store = null;
        // Targets are cleared but cooldown is not, so a run cut short by a target or a lost item
        // can start again without waiting out a cooldown.
        ant.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (!(ant.m_9236_() instanceof ServerLevel level)) return;
        switch (duty) {
            case FETCH -> tickFetch(level);
            // A fresh reward stack is built on each call but is used only once the work finishes.
            case TWIG -> tickWork(level, workBlock, new ItemStack(Items.f_42398_));
            case HONEY -> tickWork(level, workBlock, new ItemStack(Items.f_42784_));
            case DELIVER -> tickDeliver(level);
            default -> { }
        }
    }

    private void tickFetch(ServerLevel level) {
        ItemEntity item = cargo;
        // An item entity that no longer passes m_6084_ ends the step without reward or cooldown.
        if (item == null || !item.m_6084_()) { duty = Duty.NONE; return; }
        ant.m_21563_().m_24960_(item, 30.0F, 30.0F);
        ant.travelTo(item.m_20182_(), 1.0);
        if (ant.m_20280_(item) > PICKUP_REACH_SQR) return;
        ant.m_21573_().m_26573_();
        workTicks++;
        // Needs 12 calls within reach; leaving reach pauses the count.
        if (workTicks < 12) return;
        ItemStack stack = item.m_32055_();
        // One item is split off as taken and the entity keeps the rest, so a stack of 3 leaves 2
        // on the ground, while a single item removes the entity with m_146870_.
        ItemStack taken = stack.m_255036_(1);
        if (stack.m_41613_() > 1) {
            item.m_32045_(stack.m_255036_(stack.m_41613_() - 1));
        } else {
            item.m_146870_();
        }
        gain(level, taken);
    }

    private void tickWork(ServerLevel level, @Nullable BlockPos pos, ItemStack reward) {
        if (pos == null || !level.m_46749_(pos)) { duty = Duty.NONE; return; }
        Vec3 at = Vec3.m_82512_(pos);
        ant.m_21563_().m_24950_(at.f_82479_, at.f_82480_, at.f_82481_, 30.0F, 30.0F);
        ant.travelTo(at, 1.0);
        // Work starts once the m_82557_ value to the block centre is 6.25 or less. Livestock
        // tending uses 9.0 and delivery uses 16.0.
        if (ant.m_20182_().m_82557_(at) > 6.25) return;
        ant.m_21573_().m_26573_();
        workTicks++;
        if (workTicks < ColonyConstants.TOOL_WORK_TICKS) {
            if (workTicks % 10 == 0) {
                level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.2, 0.2, 0.2, 0.02);
            }
            return;
        }
        BlockState state = level.m_8055_(pos);
        // A hive emptied during the work (below level 5 now) yields nothing; a full one is reset.
        if (state.m_60734_() instanceof BeehiveBlock) {
            if (state.m_61143_(BeehiveBlock.f_49564_) < 5) { duty = Duty.NONE; return; }
            // Only hives are changed; a block worked for a stick stays in place, so the same block
            // can be picked again on a later run.
            level.m_7731_(pos, state.m_61124_(BeehiveBlock.f_49564_, 0), 3);
        }
        gain(level, reward);
    }

    private void tickDeliver(ServerLevel level) {
        BlockPos dest = store;
        if (dest == null || !level.m_46749_(dest)) { duty = Duty.NONE; return; }
        Vec3 at = Vec3.m_82512_(dest);
        ant.travelTo(at, 1.0);
        // Delivery needs the m_82557_ value to the store centre at 16.0 or less, then 12 calls in
        // range.
        if (ant.m_20182_().m_82557_(at) > 16.0) return;
        ant.m_21573_().m_26573_();
        workTicks++;
        if (workTicks < 12) return;
        ItemStack held = ant.heldItem();
        if (!held.m_41619_()) {
            // The whole held stack drops as an item at the store position through Block.m_49840_;
            // the store block itself is not touched here.
            Block.m_49840_(level, dest, held.m_255036_(Math.max(1, held.m_41613_())));
        }
        // The hand is emptied and IQ granted on this path even when nothing was held.
        ant.setHeldItem(ItemStack.f_41583_);
        ant.grantIq(ColonyConstants.ANT_IQ_PER_DEED);
        level.m_5594_(null, dest, SoundEvents.f_12019_, SoundSource.NEUTRAL, 0.4F, 1.2F);
        cooldown = ColonyConstants.TOOL_COOLDOWN;
        duty = Duty.NONE;
    }

    /** Takes {@code picked} into the ant's grip; a sweet item picked up while holding a stick becomes honey-soaked debris. */
    private void gain(ServerLevel level, ItemStack picked) {
        // For example, an ant holding a stick that fetches or harvests a sweet item ends up
        // holding one HONEY_SOAKED_DEBRIS and no stick. Any other pick, or any pick with an empty
        // hand, is passed to setHeldItem unchanged.
        ItemStack held = ant.heldItem();
        ItemStack gained = picked;
        if (held.m_150930_(Items.f_42398_) && isSweet(picked)) {
            gained = new ItemStack(ModItems.HONEY_SOAKED_DEBRIS.get());
            level.m_8767_(ParticleTypes.f_123780_, ant.m_20185_(), ant.m_20186_() + ant.m_20206_() * 0.6,
                    ant.m_20189_(), 10, 0.3, 0.3, 0.3, 0.02);
            level.m_5594_(null, ant.m_20183_(), SoundEvents.f_11968_, SoundSource.NEUTRAL, 0.4F, 1.4F);
        }
        ant.setHeldItem(gained);
        ant.grantIq(ColonyConstants.ANT_IQ_PER_DEED);
        cooldown = ColonyConstants.TOOL_COOLDOWN;
        duty = Duty.NONE;
    }

    private static boolean isSweet(ItemStack stack) {
        return stack.m_150930_(Items.f_42784_) || stack.m_150930_(Items.f_42787_) || stack.m_150930_(Items.f_42501_);
    }

    @Nullable
    private ItemEntity nearestItem(ServerLevel level, boolean wantStick) {
        double radius = ColonyConstants.TOOL_SEARCH_RADIUS;
        ItemEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (ItemEntity item : level.m_45976_(ItemEntity.class,
                ant.m_20191_().m_82400_(radius))) {
            if (!item.m_6084_()) continue;
            ItemStack stack = item.m_32055_();
            // Because && binds before ||, sweet items are wanted whatever wantStick is, and sticks
            // only when wantStick is true.
            boolean wanted = wantStick && stack.m_150930_(Items.f_42398_) || isSweet(stack);
            if (!wanted) continue;
            // Candidates come from the ant's bounding box grown by TOOL_SEARCH_RADIUS and are
            // ranked by their m_20280_ value to the ant.
            double distance = item.m_20280_(ant);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = item;
            }
        }
        return best;
    }

    @Nullable
    private BlockPos nearestTwig(ServerLevel level) {
        // Searches 8 blocks horizontally and 4 vertically around the ant for a block in either
        // tag.
        return nearestBlock(level, 8, 4, state -> state.m_204336_(BlockTags.f_13035_)
                || state.m_204336_(BlockTags.f_13106_));
    }

    @Nullable
    private BlockPos nearestFullHive(ServerLevel level) {
        int ready = 5;
        // Searches 10 blocks horizontally and 5 vertically; the ready level of 5 matches the
        // literal rechecked in tickWork.
        return nearestBlock(level, 10, 5, state -> state.m_60734_() instanceof BeehiveBlock
                && state.m_61143_(BeehiveBlock.f_49564_) >= ready);
    }

    @Nullable
    private BlockPos nearestBlock(ServerLevel level, int radius, int vertical,
                                  Predicate<BlockState> test) {
        // Centred on the ant's own block rather than the nest; a radius of 8 with vertical 4
        // covers 17 by 9 by 17, or 2601 positions.
        BlockPos centre = ant.m_20183_();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(centre.m_7918_(-radius, -vertical, -radius),
                centre.m_7918_(radius, vertical, radius))) {
            if (!level.m_46749_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            // States passing m_60795_ are skipped before the predicate, and ties keep the first
            // position found.
            if (state.m_60795_() || !test.test(state)) continue;
            double distance = pos.m_123331_(centre);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.m_7949_();
            }
        }
        return best;
    }
}
