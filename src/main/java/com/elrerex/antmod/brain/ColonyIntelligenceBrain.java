/*
 * Holds the server-side state and decisions of one ant colony: its nest, food stores, refuse site,
 * protected corridor and chamber plan, its biomass and IQ, the creatures and corruption blocks it
 * has catalogued, the players it resents, and any active siege, threat or frass order. An owner
 * calls tick each server tick, and a settled colony then runs staggered schedules for census and
 * egg laying, defence and bridge orders, threat scans, quarry issuing, chunk-network
 * reconciliation, structure scans and daily IQ accrual. Shell cladding, shelter-tree growth and
 * fortification run alongside and resume from saved progress. Callers report losses, sightings,
 * kills, threats and placed frass through the public methods, and ask for targets, quarries,
 * stores and the next caste to hatch. Most changes to saved fields run the dirty hook, and save
 * and load round-trip the durable fields through one NBT compound.
 */
package com.elrerex.antmod.brain;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.block.AntEggBlock;
import com.elrerex.antmod.block.FoodStoreBlock;
import com.elrerex.antmod.chunk.ColonyChunkNetwork;
import com.elrerex.antmod.combat.CombatTargets;
import com.elrerex.antmod.entity.AbstractBroodEntity;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import com.elrerex.antmod.entity.AntCrusherEntity;
import com.elrerex.antmod.entity.AntDestroyerEntity;
import com.elrerex.antmod.entity.AntHealerEntity;
import com.elrerex.antmod.entity.AntLarvaEntity;
import com.elrerex.antmod.entity.AntSpitterEntity;
import com.elrerex.antmod.entity.AntTankEntity;
import com.elrerex.antmod.entity.AntTurretEntity;
import com.elrerex.antmod.entity.AntWardenEntity;
import com.elrerex.antmod.entity.BomberEntity;
import com.elrerex.antmod.entity.BrewerEntity;
import com.elrerex.antmod.entity.FrassPlastererEntity;
import com.elrerex.antmod.entity.GardenerEntity;
import com.elrerex.antmod.entity.NurseEntity;
import com.elrerex.antmod.entity.QueenEntity;
import com.elrerex.antmod.entity.ScoutEntity;
import com.elrerex.antmod.entity.SoldierEntity;
import com.elrerex.antmod.entity.SpongeBearerEntity;
import com.elrerex.antmod.entity.SuicideBomberEntity;
import com.elrerex.antmod.entity.TrainerEntity;
import com.elrerex.antmod.entity.WingedGuardEntity;
import com.elrerex.antmod.entity.WorkerEntity;
import com.elrerex.antmod.registry.ModBlocks;
import com.elrerex.antmod.registry.ModEntities;
import com.elrerex.antmod.world.NestEntrance;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Mutable and unsynchronised. Several public methods return early when handed a client level, and
 * tick does nothing until settleAt has marked the colony settled.
 */
public final class ColonyIntelligenceBrain {
    /**
     * Ticks between census passes. The same beat in tick also runs incubation, growth, hostility
     * and casualty pruning, and the defence and bridge checks.
     */
    private static final int CENSUS_INTERVAL = 100;
    private final UUID colonyId;
    private final ResourceKey<Level> dimension;
    private boolean settled;
    private @Nullable BlockPos nestPos;
    private @Nullable BlockPos foodStorePos;
    /**
     * Packed block positions of every store placed by installFoodStore, in placement order.
     * foodStorePos is the first one placed and stays the primary store; load copies the primary
     * into this set when a save holds only the primary.
     */
    private final Set<Long> foodStorePositions = new LinkedHashSet<>();
    /**
     * Packed positions of the tunnel cells around the queen's descent path, rebuilt by
     * recordDescent. Tree placement, spawn and store searches avoid these cells, and stairs on or
     * under them count as colony structure.
     */
    private final Set<Long> protectedCorridor = new HashSet<>();
    /**
     * Surface dump site chosen by findRefuseSite. It stays null while no attempt finds a valid
     * spot, and the search repeats every quarry cycle until one does.
     */
    private @Nullable BlockPos refusePos;
    /** Last known queen position. */
    private double lastQueenX;
    private double lastQueenY;
    private double lastQueenZ;
    /**
     * Game tick of the latest settleAt call, so a brood succession restarts it.
     */
    private long colonyBornTick;
    /**
     * In-memory reference set by callers or by a brood succession and cleared on queen death. It
     * is not saved, so nurseTarget sees no queen until a caller sets it again after load.
     */
    private @Nullable QueenEntity liveQueen;
    /**
     * Catalogued species keyed by entity type id. A key is added on the first classification or
     * the first harvest of that type, and insertion order is kept for saving.
     */
    private final Map<ResourceLocation, IntelligenceSnapshot> entityIntel = new LinkedHashMap<>();
    /**
     * Corruption-block observations keyed by block id, filled by scanStructures.
     */
    private final Map<ResourceLocation, IntelligenceSnapshot> structureIntel = new LinkedHashMap<>();
    // Individuals of species not yet in the intel table, mapped to the tick their sighting expires.
    private final Map<UUID, Long> uncatalogued = new HashMap<>();
    /**
     * Player UUID to the tick at which that player's hostility lapses. Entries at or before the
     * current tick are ignored by the lookups and pruned on the census beat.
     */
    private final Map<UUID, Long> hostility = new HashMap<>();
    /**
     * Player standing kept within 0..200. An entry exists only after addReputation with a non-zero
     * delta or resetReputation.
     */
    private final Map<UUID, Integer> reputation = new HashMap<>();
    /**
     * Due ticks for replacement eggs, appended by registerLoss. processIncubation reads the queue
     * front to back and stops at the first entry that is not yet due.
     */
    private final ArrayDeque<Long> replacementQueue = new ArrayDeque<>();
    /**
     * Both open and finished orders live here until graduateQuarries retires the finished ones
     * each quarry cycle; the corridor and stair-tread checks read every entry, finished or not.
     */
    private final List<QuarryOrder> quarries = new ArrayList<>();

    /**
     * Spendable food: harvests, addBiomass and the daily bonus raise it, while eggs, soldiers,
     * tanks, the special castes and the emergency muster spend it.
     */
    private int biomass;
    /**
     * Starts at 1 and cannot fall below 1 through setIq or load; the IQ_ thresholds in
     * ColonyConstants are all compared against this value.
     */
    private int iq = 1;
    // Absolute tick of the next daily intelligence accrual.
    private long nextIqTick;
    /**
     * Set once maybeFortify has walked its whole work region. It also makes a shelter tree that
     * grows later get hardened straight away.
     */
    private boolean fortified;
    // one-shot cladding of the colony shell (independent of the >=75k fortification).
    private boolean shellClad;
    // Resumable reinforcement progress, measured in flat offsets into the fixed work region
    // (the nest box, then the shelter band).
    private int fortifyProgress;
    private int shellCladProgress;
    // Trees recorded with an older version get their entrance cleared again and are
    // restamped with this version.
    private static final int SHELTER_TREE_VERSION = 3;
    /**
     * Set once buildShelterTree placed enough blocks. From then on the tree's logs and leaves
     * count as colony structure and no new tree is built.
     */
    private boolean shelterTreeGrown;
    private int shelterTreeVersion;
    private int shelterTreeHeight; // trunk height above the surface.
    // The horizontal direction the nest mouth and shelter tree open toward. Persisted.
    private @Nullable Direction mouthHeading;
    // Y of the surface entry mouth; Integer.MIN_VALUE until known.
    private int shelterMouthY = Integer.MIN_VALUE;
    /**
     * Lifetime loss and harvest tallies; they only grow and are saved.
     */
    private int totalWorkerLosses;
    private int totalSoldierLosses;
    private int totalHarvests;
    /**
     * Caste tallies written by each census pass and read by the brood limits, caste targets and
     * strength score. They are not saved, so they read zero after load until the first census.
     */
    private int workersSeen;
    private int soldiersSeen;
    private int foragersSeen;
    private int spongeSeen;
    private int plasterSeen;
    private int nurseSeen;
    private int scoutsSeen;
    private int eggsSeen;
    private int larvaeSeen;
    private int gardenersSeen;
    private int brewersSeen;
    private int tanksSeen;
    private int turretsSeen;
    private int spittersSeen;
    private int crushersSeen;
    private int healersSeen;
    private int wardensSeen;
    private int trainersSeen;
    private int wingedGuardsSeen;
    private int suicideBombersSeen;
    private int bombersSeen;
    private int destroyersSeen;
    private int anthoniesSeen;
    /**
     * Saved; gates the next emergency muster by MUSTER_COOLDOWN_TICKS.
     */
    private long lastMusterTick;
    // Stored potion charges, bounded to 16.
    private int potionCharges;
    // Last tick succession was evaluated.
    private long lastSuccessionTick;
    // Ticks at which recent worker casualties occurred. Used to scale the soldier
    // target. Pruned to a rolling window in pruneCasualties().
    private final ArrayDeque<Long> workerDeathTicks = new ArrayDeque<>();
    /**
     * Handed to the next quarry order and then incremented. It is saved, so ids do not repeat
     * after load, and the blueprint links chambers to orders through these ids.
     */
    private int nextQuarryId;
    // the chamber plan, generated on first nest work.
    private @Nullable NestBlueprint nestBlueprint;
    // Absolute tick until which the brood hatches faster.
    private long broodMoisture;
    // Chunks of dug forage/larder rooms. Owned through the network below.
    private final Set<Long> storageChunks = new LinkedHashSet<>();
    /**
     * At most one defensive structure at a time, issued by maybeIssueDefense. It is dropped when
     * complete, when a placement report finishes it, or on queen death.
     */
    private @Nullable FrassOrder frassOrder;
    private long nextFrassOrder;
    /**
     * Water-crossing order handled like frassOrder but issued by maybeIssueBridge.
     */
    private @Nullable FrassOrder bridgeOrder;
    private long nextBridgeOrder;
    /**
     * Written by scanForThreat and noteThreat; the position counts as current for THREAT_MEMORY
     * ticks after lastThreatTick. None of the three is saved.
     */
    private @Nullable BlockPos lastThreatPos;
    private @Nullable UUID lastThreatEntity;
    private long lastThreatTick;
    /**
     * Holds the chunks requested by activeColonyChunks; reconciled on its own interval in tick and
     * released in full by releaseChunkNetwork.
     */
    private final ColonyChunkNetwork chunkNetwork;
    /**
     * A siege targets either an entity, raised by classifyEncounter, or a block, raised by
     * scanStructures. Each raise only happens while neither is set, and siegeRaisedTick dates it
     * for the timeout in tick.
     */
    private @Nullable UUID siegeEntity;
    private @Nullable BlockPos siegeBlock;
    private long siegeRaisedTick;
    /**
     * Schedule ticks for the staggered jobs in tick. settleAt seeds growth, census, quarry,
     * structure and network; only nextGrowthTick and nextBridgeOrder are saved, so the others
     * start at zero after load.
     */
    private long nextGrowthTick;
    private long nextCensusTick;
    private long nextAlarmScanTick;
    private long nextQuarryTick;
    private long nextStructureScanTick;
    private long nextNetworkTick;
    // Run whenever a field worth persisting changes.
    private Runnable dirtyHook = () -> {};

    /**
     * Starts unsettled with empty records; the chunk network is keyed by the same colony id.
     */
    public ColonyIntelligenceBrain(UUID colonyId, ResourceKey<Level> dimension) {
        this.colonyId = colonyId;
        this.dimension = dimension;
        this.chunkNetwork = new ColonyChunkNetwork(colonyId);
    }

    /**
     * Replaces any earlier hook; touch runs only the latest one.
     */
    public void attachDirtyHook(Runnable hook) {
        this.dirtyHook = hook;
    }

    private void touch() {
        this.dirtyHook.run();
    }

    public UUID colonyId() {
        return colonyId;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean settled() {
        return settled;
    }

    public @Nullable BlockPos nestPos() {
        return nestPos;
    }

    public @Nullable BlockPos foodStorePos() {
        return foodStorePos;
    }

    public int foodStoreCount() {
        // Counts the primary store as one when the set is empty but foodStorePos is set; otherwise
        // the set size, which already includes the primary when installFoodStore placed it.
        return foodStorePositions.isEmpty() && foodStorePos != null ? 1 : foodStorePositions.size();
    }

    /** The closest known food store, optionally limited to ones currently holding food. */
    public @Nullable BlockPos nearestFoodStore(ServerLevel level, Vec3 from, boolean wantStocked) {
        // Compares squared distances to block centres. With wantStocked, stores without food are
        // skipped, so the result can be null even though stores exist.
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (long value : foodStorePositions) {
            BlockPos p = BlockPos.m_122022_(value);
            if (wantStocked && !FoodStoreBlock.hasFood(level, p)) continue;
            double d = Vec3.m_82512_(p).m_82557_(from);
            if (d < bestD) { bestD = d; best = p; }
        }
        // Fall back to the primary store when no other store was found.
        if (best == null && !wantStocked && foodStorePos != null) return foodStorePos;
        // With no store set recorded, the primary store still counts when it holds food.
        if (best == null && wantStocked && foodStorePositions.isEmpty() && foodStorePos != null
                && FoodStoreBlock.hasFood(level, foodStorePos)) return foodStorePos;
        return best;
    }

    /** True when {@code pos} is within 4 blocks of any known food-store pile. */
    public boolean isWithinFoodStorePile(Vec3 pos) {
        final double pileR2 = 16.0; // squared distance: within 4 blocks of a pile centre
        for (long value : foodStorePositions) {
            if (pos.m_82557_(Vec3.m_82512_(BlockPos.m_122022_(value))) <= pileR2) return true;
        }
        return foodStorePos != null && pos.m_82557_(Vec3.m_82512_(foodStorePos)) <= pileR2;
    }

    public @Nullable BlockPos refusePos() {
        return refusePos;
    }

    /** The midden chamber's centre once it has been dug, otherwise null. */
    public @Nullable BlockPos middenPos() {
        // Returns null before the blueprint exists, while the midden is not yet dug, and when the
        // blueprint has no midden chamber. restPos follows the same rule for the rest chamber.
        if (nestBlueprint != null && nestBlueprint.chamberDug(QuarryOrder.Kind.MIDDEN)) {
            NestBlueprint.PlannedChamber midden = nestBlueprint.chamberOf(QuarryOrder.Kind.MIDDEN);
            return midden == null ? null : midden.center();
        }
        return null;
    }

    /** The rest chamber's centre once it has been dug, otherwise null. */
    public @Nullable BlockPos restPos() {
        if (nestBlueprint != null && nestBlueprint.chamberDug(QuarryOrder.Kind.REST)) {
            NestBlueprint.PlannedChamber rest = nestBlueprint.chamberOf(QuarryOrder.Kind.REST);
            return rest == null ? null : rest.center();
        }
        return null;
    }

    public long colonyBornTick() {
        return colonyBornTick;
    }

    public double lastQueenX() {
        return lastQueenX;
    }

    public double lastQueenY() {
        return lastQueenY;
    }

    public double lastQueenZ() {
        return lastQueenZ;
    }

    public void setLiveQueen(@Nullable QueenEntity queen) {
        this.liveQueen = queen;
    }

    public @Nullable QueenEntity liveQueen() {
        return liveQueen;
    }

    public void updateQueenPos(double x, double y, double z) {
        this.lastQueenX = x;
        this.lastQueenY = y;
        this.lastQueenZ = z;
    }

    /**
     * Horizontal test against the last queen position: a point at dx 3, dz 4 is 5 away, so it is
     * claimed when radius is at least 5. An unsettled colony claims nothing.
     */
    public boolean claims(double x, double z, double radius) {
        if (!settled) return false;
        double dx = lastQueenX - x;
        double dz = lastQueenZ - z;
        return dx * dx + dz * dz <= radius * radius;
    }

    /**
     * Stores an immutable copy of the nest, places the queen position at the centre of the block
     * above it, and raises biomass to INITIAL_BIOMASS without lowering a larger store. The first
     * census and network work come 20 ticks later, quarry work 200 and the structure scan 400.
     */
    public void settleAt(BlockPos nest, long gameTime) {
        this.settled = true;
        this.nestPos = nest.m_7949_();
        this.lastQueenX = nest.m_123341_() + 0.5;
        this.lastQueenY = nest.m_123342_() + 1.0;
        this.lastQueenZ = nest.m_123343_() + 0.5;
        this.colonyBornTick = gameTime;
        this.biomass = Math.max(this.biomass, ColonyConstants.INITIAL_BIOMASS);
        this.nextGrowthTick = gameTime + ColonyConstants.GROWTH_INCUBATION_INTERVAL;
        this.nextCensusTick = gameTime + 20L;
        this.nextQuarryTick = gameTime + 200L;
        this.nextStructureScanTick = gameTime + 400L;
        this.nextNetworkTick = gameTime + 20L;
        touch();
    }

    /** Records the queen's descent path as a protected corridor and derives the mouth heading from it. */
    public void recordDescent(@Nullable List<BlockPos> path) {
        // A null or empty path leaves the existing corridor and heading unchanged. Otherwise the
        // corridor is rebuilt from scratch from each index's tunnel section; inFoundingChamber
        // excludes nothing unless nestPos is already set.
        if (path == null || path.isEmpty()) return;
        protectedCorridor.clear();
        for (int i = 0; i < path.size(); i++) {
            for (BlockPos tunnel : NestEntrance.tunnelSection(path, i)) {
                // Cells inside the founding chamber are not part of the corridor.
                if (inFoundingChamber(tunnel)) continue;
                protectedCorridor.add(tunnel.m_121878_());
            }
        }
        // The heading is recomputed from the new path, replacing any earlier one.
        mouthHeading = headingOf(path);
        touch();
    }

    /** The horizontal direction of the first horizontal step of a burrow path. */
    private static Direction headingOf(List<BlockPos> path) {
        // Example: steps (0,5,0) to (0,4,0) to (1,4,0) skip the downward step and match dx 1, dz 0
        // to EAST. A diagonal step matches no horizontal direction and is passed over, and a path
        // with no single-axis horizontal step yields NORTH.
        for (int i = 1; i < path.size(); i++) {
            BlockPos a = path.get(i - 1);
            BlockPos b = path.get(i);
            int dx = b.m_123341_() - a.m_123341_();
            int dz = b.m_123343_() - a.m_123343_();
            if (dx == 0 && dz == 0) continue; // a pure vertical step tells us nothing about facing
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (d.m_122429_() == dx && d.m_122431_() == dz) return d;
            }
        }
        return Direction.NORTH;
    }

    public boolean isProtectedCorridor(BlockPos pos) {
        // Each quarry order's connector corridor is also protected, whether or not the order is
        // finished, until graduateQuarries removes the order.
        if (protectedCorridor.contains(pos.m_121878_())) return true;
        for (QuarryOrder order : quarries) {
            if (order.isInConnectorCorridor(pos)) return true;
        }
        return false;
    }

    /** Stairs on a protected corridor or tread, or within 64 blocks of the nest, are colony structure. */
    public boolean isProtectedStairBlock(ServerLevel level, BlockPos pos) {
        // The stair-floor test runs first and needs no loaded chunk. For a loaded cell, a corridor
        // cell counts only if it holds a stair, and any other stair counts within 64 blocks of the
        // nest (squared distance 4096).
        if (isProtectedStairFloor(pos)) return true;
        if (!level.m_46749_(pos)) return false;
        if (isProtectedCorridor(pos)) return level.m_8055_(pos).m_60734_() instanceof StairBlock;
        return level.m_8055_(pos).m_60734_() instanceof StairBlock
                && nestPos != null && pos.m_123331_(nestPos) <= 64.0 * 64.0;
    }

    /** True for the block under a protected corridor cell or a quarry's stair tread. */
    private boolean isProtectedStairFloor(BlockPos pos) {
        // A position is a protected floor when the cell one or two above it is a corridor cell, so
        // both the block under a corridor cell and the one beneath that are kept.
        if (protectedCorridor.contains(pos.m_7494_().m_121878_())
                || protectedCorridor.contains(pos.m_6630_(2).m_121878_())) return true;
        for (QuarryOrder order : quarries) if (order.isStairTread(pos)) return true;
        return false;
    }

    /** Colony-owned structure: protected stairs, colony blocks, the nest sanctum and the shelter tree. */
    public boolean isColonyStructureBlock(ServerLevel level, BlockPos pos) {
        // Protected stairs are checked first, unloaded positions are rejected before the state is
        // read, then the colony's own block types, the sanctum box and corridor, and finally
        // shelter-tree material. Any loaded block inside the sanctum box counts, whatever it is.
        if (isProtectedStairBlock(level, pos)) return true;
        if (!level.m_46749_(pos)) return false;
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(ModBlocks.STARTER_NEST.get()) || state.m_60713_(ModBlocks.FRASS_WALL.get())
                || state.m_60713_(ModBlocks.FOOD_STORE.get()) || state.m_60713_(ModBlocks.REFUSE_PILE.get())
                || state.m_60713_(ModBlocks.ANT_EGG_BLOCK.get())
                || state.m_60713_(ModBlocks.FORTIFIED_ANT_BLOCK.get())) return true;
        if (isInsideColonySanctum(pos)) return true;
        return isShelterTreeMaterial(level, pos, state);
    }

    /**
     * Only unfinished orders count; a cell inside a finished order that has not yet been retired
     * is not open.
     */
    public boolean isOpenTunnelCell(BlockPos pos) {
        for (QuarryOrder order : quarries) {
            if (!order.isDone() && order.isInsideVolume(pos)) return true;
        }
        return false;
    }

    /** A 49 x 29 x 49 box around the nest, plus the protected corridor and the cells beside it. */
    private boolean isInsideColonySanctum(BlockPos pos) {
        // Example: a block 24 east and 14 below the nest is inside; one 25 east is outside unless
        // it is a corridor cell or shares a face with one.
        if (nestPos == null) return false;
        int dx = pos.m_123341_() - nestPos.m_123341_();
        int dz = pos.m_123343_() - nestPos.m_123343_();
        int dy = pos.m_123342_() - nestPos.m_123342_();
        if (Math.abs(dx) <= 24 && Math.abs(dz) <= 24 && dy >= -14 && dy <= 14) return true;
        return isProtectedCorridor(pos) || isBesideProtectedCorridor(pos);
    }

    private boolean isBesideProtectedCorridor(BlockPos pos) {
        // Tests all six face neighbours, the vertical ones included.
        if (protectedCorridor.isEmpty()) return false;
        for (Direction direction : Direction.values()) {
            if (protectedCorridor.contains(pos.m_121945_(direction).m_121878_())) return true;
        }
        return false;
    }

    /** Logs and leaves within the grown shelter tree's bounds around the entrance. */
    private boolean isShelterTreeMaterial(ServerLevel level, BlockPos pos, BlockState state) {
        // Qualifies only within 12 blocks of the mouth on each horizontal axis, from 8 below up to
        // the larger of 12 and trunk height plus 6; a 25-high trunk gives a top of 31.
        if (!shelterTreeGrown || !(state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13035_))) return false;
        BlockPos base = entranceSurface();
        int dx = Math.abs(pos.m_123341_() - base.m_123341_());
        int dz = Math.abs(pos.m_123343_() - base.m_123343_());
        int dy = pos.m_123342_() - base.m_123342_();
        return dx <= 12 && dz <= 12 && dy >= -8 && dy <= Math.max(12, shelterTreeHeight + 6);
    }

    private boolean inFoundingChamber(BlockPos pos) {
        // A cylinder of radius 17 around the nest column, measured from the block above the nest,
        // from 1 below that block to 15 above it. Example: dx 10, dz 13 gives 269 ≤ 289 and is
        // inside; dx 12, dz 13 gives 313 and is outside.
        if (nestPos == null) return false;
        int dx = pos.m_123341_() - nestPos.m_123341_();
        int dz = pos.m_123343_() - nestPos.m_123343_();
        int dy = pos.m_123342_() - (nestPos.m_123342_() + 1);
        int radius = 17;
        return dx * dx + dz * dz <= radius * radius && dy >= -1 && dy <= radius - 2;
    }

    /**
     * Moves the nest without touching settlement, schedules or the corridor.
     */
    public void adoptNest(BlockPos nest) {
        this.nestPos = nest.m_7949_();
        touch();
    }

    /**
     * Clearing settled stops all tick work. IQ, biomass, intel, quarries, the corridor and the
     * nest position stay for a successor.
     */
    public void onQueenDeath() {
        this.settled = false;
        this.liveQueen = null;
        this.siegeEntity = null;
        this.siegeBlock = null;
        this.frassOrder = null;
        this.bridgeOrder = null;
        touch();
    }

    public void tick(ServerLevel level) {
        // Only server levels of a settled colony do work.
        if (level.m_5776_() || !settled) return;
        // Shell cladding runs every tick, outside any schedule, until its whole box has been
        // walked.
        if (!shellClad) cladColonyShell(level);
        long now = level.m_46467_();
        // The census runs first in this batch because broodRoom and the growth loop read the
        // tallies it writes.
        if (now >= nextCensusTick) {
            nextCensusTick = now + CENSUS_INTERVAL;
            census(level);
            processIncubation(level, now);
            maybeGrowth(level, now);
            pruneHostility(now);
            pruneCasualties(now);
            maybeIssueDefense(level, now);
            maybeIssueBridge(level, now);
        }
        if (now >= nextAlarmScanTick) {
            nextAlarmScanTick = now + ColonyConstants.ALARM_SCAN_INTERVAL;
            scanForThreat(level, now);
        }
        // Finished orders are retired before new ones are issued, so slots and blueprint marks
        // freed by finished orders are seen by the issuing steps on the same pass.
        if (now >= nextQuarryTick) {
            nextQuarryTick = now + 100L;
            graduateQuarries(level);
            ensureNestFurnishings(level);
            maybeIssueNestWork(level);
            maybeIssueQuarry(level);
        }
        if (now >= nextNetworkTick) {
            nextNetworkTick = now + ColonyConstants.NETWORK_RECONCILE_INTERVAL;
            chunkNetwork.reconcile(level, activeColonyChunks());
        }
        // Scans pause while a siege block is set. A siege entity does not pause them;
        // scanStructures then records an observation without retargeting the siege.
        if (now >= nextStructureScanTick && siegeBlock == null) {
            nextStructureScanTick = now + ColonyConstants.STRUCTURE_SCAN_INTERVAL;
            scanStructures(level, now);
        }
        // A siege order lapses 2400 ticks after it was raised.
        if (siegeActive() && now - siegeRaisedTick > ColonyConstants.SIEGE_TIMEOUT) clearSiege();
        // Once per in-game day: intelligence accrual and any daily biomass bonus.
        if (now >= nextIqTick) {
            nextIqTick = now + ColonyConstants.IQ_DAY_TICKS;
            accrueDailyIntelligence();
            // The bonus goes straight into biomass after the IQ accrual, so it only feeds the next
            // day's accrual.
            int sustain = biomassPerDayBonus();
            if (sustain > 0) { biomass += sustain; touch(); }
        }
        // Both run every tick and return at once when there is nothing left to do.
        maybeGrowShelterTree(level);
        maybeFortify(level);
    }

    /** Grows a spruce shelter tree over the nest mouth once the surface column is loaded. */
    private void maybeGrowShelterTree(ServerLevel level) {
        if (!settled || nestPos == null) return;
        // A tree stamped with an older version is not rebuilt. The mouth height is filled in only
        // when still unknown and the colony is not fortified, the heading is rederived, and trunk
        // and leaf blocks are cleared from the entrance and corridor again.
        if (shelterTreeGrown) {
            if (shelterTreeVersion < SHELTER_TREE_VERSION) {
                BlockPos preSurface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, nestPos);
                if (!fortified && level.m_46749_(preSurface) && shelterMouthY == Integer.MIN_VALUE) {
                    shelterMouthY = preSurface.m_123342_();
                }
                mouthHeading = deriveMouthHeading();
                clearShelterEntrance(level, entranceSurface());
                shelterTreeVersion = SHELTER_TREE_VERSION;
                touch();
            }
            return;
        }
        BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, nestPos);
        // The heightmap position can lie in an unloaded chunk; the attempt then repeats next tick.
        if (!level.m_46749_(surface)) return;
        shelterMouthY = surface.m_123342_();
        if (mouthHeading == null) mouthHeading = deriveMouthHeading();
        int height = buildShelterTree(level, surface);
        // Too few blocks placed: try again later.
        if (height <= 0) return;
        shelterTreeGrown = true;
        shelterTreeVersion = SHELTER_TREE_VERSION;
        shelterTreeHeight = height;
        shelterMouthY = surface.m_123342_();
        // Removes any trunk or leaf block that ended up in the mouth box, on the corridor or just
        // above it near the mouth.
        clearShelterEntrance(level, surface);
        // A colony that fortified before its tree grew hardens the new tree now.
        if (fortified) {
            reinforceShelterTree(level, nestPos);
            clearShelterEntrance(level, surface);
        }
        touch();
    }

    /**
     * Places a two-sided spruce trunk, a leaf crown and root spokes around the entrance.
     * Returns the trunk height, or 0 when fewer than 32 blocks could be placed.
     */
    private int buildShelterTree(ServerLevel level, BlockPos surface) {
        // Trunk height is 22 to 28, since nextInt(7) adds 0..6. side is the clockwise turn of the
        // heading, so the trunk column pairs stand to the left and right of the mouth as seen
        // along the heading.
        BlockState trunk = Blocks.f_50004_.m_49966_();
        BlockState foliage = Blocks.f_50055_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        int groundY = surface.m_123342_() - 1;
        int height = 22 + level.f_46441_.m_188503_(7);

        Direction heading = mouthHeading == null ? Direction.NORTH : mouthHeading;
        Direction side = heading.m_122427_();
        int placed = 0;
        // Two trunk columns per side, leaning inward every five blocks.
        for (int y = 0; y < height; y++) {
            // inset rises every five layers up to 2, so spread is 3 for layers 0-4, 2 for layers
            // 5-9 and 1 from layer 10 up. The second column of each lane's pair sits one block
            // along the heading for lane +1 and against it for lane -1.
            int inset = Math.min(2, y / 5);
            int spread = 3 - inset;
            for (int lane = -1; lane <= 1; lane += 2) {
                BlockPos left = surface.m_7918_(side.m_122429_() * lane * spread, 1 + y,
                        side.m_122431_() * lane * spread);
                if (placeShelterBlock(level, left, trunk, surface) > 0) {
                    placed++;
                    // Only bottom-layer trunk cells are seated downward, filling up to five open
                    // cells under the tree on uneven ground.
                    if (y == 0) placed += seatShelterBase(level, left, trunk, surface);
                }
                BlockPos right = left.m_5484_(heading, lane);
                if (placeShelterBlock(level, right, trunk, surface) > 0) {
                    placed++;
                    if (y == 0) placed += seatShelterBase(level, right, trunk, surface);
                }
            }
        }
        // The crown centre is one block below the top trunk cell: trunk cells end at surface +
        // height, and groundY + height is surface - 1 + height.
        BlockPos eave = new BlockPos(surface.m_123341_(), groundY + height, surface.m_123343_());
        for (int x = -4; x <= 4; x++) {
            for (int y = -3; y <= 2; y++) {
                for (int z = -4; z <= 4; z++) {
                    // A vertically squashed ellipsoid, x² + 1.5y² + z² ≤ 18. Example: (3, 1, 2)
                    // gives 9 + 1.5 + 4 = 14.5 and is kept; (4, 0, 2) gives 20 and is skipped.
                    double curve = x * x + y * y * 1.5 + z * z;
                    if (curve > 18.0D) continue;
                    BlockPos pos = eave.m_7918_(x, y, z);
                    if (!loadShelterCell(level, pos)) continue;
                    BlockState existing = level.m_8055_(pos);
                    // Existing tagged logs and fortified blocks are left in place so the crown
                    // does not overwrite trunk or hardened cells.
                    if (existing.m_204336_(BlockTags.f_13106_) || existing.m_60713_(ModBlocks.FORTIFIED_ANT_BLOCK.get())) continue;
                    placed += placeShelterBlock(level, pos, foliage, surface);
                }
            }
        }
        // Root spokes reaching outward at ground level on both sides.
        for (int lane = -1; lane <= 1; lane += 2) {
            for (int reach = 1; reach <= 3; reach++) {
                // Rails sit 4, 5 and 6 blocks to each side at surface + 1. From each rail, spokes
                // run reach blocks forward and back along the heading with a crest block on top,
                // and rails and spokes are seated downward like the trunk base.
                int offset = lane * (3 + reach);
                BlockPos rail = surface.m_7918_(side.m_122429_() * offset, 1, side.m_122431_() * offset);
                if (placeShelterBlock(level, rail, trunk, surface) > 0) {
                    placed++;
                    placed += seatShelterBase(level, rail, trunk, surface);
                }
                for (int outward = -1; outward <= 1; outward += 2) {
                    BlockPos spoke = rail.m_5484_(heading, outward * reach);
                    if (placeShelterBlock(level, spoke, trunk, surface) > 0) {
                        placed++;
                        placed += seatShelterBase(level, spoke, trunk, surface);
                    }
                    BlockPos crest = spoke.m_7494_();
                    if (placeShelterBlock(level, crest, trunk, surface) > 0) placed++;
                }
            }
        }
        // Counts include cells that already held the same block, so a retry over an earlier
        // partial tree can reach the 32-block threshold.
        return placed >= 32 ? height : 0;
    }

    private int placeShelterBlock(ServerLevel level, BlockPos pos, BlockState replacement, BlockPos surface) {
        // The stair test is repeated after loading because it can only read the block state once
        // the chunk is loaded.
        if (isShelterEntranceClearance(pos, surface) || isProtectedStairBlock(level, pos)) return 0;
        if (!loadShelterCell(level, pos) || isProtectedStairBlock(level, pos)) return 0;
        BlockState existing = level.m_8055_(pos);
        // Block states are shared instances, so identity comparison finds an already-matching
        // cell, which counts as placed without a write.
        if (existing == replacement) return 1;
        if (!canReplaceForShelter(existing)) return 0;
        // Flag 3 updates neighbours and sends the change to clients.
        level.m_7731_(pos, replacement, 3);
        return 1;
    }

    /** Extends a trunk base down through up to five open cells below it. */
    private int seatShelterBase(ServerLevel level, BlockPos trunkBase, BlockState trunk, BlockPos surface) {
        // Walks down from the cell under the trunk base and stops at the first cell it may not
        // fill: one in the clearance, a protected stair, an unloaded cell, fluid, or a state the
        // remaining checks reject.
        int placed = 0;
        BlockPos cursor = trunkBase.m_7495_();
        for (int depth = 0; depth < 5; depth++, cursor = cursor.m_7495_()) {
            if (isShelterEntranceClearance(cursor, surface) || isProtectedStairBlock(level, cursor)) break;
            if (!loadShelterCell(level, cursor) || isProtectedStairBlock(level, cursor)) break;
            BlockState existing = level.m_8055_(cursor);
            if (!existing.m_60819_().m_76178_() || existing.m_60804_(level, cursor)
                    || !canReplaceForShelter(existing)) break;
            level.m_7731_(cursor, trunk, 3);
            placed++;
        }
        return placed;
    }

    /** Cells the tree must keep clear: a 5 x 7 x 5 box at the mouth, the protected corridor, the
     * cell above it, and cells up to three above it near the mouth's height. */
    private boolean isShelterEntranceClearance(BlockPos pos, BlockPos surface) {
        // vertical is measured from the mouth cell. The first test is the 5 x 7 x 5 box: x and z
        // within 2, y from 2 below to 4 above. Then any corridor cell and the cell right under one
        // are kept. From 6 below to 2 above mouth height, any cell one to three blocks above a
        // corridor cell is also kept.
        int vertical = pos.m_123342_() - surface.m_123342_();
        if (Math.abs(pos.m_123341_() - surface.m_123341_()) <= 2 && Math.abs(pos.m_123343_() - surface.m_123343_()) <= 2
                && vertical >= -2 && vertical <= 4) return true;
        if (isProtectedCorridor(pos) || isProtectedCorridor(pos.m_7494_())) return true;
        if (vertical >= -6 && vertical <= 2) {
            for (int depth = 1; depth <= 3; depth++) {
                if (isProtectedCorridor(pos.m_6625_(depth))) return true;
            }
        }
        return false;
    }

    private Direction deriveMouthHeading() {
        // A heading already set wins. Otherwise the layer one below the corridor's highest cell is
        // examined: first the four cells beside the nest column at that height, then the layer's
        // farthest cell, whose direction counts only when dx or dz is zero. Every other case gives
        // NORTH.
        if (mouthHeading != null) return mouthHeading;
        if (nestPos == null || protectedCorridor.isEmpty()) return Direction.NORTH;
        int topY = Integer.MIN_VALUE;
        for (long value : protectedCorridor) topY = Math.max(topY, BlockPos.m_122022_(value).m_123342_());
        int floorY = topY - 1;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = new BlockPos(nestPos.m_123341_() + direction.m_122429_(), floorY,
                    nestPos.m_123343_() + direction.m_122431_());
            if (protectedCorridor.contains(neighbor.m_121878_())) return direction;
        }
        BlockPos farthest = null;
        int farDistance = -1;
        for (long value : protectedCorridor) {
            BlockPos pos = BlockPos.m_122022_(value);
            if (pos.m_123342_() != floorY) continue;
            int dx = pos.m_123341_() - nestPos.m_123341_();
            int dz = pos.m_123343_() - nestPos.m_123343_();
            int distance = dx * dx + dz * dz;
            if (distance > farDistance) {
                farDistance = distance;
                farthest = pos;
            }
        }
        if (farthest != null) {
            int dx = farthest.m_123341_() - nestPos.m_123341_();
            int dz = farthest.m_123343_() - nestPos.m_123343_();
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                if (direction.m_122429_() == Integer.signum(dx) && direction.m_122431_() == Integer.signum(dz)) {
                    return direction;
                }
            }
        }
        return Direction.NORTH;
    }

    /** The mouth cell at shelterMouthY, or 28 blocks above the nest while that is unknown. */
    private BlockPos entranceSurface() {
        // Without a nest it returns the origin position.
        if (nestPos == null) return BlockPos.f_121853_;
        int y = shelterMouthY != Integer.MIN_VALUE ? shelterMouthY : nestPos.m_123342_() + ColonyConstants.NEST_DEPTH;
        return new BlockPos(nestPos.m_123341_(), y, nestPos.m_123343_());
    }

    private void clearShelterEntrance(ServerLevel level, BlockPos surface) {
        // Clears the same mouth box that placement avoids, then every corridor cell, plus the cell
        // above each corridor cell within 8 blocks of the mouth's height.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = -2; y <= 4; y++) clearShelterBlock(level, surface.m_7918_(x, y, z));
            }
        }
        for (long value : protectedCorridor) {
            BlockPos cell = BlockPos.m_122022_(value);
            clearShelterBlock(level, cell);
            // Near the mouth's height, also clear the cell above the corridor.
            if (Math.abs(cell.m_123342_() - surface.m_123342_()) <= 8) clearShelterBlock(level, cell.m_7494_());
        }
    }

    /** Removes a spruce log or leaf block, unless it is a protected stair. */
    private void clearShelterBlock(ServerLevel level, BlockPos pos) {
        // Only the two trunk and foliage blocks the tree itself places are removed; anything else
        // in those cells stays.
        if (!level.m_46749_(pos) || isProtectedStairBlock(level, pos)) return;
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(Blocks.f_50004_) || state.m_60713_(Blocks.f_50055_)) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /** Loads the cell's chunk if needed and reports whether it is loaded. */
    private static boolean loadShelterCell(ServerLevel level, BlockPos pos) {
        // Requesting the chunk loads or generates it synchronously, so tree work can reach chunks
        // that nothing else holds loaded.
        if (!level.m_46749_(pos)) level.m_46745_(pos);
        return level.m_46749_(pos);
    }

    /** True when the shelter tree may overwrite {@code replacement}. */
    private static boolean canReplaceForShelter(BlockState replacement) {
        // Air and trail stain are accepted before the block-entity and fluid rejections. The
        // colony's own blocks and a few listed blocks are refused before the broad acceptance
        // list, so a matching tag cannot make a colony block replaceable.
        if (replacement.m_60795_()) return true;
        if (replacement.m_60713_(ModBlocks.PICEA_TRAIL_STAIN.get())) return true;
        if (replacement.m_155947_() || !replacement.m_60819_().m_76178_()) return false;
        if (replacement.m_60713_(Blocks.f_50093_) || replacement.m_204336_(BlockTags.f_13073_)
                || replacement.m_60713_(ModBlocks.ANT_EGG_BLOCK.get())
                || replacement.m_60713_(ModBlocks.FORTIFIED_ANT_BLOCK.get())
                || replacement.m_60713_(ModBlocks.FRASS_WALL.get())
                || replacement.m_60713_(ModBlocks.STARTER_NEST.get())) return false;
        return replacement.m_247087_() || replacement.m_204336_(BlockTags.f_13035_)
                || replacement.m_204336_(BlockTags.f_13106_) || replacement.m_204336_(BlockTags.f_144274_)
                || replacement.m_204336_(BlockTags.f_13029_) || replacement.m_204336_(BlockTags.f_13061_)
                || replacement.m_60713_(Blocks.f_49994_) || replacement.m_60713_(Blocks.f_50129_)
                || replacement.m_60713_(Blocks.f_50125_) || replacement.m_60713_(Blocks.f_50127_)
                || replacement.m_60713_(Blocks.f_152499_) || replacement.m_60713_(Blocks.f_152544_)
                || replacement.m_60713_(Blocks.f_50195_) || replacement.m_60713_(Blocks.f_50599_)
                || replacement.m_60713_(Blocks.f_50546_) || replacement.m_60713_(Blocks.f_152549_)
                || replacement.m_60713_(Blocks.f_50034_) || replacement.m_60713_(Blocks.f_50359_)
                || replacement.m_60713_(Blocks.f_50035_) || replacement.m_60713_(Blocks.f_50360_)
                || replacement.m_204336_(BlockTags.f_13041_);
    }

    // ---- Fortification ----------------------------------------------------------------
    /** The blocks eligible for conversion to the Fortified Ant Block. */
    private static final Set<Block> FORTIFIABLE = Set.of(
            Blocks.f_50069_, Blocks.f_152550_, Blocks.f_50652_, Blocks.f_152551_,
            Blocks.f_50493_, Blocks.f_50546_, Blocks.f_49994_, Blocks.f_152496_,
            Blocks.f_50334_, Blocks.f_50122_, Blocks.f_50228_,
            ModBlocks.FRASS_WALL.get());

    /** Once IQ reaches 75,000, converts fortifiable blocks in a 49 x 25 x 49 box around the nest,
     *  then the shelter tree's logs and leaves, into Fortified Ant Blocks. Works 512 offsets per
     *  tick and resumes from the saved progress. */
    private void maybeFortify(ServerLevel level) {
        // Each call advances 512 flat offsets. Offsets below scanVolume (60,025) map into the 49 x
        // 25 x 49 box around the nest, and the remaining 11,475 map into the band above the mouth:
        // 71,500 in all, so a full pass spans 140 calls.
        if (fortified || iq < ColonyConstants.IQ_FORTRESS || nestPos == null) return;
        BlockPos anchor = nestPos;
        final int scanVolume = 49 * 49 * 25;
        final int treeVolume = 15 * 15 * 51;
        final int total = scanVolume + treeVolume;
        final int chunk = 512;
        BlockState fortifiedState = ModBlocks.FORTIFIED_ANT_BLOCK.get().m_49966_();
        BlockPos mouth = entranceSurface();
        int start = fortifyProgress;
        int end = Math.min(start + chunk, total);
        for (int index = start; index < end; index++) {
            BlockPos pos;
            if (index < scanVolume) {
                // Decoding example: index 2500 gives x = 2500 % 49 - 24 = -23, z = (2500 / 49) %
                // 49 - 24 = -22 and y = 2500 / 2401 - 12 = -11. x varies fastest, then z, then y,
                // so the pass climbs layer by layer.
                int x = index % 49 - 24, z = index / 49 % 49 - 24, y = index / (49 * 49) - 12;
                pos = anchor.m_7918_(x, y, z);
                if (!level.m_46749_(pos) || isProtectedStairBlock(level, pos)) continue;
                if (!FORTIFIABLE.contains(level.m_8055_(pos).m_60734_())) continue;
            } else {
                // The shelter band: a 15 x 51 x 15 box from two below the mouth.
                int ti = index - scanVolume;
                // Decoded the same way with 15 x 15 layers: ti 500 gives x = 500 % 15 - 7 = -2, z
                // = 33 % 15 - 7 = -4 and y = 500 / 225 - 2 = 0.
                int x = ti % 15 - 7, z = ti / 15 % 15 - 7, y = ti / 225 - 2;
                pos = mouth.m_7918_(x, y, z);
                if (!level.m_46749_(pos) || isShelterEntranceClearance(pos, mouth)) continue;
                BlockState state = level.m_8055_(pos);
                if (!state.m_60713_(Blocks.f_50004_) && !state.m_60713_(Blocks.f_50055_)) continue;
            }
            level.m_7731_(pos, fortifiedState, 3);
        }
        // Progress is saved after every slice, so a restart resumes mid-region. A cell is
        // converted only if its chunk is loaded when its offset comes up, and passed offsets are
        // not revisited.
        fortifyProgress = end;
        touch();
        if (fortifyProgress < total) return;
        this.fortified = true;
        touch();
    }

    /** Clads every shell block in a 49 x 29 x 49 box around the nest that touches an open cavity
     *  with Fortified Ant Blocks. Works 512 offsets per tick and resumes from the saved progress. */
    private void cladColonyShell(ServerLevel level) {
        // Same slicing as maybeFortify over 49 x 49 x 29 = 69,629 offsets (136 calls), y from 14
        // below to 14 above the nest. It has no IQ gate and starts on the first settled tick.
        if (shellClad || nestPos == null) return;
        BlockPos anchor = nestPos;
        final int chunk = 512;
        final int total = 49 * 49 * 29;
        BlockState fortifiedState = ModBlocks.FORTIFIED_ANT_BLOCK.get().m_49966_();
        int start = shellCladProgress;
        int end = Math.min(start + chunk, total);
        for (int index = start; index < end; index++) {
            int x = index % 49 - 24, z = index / 49 % 49 - 24, y = index / (49 * 49) - 14;
            BlockPos pos = anchor.m_7918_(x, y, z);
            if (!level.m_46749_(pos)) continue;
            if (!isShellCladding(level.m_8055_(pos))) continue;
            if (!touchesOpenCavity(level, pos)) continue;
            level.m_7731_(pos.m_7949_(), fortifiedState, 3);
        }
        shellCladProgress = end;
        touch();
        if (shellCladProgress < total) return;
        this.shellClad = true;
        touch();
    }

    /** True if a loaded neighbour of {@code pos} is air, trail stain or fluid. */
    private static boolean touchesOpenCavity(ServerLevel level, BlockPos pos) {
        // Unloaded neighbours are skipped rather than treated as open, so a block at a loaded
        // chunk's edge is judged only by its loaded sides.
        for (Direction d : Direction.values()) {
            BlockPos q = pos.m_121945_(d);
            if (!level.m_46749_(q)) continue;
            BlockState s = level.m_8055_(q);
            if (s.m_60795_() || s.m_60713_(ModBlocks.PICEA_TRAIL_STAIN.get()) || !s.m_60819_().m_76178_()) return true;
        }
        return false;
    }

    /** Blocks eligible for shell cladding: solid terrain and stone-like blocks, never stairs, logs,
     *  leaves, ore blocks, block entities or the colony's own blocks. */
    private static boolean isShellCladding(BlockState s) {
        // Rejections come first (air, fluid, block entities, stairs, tagged logs and leaves,
        // experience-dropping blocks, colony blocks), so a block in FORTIFIABLE is still refused
        // when any of them applies.
        if (s.m_60795_() || !s.m_60819_().m_76178_() || s.m_155947_()) return false;
        if (s.m_60734_() instanceof StairBlock) return false;
        if (s.m_204336_(BlockTags.f_13106_) || s.m_204336_(BlockTags.f_13035_)
                || s.m_60734_() instanceof DropExperienceBlock) return false;
        Block block = s.m_60734_();
        if (block == ModBlocks.STARTER_NEST.get() || block == ModBlocks.FRASS_WALL.get()
                || block == ModBlocks.FOOD_STORE.get() || block == ModBlocks.REFUSE_PILE.get()
                || block == ModBlocks.ANT_EGG_BLOCK.get() || block == ModBlocks.FORTIFIED_ANT_BLOCK.get()
                || block == ModBlocks.PICEA_TRAIL_STAIN.get()) return false;
        return FORTIFIABLE.contains(block) || s.m_204336_(BlockTags.f_144274_)
                || s.m_204336_(BlockTags.f_13061_) || s.m_204336_(BlockTags.f_13029_)
                || s.m_60713_(Blocks.f_49994_) || s.m_60713_(Blocks.f_50129_)
                || s.m_60713_(Blocks.f_152544_) || s.m_60713_(Blocks.f_152497_)
                || s.m_60713_(Blocks.f_50137_) || s.m_60713_(Blocks.f_152597_)
                || s.m_60713_(Blocks.f_50730_) || s.m_60713_(Blocks.f_50062_);
    }

    /** Converts the shelter tree's spruce logs and leaves into Fortified Ant Blocks,
     *  leaving the entrance clearance open. */
    private void reinforceShelterTree(ServerLevel level, BlockPos nest) {
        // Scans the whole 15 x 51 x 15 band (dx and dz within 7, y from 2 below to 48 above the
        // mouth) in one call rather than in slices, and does nothing when the mouth cell itself is
        // unloaded.
        BlockPos mouth = entranceSurface();
        if (!level.m_46749_(mouth)) return;
        BlockState fortifiedState = ModBlocks.FORTIFIED_ANT_BLOCK.get().m_49966_();
        final int minY = -2, maxY = 48, horiz = 7; // dx,dz in [-horiz..horiz]
        for (int y = minY; y <= maxY; y++) {
            for (int dx = -horiz; dx <= horiz; dx++) {
                for (int dz = -horiz; dz <= horiz; dz++) {
                    BlockPos pos = mouth.m_7918_(dx, y, dz);
                    if (!level.m_46749_(pos) || isShelterEntranceClearance(pos, mouth)) continue;
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60713_(Blocks.f_50004_) || state.m_60713_(Blocks.f_50055_)) {
                        level.m_7731_(pos, fortifiedState, 3);
                    }
                }
            }
        }
    }

    /** The daily accrual: 3 plus the stored biomass, counting at most 50. */
    private void accrueDailyIntelligence() {
        // Stored biomass is read, not spent. Example: 80 biomass counts as 50, so raw is
        // IQ_PER_DAY + 50 * IQ_PER_STORED_FOOD_PER_DAY before awardIq scales it.
        int feed = Math.min(biomass, 50);
        int raw = ColonyConstants.IQ_PER_DAY + feed * ColonyConstants.IQ_PER_STORED_FOOD_PER_DAY;
        awardIq(raw);
    }

    /** Awards IQ, multiplied by one more for every 20,000 IQ already held. */
    private void awardIq(int raw) {
        // Non-positive awards are ignored. The multiplier uses the IQ held before the award: with
        // iq = 2 * IQ_ESCALATION_DIVISOR + 5 the escalation is 3, so raw 10 adds 30. The sum is
        // done in long and clamped to Integer.MAX_VALUE before narrowing, so it cannot wrap
        // negative.
        if (raw <= 0) return;
        int escalation = 1 + iq / ColonyConstants.IQ_ESCALATION_DIVISOR;
        long gain = (long) raw * escalation;
        iq = (int) Math.min(Integer.MAX_VALUE, iq + gain);
        touch();
    }

    /** Re-tallies the colony's castes within 96 blocks of the domain centre. */
    private void census(ServerLevel level) {
        // The domain is a cube of side 2 * COLONY_DOMAIN_RADIUS centred on domainCenter, not a
        // sphere. With neither a nest nor a known queen position nothing is updated and earlier
        // tallies stay.
        BlockPos center = domainCenter();
        if (center == null) return;
        double r = ColonyConstants.COLONY_DOMAIN_RADIUS;
        AABB domain = new AABB(center.m_123341_() - r, center.m_123342_() - r, center.m_123343_() - r,
                center.m_123341_() + r, center.m_123342_() + r, center.m_123343_() + r);
        List<WorkerEntity> workers = level.m_45976_(WorkerEntity.class, domain);
        workersSeen = workers.size();
        int foragers = 0;
        int sponges = 0;
        int plasterers = 0;
        int nurses = 0;
        int scouts = 0;
        // Each worker falls into the first subtype it matches, and anything that is not a sponge
        // bearer, plasterer, nurse or scout counts as a forager.
        for (WorkerEntity worker : workers) {
            if (worker instanceof SpongeBearerEntity) {
                sponges++;
            } else if (worker instanceof FrassPlastererEntity) {
                plasterers++;
            } else if (worker instanceof NurseEntity) {
                nurses++;
            } else if (worker instanceof ScoutEntity) {
                scouts++;
            } else {
                foragers++;
            }
        }
        foragersSeen = foragers;
        spongeSeen = sponges;
        plasterSeen = plasterers;
        nurseSeen = nurses;
        scoutsSeen = scouts;
        soldiersSeen = level.m_45976_(SoldierEntity.class, domain).size();
        // Eggs are counted from block states in a 25 x 13 x 25 box, each block adding its EGGS
        // value.
        eggsSeen = countEggs(level, center);
        larvaeSeen = level.m_45976_(AntLarvaEntity.class, domain).size();
        gardenersSeen = level.m_45976_(GardenerEntity.class, domain).size();
        brewersSeen = level.m_45976_(BrewerEntity.class, domain).size();
        tanksSeen = level.m_45976_(AntTankEntity.class, domain).size();
        turretsSeen = level.m_45976_(AntTurretEntity.class, domain).size();
        spittersSeen = level.m_45976_(AntSpitterEntity.class, domain).size();
        crushersSeen = level.m_45976_(AntCrusherEntity.class, domain).size();
        healersSeen = level.m_45976_(AntHealerEntity.class, domain).size();
        wardensSeen = level.m_45976_(AntWardenEntity.class, domain).size();
        trainersSeen = level.m_45976_(TrainerEntity.class, domain).size();
        wingedGuardsSeen = level.m_45976_(WingedGuardEntity.class, domain).size();
        suicideBombersSeen = level.m_45976_(SuicideBomberEntity.class, domain).size();
        bombersSeen = level.m_45976_(BomberEntity.class, domain).size();
        destroyersSeen = level.m_45976_(AntDestroyerEntity.class, domain).size();
    }

    private boolean broodRoom() {
        // Needs both brood counts under their caps and at least one of workers or soldiers under
        // its cap.
        return eggsSeen < ColonyConstants.BROOD_CAP && larvaeSeen < ColonyConstants.LARVA_CAP
                && (workersSeen < ColonyConstants.WORKER_CAP || soldiersSeen < ColonyConstants.SOLDIER_CAP);
    }

    /** Lays a replacement egg for each loss whose delay has passed, while there is brood room. */
    private void processIncubation(ServerLevel level, long now) {
        // Each due entry is removed whether or not an egg is laid. The egg tally is not raised per
        // egg here, so several due entries in one pass check against the same census count.
        while (!replacementQueue.isEmpty() && replacementQueue.peek() <= now) {
            replacementQueue.poll();
            if (broodRoom() && layEgg(level)) touch();
        }
    }

    /** Periodic egg laying paid for with biomass; five eggs per clutch past 50,000 IQ. */
    private void maybeGrowth(ServerLevel level, long now) {
        if (now < nextGrowthTick) return;
        // The next clutch is scheduled before laying, and moist brood shortens the interval
        // through hatchDelay.
        nextGrowthTick = now + hatchDelay(ColonyConstants.GROWTH_INCUBATION_INTERVAL, now);
        int clutch = iq >= ColonyConstants.IQ_MASS_EGGS ? ColonyConstants.MASS_EGG_MULTIPLIER : 1;
        // Stops at the clutch size, when eggsSeen plus eggs laid this pass reaches BROOD_CAP, when
        // biomass runs out or when layEgg fails; each egg costs one biomass. Example: clutch 5
        // with eggsSeen = BROOD_CAP - 2 and enough biomass lays 2.
        for (int laid = 0; laid < clutch && eggsSeen + laid < ColonyConstants.BROOD_CAP
                && larvaeSeen < ColonyConstants.LARVA_CAP
                && (workersSeen < ColonyConstants.WORKER_CAP || soldiersSeen < ColonyConstants.SOLDIER_CAP)
                && biomass >= 1 && layEgg(level); laid++) {
            biomass--;
            touch();
        }
    }

    /**
     * Tops up the first egg block with fewer than 20 eggs in a 17 x 9 x 17 box around the domain
     * centre; otherwise places a new one-egg block at findSpawnSpot, but only on a replaceable
     * cell.
     */
    private boolean layEgg(ServerLevel level) {
        if (level.m_5776_()) return false;
        BlockPos center = domainCenter();
        if (center == null) return false;
        BlockPos existing = findEggBlock(level, center);
        if (existing != null) {
            BlockState state = level.m_8055_(existing);
            int eggs = state.m_61143_(AntEggBlock.EGGS);
            if (eggs < 20) {
                level.m_7731_(existing, state.m_61124_(AntEggBlock.EGGS, eggs + 1), 3);
                level.m_8767_(ParticleTypes.f_123759_, existing.m_123341_() + 0.5, existing.m_123342_() + 0.3,
                        existing.m_123343_() + 0.5, 4, 0.15, 0.08, 0.15, 0.01);
                return true;
            }
        }
        BlockPos spot = findSpawnSpot(level);
        if (spot == null) return false;
        if (!level.m_8055_(spot).m_247087_()) return false;
        level.m_7731_(spot, ModBlocks.ANT_EGG_BLOCK.get().m_49966_().m_61124_(AntEggBlock.EGGS, 1), 3);
        level.m_8767_(ParticleTypes.f_123759_, spot.m_123341_() + 0.5, spot.m_123342_() + 0.3, spot.m_123343_() + 0.5,
                8, 0.2, 0.1, 0.2, 0.01);
        return true;
    }

    private @Nullable BlockPos findEggBlock(ServerLevel level, BlockPos center) {
        // Returns the first qualifying block in the box's iteration order, not the nearest, as an
        // immutable copy of the reused cursor.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-8, -4, -8), center.m_7918_(8, 4, 8))) {
            if (!level.m_46749_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            if (state.m_60713_(ModBlocks.ANT_EGG_BLOCK.get()) && state.m_61143_(AntEggBlock.EGGS) < 20) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    private int countEggs(ServerLevel level, BlockPos center) {
        int total = 0;
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-12, -6, -12), center.m_7918_(12, 6, 12))) {
            if (!level.m_46749_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            if (state.m_60713_(ModBlocks.ANT_EGG_BLOCK.get())) total += state.m_61143_(AntEggBlock.EGGS);
        }
        return total;
    }

    /** The nearest standable two-high open cell in rings of up to 3 around the domain centre. */
    private @Nullable BlockPos findSpawnSpot(ServerLevel level) {
        // Rings are square: ring 0 is the centre column, ring 1 the 8 columns around it, ring 3
        // the 24 columns at distance 3. Each column is scanned downward from 3 above to 3 below,
        // returning the first cell above a collidable floor that is off the corridor and has two
        // collision-free cells.
        BlockPos base = domainCenter();
        if (base == null) return null;
        for (int ring = 0; ring <= 3; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    int x = base.m_123341_() + dx;
                    int z = base.m_123343_() + dz;
                    for (int y = base.m_123342_() + 3; y >= base.m_123342_() - 3; y--) {
                        BlockPos floor = new BlockPos(x, y, z);
                        if (!level.m_46749_(floor) || level.m_8055_(floor).m_60812_(level, floor).m_83281_()) continue;
                        BlockPos stand = floor.m_7494_();
                        if (isProtectedCorridor(stand)) continue;
                        if (level.m_8055_(stand).m_60812_(level, stand).m_83281_()
                                && level.m_8055_(stand.m_7494_()).m_60812_(level, stand.m_7494_()).m_83281_()) {
                            return stand;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Records a lost ant and schedules its replacement egg. */
    public void registerLoss(ServerLevel level, boolean soldier) {
        if (level.m_5776_()) return;
        // Every loss, soldier or worker, queues a replacement egg, but only worker deaths enter
        // the rolling window that raises the soldier and plasterer targets.
        replacementQueue.addLast(level.m_46467_() + hatchDelay(ColonyConstants.CASUALTY_INCUBATION_DELAY,
                level.m_46467_()));
        if (soldier) {
            totalSoldierLosses++;
        } else {
            totalWorkerLosses++;
            workerDeathTicks.addLast(level.m_46467_());
        }
        touch();
    }

    /** Past 700,000 IQ, a fallen ant returns a tenth of its IQ (at least 1) to the colony. */
    public void rememberFallen(int intelligence) {
        // The share uses integer division: an ant with 25 IQ returns 2 and one with 5 returns 1.
        if (iq >= ColonyConstants.IQ_HIVE_MEMORY && intelligence > 0) {
            awardIq(Math.max(1, intelligence / 10));
        }
    }

    /** How long a sighting of an uncatalogued individual stays remembered. */
    private static final long UNCATALOGUED_EXPOSURE_TICKS = ColonyConstants.UNCATALOGUED_TTL;

    /** Notes a sighting: known species are marked seen, unknown individuals are held as uncatalogued. */
    public void noteEncounter(ServerLevel level, LivingEntity entity) {
        // Colony ants, brood, players, armor stands, creepers and aquatic creatures are never
        // catalogued, and dead entities are ignored.
        if (level.m_5776_()) return;
        if (entity instanceof AbstractColonyAntEntity || entity instanceof AbstractBroodEntity
                || entity instanceof Player
                || entity instanceof ArmorStand
                || entity instanceof Creeper
                || CombatTargets.isAquatic(entity)) return;
        if (!entity.m_6084_()) return;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id == null) return;
        long now = level.m_46467_();
        IntelligenceSnapshot snap = entityIntel.get(id);
        if (snap != null) {
            snap.seen(now); // a known species is re-seen, not re-catalogued
            return;
        }
        // Expired sightings are pruned before the lookup, so a stale entry is treated as a new
        // sighting rather than renewed.
        pruneUncatalogued(now);
        if (uncatalogued.containsKey(entity.m_20148_())) {
            // Already held: renew its expiry.
            uncatalogued.put(entity.m_20148_(), now + UNCATALOGUED_EXPOSURE_TICKS);
            return;
        }
        // Only a new individual can trigger eviction, so adding one at the limit keeps the map at
        // MAX_UNCATALOGUED entries.
        if (uncatalogued.size() >= ColonyConstants.MAX_UNCATALOGUED) {
            // Full: evict the entry closest to expiring.
            UUID oldest = null; long oldestExpiry = Long.MAX_VALUE;
            for (var e : uncatalogued.entrySet()) {
                if (e.getValue() < oldestExpiry) { oldestExpiry = e.getValue(); oldest = e.getKey(); }
            }
            if (oldest != null) uncatalogued.remove(oldest);
        }
        uncatalogued.put(entity.m_20148_(), now + UNCATALOGUED_EXPOSURE_TICKS);
        touch();
    }

    /** Nearest live uncatalogued individual within {@code radius} of the seeker. */
    public @Nullable LivingEntity nearestUncatalogued(ServerLevel level, Mob seeker, double radius) {
        // The empty check avoids a world query when nothing is held. Candidates come from the
        // seeker's bounding box grown by radius, so the search area is a box, and squared
        // distances choose among them.
        if (level.m_5776_()) return null;
        long now = level.m_46467_();
        pruneUncatalogued(now);
        if (uncatalogued.isEmpty()) return null;
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class,
                seeker.m_20191_().m_82400_(radius), this::isUncatalogued);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            double d = candidate.m_20280_(seeker);
            if (d < bestDist) { bestDist = d; best = candidate; }
        }
        return best;
    }

    /**
     * A held individual stops counting once its species is catalogued through any other
     * individual, even before its own entry expires.
     */
    private boolean isUncatalogued(LivingEntity entity) {
        if (entity instanceof AbstractBroodEntity) return false;
        if (entity instanceof Creeper) return false;
        if (CombatTargets.isAquatic(entity)) return false;
        if (!entity.m_6084_() || !uncatalogued.containsKey(entity.m_20148_())) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && !entityIntel.containsKey(id);
    }

    /** The result of scout study: catalogues the species, and a high-threat aberration raises a siege. */
    public void classifyEncounter(ServerLevel level, LivingEntity entity) {
        // Brood, creepers and aquatic creatures are only forgotten. A species is catalogued once:
        // the first classification builds its snapshot, awards IQ_PER_SPECIES and may raise a
        // siege on that individual, while later calls only mark the species seen.
        if (level.m_5776_()) return;
        if (entity instanceof AbstractBroodEntity) { uncatalogued.remove(entity.m_20148_()); return; }
        if (entity instanceof Creeper) { uncatalogued.remove(entity.m_20148_()); return; }
        if (CombatTargets.isAquatic(entity)) { uncatalogued.remove(entity.m_20148_()); return; }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id == null) return;
        uncatalogued.remove(entity.m_20148_());
        long tick = level.m_46467_();
        IntelligenceSnapshot existing = entityIntel.get(id);
        if (existing == null) {
            IntelligenceSnapshot created = IntelClassifier.snapshotEntity(entity, tick);
            entityIntel.put(id, created);
            awardIq(ColonyConstants.IQ_PER_SPECIES); // first cataloguing
            // An entity siege is raised only while neither an entity nor a block siege is active.
            if (created.category() == ThreatCategory.HIGH_THREAT_ABERRATION && !siegeActive()) {
                siegeEntity = entity.m_20148_();
                siegeBlock = null;
                siegeRaisedTick = tick;
            }
        } else {
            existing.seen(tick);
        }
        touch();
    }

    /** The killing blow banks biomass and intel. */
    public void registerHarvest(ServerLevel level, LivingEntity entity, long tick) {
        // Unlike classifyEncounter, a harvest catalogues an unknown species without the
        // per-species IQ award and never raises a siege.
        if (level.m_5776_()) return;
        if (entity instanceof AbstractBroodEntity) return;
        if (entity instanceof Creeper) return;
        if (CombatTargets.isAquatic(entity)) return;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id == null) return;
        IntelligenceSnapshot snap = entityIntel.get(id);
        if (snap == null) {
            snap = IntelClassifier.snapshotEntity(entity, tick);
            entityIntel.put(id, snap);
        }
        snap.recordHarvest(tick);
        totalHarvests += 1;
        // The victim's max health divided by HARVEST_HEALTH_DIVISOR, rounded and clamped to 1..5,
        // so a tiny creature still yields 1 and a large one at most 5.
        biomass += Mth.m_14045_(Math.round(entity.m_21233_() / ColonyConstants.HARVEST_HEALTH_DIVISOR), 1, 5);
        awardIq(ColonyConstants.IQ_PER_HARVEST);
        touch();
    }

    /** The nearest live entity of a species catalogued as a biomass harvest target. */
    public @Nullable LivingEntity nearestHarvestTarget(ServerLevel level, Mob searcher, double radius) {
        // Only species already catalogued as BIOMASS_HARVEST_TARGET qualify, so nothing is hunted
        // until a classification or a previous kill has recorded it.
        if (level.m_5776_()) return null;
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class,
                searcher.m_20191_().m_82400_(radius), this::isHarvestTarget);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            double d = candidate.m_20280_(searcher);
            if (d < bestDist) { bestDist = d; best = candidate; }
        }
        return best;
    }

    private boolean isHarvestTarget(LivingEntity candidate) {
        if (!candidate.m_6084_()
                || candidate instanceof AbstractColonyAntEntity
                || candidate instanceof AbstractBroodEntity
                || candidate instanceof Player
                || candidate instanceof Creeper
                || CombatTargets.isAquatic(candidate)) return false;
        // Past 1000 IQ the colony no longer hunts animals.
        if (iq >= ColonyConstants.IQ_LIVESTOCK && candidate instanceof Animal) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(candidate.m_6095_());
        if (id == null) return false;
        IntelligenceSnapshot snap = entityIntel.get(id);
        return snap != null
                && snap.category() == ThreatCategory.BIOMASS_HARVEST_TARGET;
    }

    // ---- Nest quarrying ---------------------------------------------------------------
    /** The open quarry order whose centre is nearest {@code from}, or null. */
    public @Nullable QuarryOrder claimQuarry(BlockPos from) {
        // Does not reserve the order: every caller near the same site gets the same nearest
        // unfinished order, measured to its centre by squared distance.
        QuarryOrder best = null;
        double bestD = Double.MAX_VALUE;
        for (QuarryOrder order : quarries) {
            if (order.isDone()) continue;
            double d = from.m_123331_(order.getCenter());
            if (d < bestD) { bestD = d; best = order; }
        }
        return best;
    }

    public int openQuarries() { int n = 0; for (QuarryOrder o : quarries) if (!o.isDone()) n++; return n; }

    /** One-line nest-work status for the status report. */
    public String nestWorkSummary() {
        if (nestBlueprint == null) {
            return "not yet surveyed (the next excavation reading draws the plan)";
        }
        return nestBlueprint.summary();
    }

    /** From 7,500 IQ, issues the blueprint's chambers one order at a time. */
    private void maybeIssueNestWork(ServerLevel level) {
        // No work under siege or below IQ_MINING. The blueprint is generated once from the level's
        // random source, and a new chamber order is issued only when none is open, so chambers are
        // dug one at a time in plan order.
        if (nestPos == null || siegeActive()) return;
        if (iq < ColonyConstants.IQ_MINING) return;
        if (nestBlueprint == null) {
            nestBlueprint = NestBlueprint.generate(nestPos, level.f_46441_);
            touch();
        }
        if (nestBlueprint.anyOpen()) return;
        int idx = nextNestChamberIndex();
        if (idx < 0) return;
        var chamber = nestBlueprint.chamber(idx);
        // An unloaded chamber centre waits; the same index is tried again next cycle.
        if (!level.m_46749_(chamber.center())) return;
        QuarryOrder order = new QuarryOrder(nextQuarryId++, nestPos, chamber.center(), chamber.radius(),
                chamber.kind());
        // computeRequired measures what is left to dig. A chamber found already empty is marked
        // dug without ever becoming an order, and nextQuarryId still advances.
        order.computeRequired(level, this);
        if (order.isDone()) {
            // already dug - mark it and move on.
            nestBlueprint.markDug(idx);
            touch();
            return;
        }
        quarries.add(order);
        nestBlueprint.markOpen(idx, order.id());
        touch();
    }

    /** Index of the next planned chamber the colony may dig, in plan order, or -1. */
    private int nextNestChamberIndex() {
        if (nestBlueprint == null) return -1;
        // Returns the first chamber still marked planned. DEEP chambers are also gated on
        // IQ_MINING, which maybeIssueNestWork has already checked.
        for (int i = 0; i < nestBlueprint.count(); i++) {
            if (!nestBlueprint.isPlanned(i)) continue;
            if (nestBlueprint.chamber(i).kind() != QuarryOrder.Kind.DEEP
                    || iq >= ColonyConstants.IQ_MINING) return i;
        }
        return -1;
    }

    /** Once the blueprint is dug, issues larder chambers as needed, otherwise a random side quarry. */
    private void maybeIssueQuarry(ServerLevel level) {
        // Side quarries begin only once every blueprint chamber is dug and no siege is active. A
        // missing larder comes first; if issuing one fails, the method falls through to the random
        // quarry.
        if (quarries.size() >= ColonyConstants.MAX_QUARRY_ORDERS || nestPos == null) return;
        if (iq < ColonyConstants.IQ_MINING) return;
        if (siegeActive()) return;
        if (nestBlueprint == null || !nestBlueprint.allDug()) return;
        if (foodStoreCount() < desiredFoodChambers() && issueFoodChamber(level)) return;
        RandomSource rng = level.f_46441_;
        // Up to 20 random centres with dx and dz in -18..18 and, since IQ_MINING is already met,
        // dy in -10..-24. A centre within 7 blocks of the nest (squared 49), in an unloaded chunk,
        // or under 35% workable is rejected.
        for (int attempt = 0; attempt < 20; attempt++) {
            int dx = rng.m_188503_(37) - 18;
            int dy = iq >= ColonyConstants.IQ_MINING ? -(10 + rng.m_188503_(15)) : -(2 + rng.m_188503_(8));
            int dz = rng.m_188503_(37) - 18;
            BlockPos center = nestPos.m_7918_(dx, dy, dz);
            if (center.m_123331_(nestPos) < 49.0 || !level.m_46749_(center)) continue;
            QuarryOrder order = new QuarryOrder(nextQuarryId++, nestPos, center, ColonyConstants.QUARRY_RADIUS);
            if (order.workableFraction(level, this) < 0.35F) continue;
            order.computeRequired(level, this);
            // An order that already reads done is dropped, consuming its id, and the next attempt
            // follows.
            if (!order.isDone()) {
                quarries.add(order);
                touch();
                return;
            }
        }
    }

    private int desiredFoodChambers() {
        // One larder plus one per FOOD_CHAMBER_PER_WORKERS workers, up to FOOD_CHAMBER_MAX. It is
        // compared against foodStoreCount, so it counts placed stores, not dug rooms. Example:
        // with a ratio of 10, 25 workers give 3.
        return Math.min(ColonyConstants.FOOD_CHAMBER_MAX, 1 + workersSeen / ColonyConstants.FOOD_CHAMBER_PER_WORKERS);
    }

    /** Issues one larder chamber 9-16 blocks from the nest, unless a larder order is already open. */
    private boolean issueFoodChamber(ServerLevel level) {
        // Refuses while any larder order is queued, finished or not, so larders are issued one at
        // a time.
        for (QuarryOrder order : quarries) {
            if (order.kind() == QuarryOrder.Kind.LARDER) return false;
        }
        RandomSource rng = level.f_46441_;
        for (int attempt = 0; attempt < 24; attempt++) {
            // Centres lie on a ring 9 to 16 blocks out at a random angle and 3 to 9 blocks below
            // the nest, and must keep clear of existing chambers and orders; 24 attempts are made.
            double angle = rng.m_188500_() * Math.PI * 2.0;
            int distance = 9 + rng.m_188503_(8);
            BlockPos center = nestPos.m_7918_(Mth.m_14107_(Math.cos(angle) * distance), -(3 + rng.m_188503_(7)),
                    Mth.m_14107_(Math.sin(angle) * distance));
            if (center.m_123331_(nestPos) < 49.0 || !level.m_46749_(center)
                    || nearExistingChamber(center, ColonyConstants.FOOD_CHAMBER_RADIUS)) continue;
            QuarryOrder order = new QuarryOrder(nextQuarryId++, nestPos, center,
                    ColonyConstants.FOOD_CHAMBER_RADIUS, QuarryOrder.Kind.LARDER);
            if (order.workableFraction(level, this) < 0.35F) continue;
            order.computeRequired(level, this);
            if (!order.isDone()) {
                quarries.add(order);
                touch();
                return true;
            }
        }
        return false;
    }

    /**
     * Checks every blueprint chamber, dug or not, and every queued order, by squared centre
     * distance.
     */
    private boolean nearExistingChamber(BlockPos center, int radius) {
        if (nestBlueprint != null) {
            for (int index = 0; index < nestBlueprint.count(); index++) {
                NestBlueprint.PlannedChamber chamber = nestBlueprint.chamber(index);
                // Chambers must keep a 2-block gap between their edges. For example, radius 5 and
                // 4 reject any centre within 11 blocks.
                double reach = chamber.radius() + radius + 2.0;
                if (chamber.center().m_123331_(center) <= reach * reach) return true;
            }
        }
        for (QuarryOrder order : quarries) {
            double reach = order.getRadius() + radius + 2.0;
            if (order.getCenter().m_123331_(center) <= reach * reach) return true;
        }
        return false;
    }

    /** Retires finished quarries, recording dug chambers, larders and storage rooms. */
    private void graduateQuarries(ServerLevel level) {
        // Each finished order is handled once and then removed. Nest kinds update the blueprint by
        // order id, LARDER also gets a food store, and FORAGE and LARDER rooms join storageChunks,
        // where re-adding a chunk keeps its original place in the order.
        Iterator<QuarryOrder> iterator = quarries.iterator();
        while (iterator.hasNext()) {
            QuarryOrder order = iterator.next();
            if (!order.isDone()) continue;
            if (order.kind().isNest()) {
                if (nestBlueprint != null) nestBlueprint.markDugByQuarry(order.id());
                if (order.kind() == QuarryOrder.Kind.LARDER) {
                    installFoodStore(level, order.getCenter(), order.getRadius());
                }
            }
            if (order.kind() == QuarryOrder.Kind.FORAGE || order.kind() == QuarryOrder.Kind.LARDER) {
                storageChunks.add(ChunkPos.m_151388_(order.getCenter()));
                // Keep at most 12 storage rooms, dropping the oldest.
                while (storageChunks.size() > ColonyConstants.MAX_STORAGE_ROOMS) {
                    Iterator<Long> oldest = storageChunks.iterator();
                    oldest.next();
                    oldest.remove();
                }
            }
            iterator.remove();
            touch();
        }
    }

    private void ensureNestFurnishings(ServerLevel level) {
        // The refuse site is searched for until one is found. Each dug larder chamber gets
        // installFoodStore every cycle; its duplicate check stops repeats, and a store removed
        // from the world is not placed again because its recorded position still matches.
        if (nestPos != null && refusePos == null) {
            refusePos = findRefuseSite(level);
            if (refusePos != null) touch();
        }
        if (nestBlueprint == null) return;
        for (int index = 0; index < nestBlueprint.count(); index++) {
            NestBlueprint.PlannedChamber chamber = nestBlueprint.chamber(index);
            if (chamber.kind() == QuarryOrder.Kind.LARDER && nestBlueprint.isDug(index)) {
                installFoodStore(level, chamber.center(), chamber.radius());
            }
        }
    }

    /** Places a food store in the chamber unless one already lies within radius + 1 of its centre. */
    private void installFoodStore(ServerLevel level, BlockPos center, int radius) {
        // Example: radius 4 gives a duplicate range of 5 blocks (squared 25), so a recorded store
        // within 5 blocks of the centre prevents a new one. The first store ever placed also
        // becomes foodStorePos.
        double duplicateRange = (radius + 1.0) * (radius + 1.0);
        for (long value : foodStorePositions) {
            if (BlockPos.m_122022_(value).m_123331_(center) <= duplicateRange) return;
        }
        if (foodStorePos != null && foodStorePos.m_123331_(center) <= duplicateRange) return;
        BlockPos spot = findStoreSpot(level, center, radius);
        if (spot == null) return;
        level.m_7731_(spot, ModBlocks.FOOD_STORE.get().m_49966_(), 3);
        foodStorePositions.add(spot.m_121878_());
        if (foodStorePos == null) foodStorePos = spot.m_7949_();
        touch();
    }

    /** A surface spot 8-14 blocks from the nest with solid dry ground and two open cells above. */
    private @Nullable BlockPos findRefuseSite(ServerLevel level) {
        // Up to 28 random points 8 to 14 blocks out. The ground block under the heightmap top must
        // have collision and no fluid, and the two cells above it must be replaceable; nestPos
        // must be set, which ensureNestFurnishings checks.
        RandomSource rng = level.f_46441_;
        for (int attempt = 0; attempt < 28; attempt++) {
            double angle = rng.m_188500_() * Math.PI * 2.0;
            int distance = 8 + rng.m_188503_(7);
            int x = nestPos.m_123341_() + Mth.m_14107_(Math.cos(angle) * distance);
            int z = nestPos.m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
            if (x == nestPos.m_123341_() && z == nestPos.m_123343_()) continue;
            int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos ground = new BlockPos(x, surface - 1, z);
            if (!level.m_46749_(ground)) continue;
            BlockState floor = level.m_8055_(ground);
            if (floor.m_60812_(level, ground).m_83281_() || !floor.m_60819_().m_76178_()) continue;
            BlockPos spot = ground.m_7494_();
            if (level.m_8055_(spot).m_247087_() && level.m_8055_(spot.m_7494_()).m_247087_()) {
                return spot.m_7949_();
            }
        }
        return null;
    }

    /** Scans down the chamber's centre column for a replaceable cell on solid floor with headroom. */
    private @Nullable BlockPos findStoreSpot(ServerLevel level, BlockPos center, int radius) {
        // Scans the centre column from one above the centre down to radius + 2 below it: centre y
        // 40 with radius 4 tests y 41 down to 34. An unloaded cell ends the search with null
        // rather than being skipped.
        for (int y = center.m_123342_() + 1; y >= center.m_123342_() - radius - 2; y--) {
            BlockPos spot = new BlockPos(center.m_123341_(), y, center.m_123343_());
            if (!level.m_46749_(spot)) return null;
            if (isProtectedCorridor(spot) || !level.m_8055_(spot).m_247087_()) continue;
            BlockPos floor = spot.m_7495_();
            if (level.m_8055_(floor).m_60812_(level, floor).m_83281_()) continue;
            BlockPos head = spot.m_7494_();
            if (level.m_8055_(head).m_60812_(level, head).m_83281_()) return spot;
        }
        return null;
    }

    /** Chunks to hold: open quarries first, then storage rooms, capped at the chunk allowance. */
    private Map<Long, ColonyChunkNetwork.Zone> activeColonyChunks() {
        // Insertion order sets priority: open quarries claim their chunks as FORAGE first, so a
        // chunk that is both stays FORAGE, then storage rooms follow oldest first. Example: an
        // allowance of 4 with 3 quarry chunks and 3 storage chunks keeps the quarries and the
        // oldest room.
        LinkedHashMap<Long, ColonyChunkNetwork.Zone> desired = new LinkedHashMap<>();
        for (QuarryOrder order : quarries) {
            if (order.isDone()) continue;
            desired.putIfAbsent(ChunkPos.m_151388_(order.getCenter()), ColonyChunkNetwork.Zone.FORAGE);
        }
        for (long storage : storageChunks) {
            desired.putIfAbsent(storage, ColonyChunkNetwork.Zone.STORAGE);
        }
        int allowance = ColonyConstants.MAX_NETWORK_CHUNKS + chunkAllowanceBonus();
        if (desired.size() <= allowance) return desired;
        LinkedHashMap<Long, ColonyChunkNetwork.Zone> trimmed = new LinkedHashMap<>();
        for (Map.Entry<Long, ColonyChunkNetwork.Zone> entry : desired.entrySet()) {
            if (trimmed.size() >= allowance) break;
            trimmed.put(entry.getKey(), entry.getValue());
        }
        return trimmed;
    }

    /**
     * Drops every held chunk; the next reconcile in tick asks for them again while the colony
     * stays settled.
     */
    public void releaseChunkNetwork(ServerLevel level) {
        chunkNetwork.releaseAll(level);
    }

    /** Looks for a corruption block near the domain centre; the first found is recorded and besieged. */
    private void scanStructures(ServerLevel level, long now) {
        // Walks the box with dy in steps of 2, so only every other layer is read, and stops at the
        // first corruption block in scan order, recording at most one observation per scan.
        BlockPos center = domainCenter();
        if (center == null) return;
        final int radius = ColonyConstants.STRUCTURE_SCAN_RADIUS;
        final int vertical = ColonyConstants.STRUCTURE_SCAN_VERTICAL;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -vertical; dy <= vertical; dy += 2) {
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    if (!level.m_46749_(pos)) continue;
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
                    if (id == null || !IntelClassifier.isCorruptionBlock(id)) continue;
                    IntelligenceSnapshot existing = structureIntel.get(id);
                    if (existing == null) {
                        structureIntel.put(id, IntelClassifier.snapshotStructure(id, pos, now));
                    } else {
                        existing.observeStructure(pos, now);
                    }
                    // The observation is recorded either way; a block siege is raised only when no
                    // siege exists.
                    if (!siegeActive()) {
                        siegeBlock = pos.m_7949_();
                        siegeRaisedTick = now;
                    }
                    touch();
                    return;
                }
            }
        }
    }

    public boolean siegeActive() {
        return siegeEntity != null || siegeBlock != null;
    }

    public @Nullable UUID siegeEntityId() {
        return siegeEntity;
    }

    public @Nullable BlockPos siegeBlockPos() {
        return siegeBlock;
    }

    /**
     * Looks within 96 blocks of the searcher. A creeper target is dropped on sight; a target out
     * of range or dead just yields null and stays recorded until the timeout or an explicit clear.
     */
    public @Nullable LivingEntity resolveSiegeEntity(ServerLevel level, Mob searcher) {
        if (siegeEntity == null) return null;
        LivingEntity siege = findLivingByUuid(level, searcher, siegeEntity, 96.0);
        if (siege instanceof Creeper) {
            siegeEntity = null;
            touch();
            return null;
        }
        return siege;
    }

    public void clearSiege() {
        siegeEntity = null;
        siegeBlock = null;
        touch();
    }

    /**
     * Clears only on a matching id, so a report about an earlier target leaves a newer siege in
     * place.
     */
    public void clearSiegeEntity(UUID id) {
        if (siegeEntity != null && siegeEntity.equals(id)) {
            siegeEntity = null;
            touch();
        }
    }

    public void clearSiegeBlock(BlockPos pos) {
        if (siegeBlock != null && siegeBlock.equals(pos)) {
            siegeBlock = null;
            touch();
        }
    }

    /**
     * The search area is the searcher's bounding box grown by range on every side, a box rather
     * than a sphere; dead matches are skipped.
     */
    public static @Nullable LivingEntity findLivingByUuid(ServerLevel level, Mob searcher, UUID id, double range) {
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, searcher.m_20191_().m_82400_(range),
                candidate -> candidate.m_20148_().equals(id));
        for (LivingEntity candidate : candidates) {
            if (candidate.m_6084_()) return candidate;
        }
        return null;
    }

    public boolean threatActive(long now) {
        // && binds tighter than ||: active during any siege, or while a remembered threat position
        // is within THREAT_MEMORY ticks.
        return siegeActive() || lastThreatPos != null && now - lastThreatTick <= ColonyConstants.THREAT_MEMORY;
    }

    /** The target an alarmed ant should attack: the siege entity, the last attacker, or prey near the last threat. */
    public @Nullable LivingEntity alarmTarget(AbstractColonyAntEntity ant, double range) {
        // Tries the siege entity, then the last attacker by UUID, then CombatTargets' nearest prey
        // around the last threat position. The first two must be prey for this ant and pass a
        // squared-distance range test.
        Level level = ant.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) return null;
        if (!threatActive(serverLevel.m_46467_())) return null;
        if (siegeEntity != null) {
            LivingEntity siege = resolveSiegeEntity(serverLevel, ant);
            if (siege != null && CombatTargets.isPrey(ant, siege) && ant.m_20280_(siege) <= range * range) return siege;
        }
        if (lastThreatEntity != null) {
            LivingEntity direct = findLivingByUuid(serverLevel, ant, lastThreatEntity, range);
            if (direct != null && CombatTargets.isPrey(ant, direct) && ant.m_20280_(direct) <= range * range) return direct;
        }
        if (lastThreatPos != null) {
            // Used even when the remembered position is older than THREAT_MEMORY, as long as a
            // siege keeps threatActive true.
            return CombatTargets.nearestPreyNear(ant, Vec3.m_82512_(lastThreatPos),
                    ColonyConstants.ALARM_TARGET_SEARCH_RADIUS);
        }
        return null;
    }

    /**
     * Does not check threatActive: a siege entity or a live last attacker within 64 blocks is
     * reported at any age, a remembered position only within THREAT_MEMORY, and the siege block
     * last.
     */
    public @Nullable Vec3 alarmPosition(ServerLevel level, Mob searcher) {
        if (siegeEntity != null) {
            LivingEntity siege = resolveSiegeEntity(level, searcher);
            if (siege != null) return siege.m_20182_();
        }
        if (lastThreatEntity != null) {
            LivingEntity direct = findLivingByUuid(level, searcher, lastThreatEntity, 64.0);
            if (direct != null) return direct.m_20182_();
        }
        if (lastThreatPos != null && level.m_46467_() - lastThreatTick
                <= ColonyConstants.THREAT_MEMORY) return Vec3.m_82512_(lastThreatPos);
        if (siegeBlock != null) return Vec3.m_82512_(siegeBlock);
        return null;
    }

    /** Records the nearest hostile mob within 20 blocks of the nest as the current threat. */
    private void scanForThreat(ServerLevel level, long now) {
        // No scan runs during a siege or while a threat is still remembered, so the first recorded
        // threat holds until it ages out. The box is 2 * radius wide and 16 tall, then filtered to
        // a sphere of radius around the nest centre.
        if (nestPos == null || siegeActive()) return;
        if (lastThreatPos != null) {
            if (now - lastThreatTick <= ColonyConstants.THREAT_MEMORY) return;
            lastThreatPos = null;
            lastThreatEntity = null;
        }
        Vec3 center = Vec3.m_82512_(nestPos);
        double radius = ColonyConstants.ALARM_NEST_SCAN_RADIUS;
        AABB watch = AABB.m_165882_(center, radius * 2, 16.0, radius * 2);
        LivingEntity found = level.m_6443_(LivingEntity.class, watch,
                candidate -> candidate instanceof Enemy && candidate.m_6084_()
                        && !(candidate instanceof Creeper) && !CombatTargets.isAquatic(candidate)
                        && candidate.m_20238_(center) <= radius * radius).stream()
                .min(Comparator.comparingDouble(candidate -> candidate.m_20238_(center))).orElse(null);
        if (found != null) {
            lastThreatEntity = found.m_20148_();
            lastThreatPos = found.m_20183_().m_7949_();
            lastThreatTick = now;
            touch();
            maybeEmergencyMuster(level, now);
        }
    }

    /**
     * Overwrites the current threat unconditionally, even during a siege or while another threat
     * is remembered, and may trigger a muster.
     */
    public void noteThreat(ServerLevel level, LivingEntity attacker) {
        if (level.m_5776_() || CombatTargets.isAquatic(attacker)) return;
        lastThreatEntity = attacker.m_20148_();
        lastThreatPos = attacker.m_20183_().m_7949_();
        lastThreatTick = level.m_46467_();
        touch();
        maybeEmergencyMuster(level, level.m_46467_());
    }

    public @Nullable FrassOrder frassOrder() {
        return frassOrder;
    }

    public @Nullable FrassOrder bridgeOrder() {
        return bridgeOrder;
    }

    /**
     * The same position is offered to both orders, and an order reporting completion is dropped at
     * once.
     */
    public void reportFrassPlaced(BlockPos pos) {
        if (frassOrder != null && frassOrder.reportPlaced(pos)) frassOrder = null;
        if (bridgeOrder != null && bridgeOrder.reportPlaced(pos)) bridgeOrder = null;
        touch();
    }

    /**
     * Runs on the census beat. A failed search waits FRASS_BRIDGE_RETRY, and an issued bridge
     * waits FRASS_BRIDGE_COOLDOWN before the next search; bridges are one block high.
     */
    private void maybeIssueBridge(ServerLevel level, long now) {
        if (bridgeOrder != null && bridgeOrder.isComplete()) bridgeOrder = null;
        if (nestPos == null || bridgeOrder != null || now < nextBridgeOrder) return;
        BridgeSite site = findBridgeSite(level);
        if (site == null) {
            // Retry in 30 s.
            nextBridgeOrder = now + ColonyConstants.FRASS_BRIDGE_RETRY;
            return;
        }
        bridgeOrder = new FrassOrder(FrassOrder.Shape.BRIDGE, site.origin(), site.direction(),
                site.length(), 1);
        nextBridgeOrder = now + ColonyConstants.FRASS_BRIDGE_COOLDOWN;
        touch();
    }

    /** The nearest bridgeable water crossing 6 to 32 blocks from the nest. */
    private @Nullable BridgeSite findBridgeSite(ServerLevel level) {
        // Scans columns in a ring 6 to 32 blocks out (squared 36 to 1024). Columns no closer than
        // the best site so far are skipped; in a column, y runs from 8 below to 4 above the nest,
        // and the first water cell with no fluid above that yields a site in any horizontal
        // direction wins.
        BlockPos anchor = nestPos;
        if (anchor == null) return null;
        final int radius = ColonyConstants.FRASS_BRIDGE_SCAN_RANGE;
        BridgeSite best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double horizontal = x * x + z * z;
                if (horizontal < 36.0 || horizontal > 1024.0 || horizontal >= bestDistance) continue;
                for (int y = -8; y <= 4; y++) {
                    BlockPos water = anchor.m_7918_(x, y, z);
                    if (!level.m_46749_(water) || !level.m_6425_(water).m_205070_(FluidTags.f_13131_)
                            || !level.m_6425_(water.m_7494_()).m_76178_()) continue;
                    for (Direction direction : Direction.Plane.HORIZONTAL) {
                        BridgeSite site = bridgeSite(level, water, direction);
                        if (site == null) continue;
                        best = site;
                        bestDistance = horizontal;
                        break;
                    }
                    // Leaves the y loop once this column produced the current best.
                    if (best != null && bestDistance == horizontal) break;
                }
            }
        }
        return best;
    }

    /**
     * A crossing of 2 to 12 water cells with a dry, collidable bank on both ends, open space above
     * both banks and a clear deck along the span.
     */
    private @Nullable BridgeSite bridgeSite(ServerLevel level, BlockPos firstWater, Direction direction) {
        // Example, if 4 is within the span limits: going east, three more water cells and then dry
        // ground give water = 4. landing is that ground cell, start is the cell west of the first
        // water, and the site begins above start with length 6, covering both banks. A span ending
        // in an unloaded chunk is rejected.
        int water = 1;
        BlockPos scan = firstWater.m_121945_(direction);
        while (water <= ColonyConstants.FRASS_BRIDGE_MAX_SPAN && level.m_46749_(scan)
                && level.m_6425_(scan).m_205070_(FluidTags.f_13131_)
                && level.m_6425_(scan.m_7494_()).m_76178_()) {
            ++water;
            scan = scan.m_121945_(direction);
        }
        if (water < ColonyConstants.FRASS_BRIDGE_MIN_SPAN || water > ColonyConstants.FRASS_BRIDGE_MAX_SPAN
                || !level.m_46749_(scan)) return null;
        BlockPos landing = scan;
        BlockPos start = firstWater.m_121945_(direction.m_122424_());
        if (!level.m_46749_(start) || level.m_6425_(landing).m_205070_(FluidTags.f_13131_)
                || level.m_6425_(start).m_205070_(FluidTags.f_13131_)
                || level.m_8055_(start).m_60812_(level, start).m_83281_()
                || level.m_8055_(landing).m_60812_(level, landing).m_83281_()
                || !level.m_8055_(start.m_7494_()).m_247087_()
                || !level.m_8055_(landing.m_7494_()).m_247087_()) return null;
        // Each cell directly above the water span must be replaceable and free of fluid to take
        // the deck.
        for (int i = 1; i <= water; i++) {
            BlockPos deck = firstWater.m_5484_(direction, i - 1).m_7494_();
            if (!level.m_46749_(deck) || !level.m_8055_(deck).m_247087_()
                    || !level.m_6425_(deck).m_76178_()) return null;
        }
        return new BridgeSite(start.m_7494_(), direction, water + 2);
    }

    /**
     * Orders a frass structure between the nest and a threat within 32 blocks: a bridge toward a
     * threat below, a wall against one above, otherwise a barricade.
     */
    private void maybeIssueDefense(ServerLevel level, long now) {
        // Also on the census beat: one order at a time, spaced by FRASS_ORDER_COOLDOWN. A threat
        // farther than DEFENSE_THREAT_RADIUS horizontally is ignored without starting the
        // cooldown.
        if (frassOrder != null && frassOrder.isComplete()) frassOrder = null;
        if (nestPos == null || frassOrder != null || now < nextFrassOrder) return;
        BlockPos threat = nearestThreat(level, now);
        if (threat == null) return;
        double toX = threat.m_123341_() + 0.5 - (nestPos.m_123341_() + 0.5);
        double toZ = threat.m_123343_() + 0.5 - (nestPos.m_123343_() + 0.5);
        if (toX * toX + toZ * toZ
                > ColonyConstants.DEFENSE_THREAT_RADIUS * ColonyConstants.DEFENSE_THREAT_RADIUS) return;
        int verticalDelta = threat.m_123342_() - nestPos.m_123342_();
        // The flattened vector picks the dominant horizontal axis: a threat 10 east and 4 north
        // gives EAST.
        Direction direction = Direction.m_122366_(toX, 0.0, toZ);
        FrassOrder.Shape shape;
        Direction across;
        int width;
        int height;
        int offset;
        // A threat 5 below gives a BRIDGE along the threat direction starting 3 blocks out; 5
        // above gives a WALL 6 blocks out; within 2 blocks of nest height gives a BARRICADE 4
        // blocks out. Walls and barricades run along the clockwise turn, crosswise to the threat.
        if (verticalDelta <= -3) {
            shape = FrassOrder.Shape.BRIDGE;
            across = direction;
            width = ColonyConstants.FRASS_BRIDGE_LENGTH;
            height = 1;
            offset = 3;
        } else if (verticalDelta >= 3) {
            shape = FrassOrder.Shape.WALL;
            across = direction.m_122427_();
            width = ColonyConstants.FRASS_WALL_LENGTH;
            height = ColonyConstants.FRASS_WALL_HEIGHT;
            offset = 6;
        } else {
            shape = FrassOrder.Shape.BARRICADE;
            across = direction.m_122427_();
            width = ColonyConstants.FRASS_BARRICADE_LENGTH;
            height = ColonyConstants.FRASS_BARRICADE_HEIGHT;
            offset = 4;
        }
        frassOrder = new FrassOrder(shape, nestPos.m_5484_(direction, offset), across, width, height);
        nextFrassOrder = now + ColonyConstants.FRASS_ORDER_COOLDOWN;
        touch();
    }

    /** The active threat's location: the live siege entity, the siege block, a recent threat,
     * or a nearby hostile player. */
    private @Nullable BlockPos nearestThreat(ServerLevel level, long now) {
        // Order: the live, non-aquatic siege entity, the siege block, a remembered threat within
        // THREAT_MEMORY, then the nearest hostile player within 32 blocks of the domain centre.
        if (siegeEntity != null) {
            Entity live = level.m_8791_(siegeEntity);
            if (live != null && live.m_6084_()
                    && !CombatTargets.isAquatic(live)) {
                return live.m_20183_();
            }
        }
        if (siegeBlock != null) return siegeBlock;
        if (lastThreatPos != null && now - lastThreatTick <= ColonyConstants.THREAT_MEMORY) return lastThreatPos;
        BlockPos anchor = domainCenter();
        if (anchor == null) return null;
        MinecraftServer server = level.m_7654_();
        if (server == null) return null;
        ServerPlayer player = nearestHostilePlayer(server, now,
                anchor.m_123341_() + 0.5, anchor.m_123342_() + 0.5, anchor.m_123343_() + 0.5, 32.0);
        return player == null ? null : player.m_20183_();
    }

    // ---- Relationships ----------------------------------------------------------------
    /** Marks a player hostile for 24,000 ticks from {@code now}. */
    public void markHostile(UUID playerId, long now) {
        // A later mark replaces the expiry, so marking again sets a full duration from now.
        hostility.put(playerId, now + ColonyConstants.HOSTILITY_DURATION);
        touch();
    }

    public int reputation(UUID playerId) {
        return Math.max(0, reputation.getOrDefault(playerId, 0));
    }

    /** Adjusts reputation within 0..200; at 100 or more the player's hostility is lifted. */
    public int addReputation(UUID playerId, int delta) {
        // A zero delta returns the current value without storing an entry. Example: 90 + 30 gives
        // 120, which lifts hostility; 190 + 30 clamps to 200.
        if (delta == 0) return reputation(playerId);
        int value = Math.max(0, Math.min(200, reputation(playerId) + delta));
        reputation.put(playerId, value);
        if (value >= 100) hostility.remove(playerId);
        touch();
        return value;
    }

    /** Resets reputation to zero and marks the player hostile. */
    public void resetReputation(UUID playerId, long now) {
        // Storing 0 stops an old high reputation from overriding the fresh hostile mark in
        // isHostile.
        reputation.put(playerId, 0);
        markHostile(playerId, now);
    }

    public boolean isHostile(UUID playerId, long now) {
        // Reputation of 100 or more overrides any stored expiry.
        if (reputation(playerId) >= 100) return false;
        Long until = hostility.get(playerId);
        return until != null && until > now;
    }

    /** The nearest live, non-creative hostile player in this colony's dimension within range. */
    public @Nullable ServerPlayer nearestHostilePlayer(MinecraftServer server,
                                                       long now, double x, double y, double z, double range) {
        // bestDist starts at range squared, so only players within range can win, and ties replace
        // the earlier pick. Expired entries, offline, dead, creative or spectator players and
        // other dimensions are skipped; reputation is not read here.
        ServerPlayer best = null;
        double bestDist = range * range;
        for (var entry : hostility.entrySet()) {
            if (entry.getValue() <= now) continue;
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player == null || !player.m_6084_()
                    || player.m_7500_() || player.m_5833_()) continue;
            if (!player.m_9236_().m_46472_().equals(dimension)) continue;
            double d = player.m_20275_(x, y, z);
            if (d <= bestDist) { bestDist = d; best = player; }
        }
        return best;
    }

    private void pruneHostility(long now) {
        hostility.entrySet().removeIf(e -> e.getValue() <= now);
    }

    private void pruneUncatalogued(long now) {
        uncatalogued.entrySet().removeIf(e -> e.getValue() <= now);
    }

    // ---- Progression ------------------------------------------------------------------
    public int iq() { return iq; }

    public void setIq(int value) {
        // Clamps to at least 1; the upper bound is already int's maximum.
        this.iq = Math.max(1, Math.min(Integer.MAX_VALUE, value));
        touch();
    }

    public List<ColonyUpgrade> upgrades() {
        return ColonyUpgrade.unlocked(iq());
    }

    public @Nullable ColonyUpgrade nextUpgrade() { return ColonyUpgrade.next(iq()); }
    public @Nullable ColonyMilestone nextMilestone() { return ColonyMilestone.next(iq()); }
    public @Nullable ColonyUpgrade highestUpgrade() { return ColonyUpgrade.highest(iq()); }

    /**
     * The aura methods return an effect level, with -1 meaning none. auraActive looks only at
     * resistance and strength.
     */
    public int auraStrength() {
        if (iq >= ColonyConstants.IQ_BEACON_NEST) return 1;
        if (iq >= ColonyConstants.IQ_COMBINED_ARMS) return 0;
        return -1;
    }
    public int auraResistance() {
        if (iq >= ColonyConstants.IQ_BEACON_NEST) return 1;
        if (iq >= ColonyConstants.IQ_CHITIN_MOLT) return 0;
        return -1;
    }
    public int auraHealthBoost() {
        return iq >= ColonyConstants.IQ_BEACON_NEST ? 1 : -1;
    }
    public int auraRegeneration() {
        return iq >= ColonyConstants.IQ_BEACON_NEST ? 1 : -1;
    }
    public int auraSpeed() {
        return iq >= ColonyConstants.IQ_BEACON_NEST ? 1 : -1;
    }
    public boolean auraActive() { return auraResistance() >= 0 || auraStrength() >= 0; }

    public int biomassPerDayBonus() {
        return iq >= ColonyConstants.IQ_SELF_SUSTAINING ? ColonyConstants.SELF_SUSTAINING_BIOMASS_PER_DAY : 0;
    }

    public int chunkAllowanceBonus() {
        return iq >= ColonyConstants.IQ_OUTPOSTS ? ColonyConstants.OUTPOST_EXTRA_CHUNKS : 0;
    }

    // ---- Readings -----------------------------------------------------------------------
    public int biomass() { return biomass; }
    public int workersSeen() { return workersSeen; }
    public int soldiersSeen() { return soldiersSeen; }
    public int foragersSeen() { return foragersSeen; }
    public int spongeSeen() { return spongeSeen; }
    public int plasterSeen() { return plasterSeen; }
    public int nurseSeen() { return nurseSeen; }
    public int scoutsSeen() { return scoutsSeen; }
    public int eggsSeen() { return eggsSeen; }
    public int larvaeSeen() { return larvaeSeen; }
    public int broodSeen() { return eggsSeen + larvaeSeen; }
    public int storageRoomCount() { return storageChunks.size(); }

    public int heldChunks() { return chunkNetwork.size(); }
    public int heldChunks(ColonyChunkNetwork.Zone zone) { return chunkNetwork.count(zone); }

    public int totalWorkerLosses() { return totalWorkerLosses; }
    public int totalSoldierLosses() { return totalSoldierLosses; }
    public int trainersSeen() { return trainersSeen; }
    public int wingedGuardsSeen() { return wingedGuardsSeen; }
    public int suicideBombersSeen() { return suicideBombersSeen; }
    public int bombersSeen() { return bombersSeen; }
    public int destroyersSeen() { return destroyersSeen; }
    public long lastMusterTick() { return lastMusterTick; }

    /** A quarter of the workers (at least 2), two per recent worker death and one per 2,500 IQ, capped at 60. */
    public int soldierTarget(long now) {
        // Casualties are pruned first so the death count is current. Example, if the share were 25
        // percent: 40 workers give 10, two recent deaths add 2 * SOLDIER_PER_CASUALTY_DEMAND, IQ
        // adds iq / SOLDIER_PER_IQ, and the sum is capped at SOLDIER_CAP.
        pruneCasualties(now);
        int target = Math.max(2, workersSeen * ColonyConstants.SOLDIER_GUARD_SHARE_PERCENT / 100);
        target += workerDeathTicks.size() * ColonyConstants.SOLDIER_PER_CASUALTY_DEMAND;
        target += iq / ColonyConstants.SOLDIER_PER_IQ;
        return Math.min(target, ColonyConstants.SOLDIER_CAP);
    }

    public int recentWorkerDeaths(long now) {
        pruneCasualties(now);
        return workerDeathTicks.size();
    }

    /** Drops worker deaths older than 6000 ticks. */
    private void pruneCasualties(long now) {
        // Deaths at exactly now - CASUALTY_PRESSURE_WINDOW are dropped too. registerLoss appends
        // the current tick, so the deque is in death order and pruning can stop at the first
        // recent entry.
        long floor = now - ColonyConstants.CASUALTY_PRESSURE_WINDOW;
        while (!workerDeathTicks.isEmpty() && workerDeathTicks.peekFirst() <= floor) {
            workerDeathTicks.pollFirst();
        }
    }

    /** The special castes unlocked from 200,000 IQ, each capped and paid for in biomass. */
    private @Nullable EntityType<? extends Mob> decidePostHundredKCaste(long now) {
        // Priority is destroyer, bomber, suicide bomber, winged guard, trainer. Each needs its IQ
        // threshold, room under its cap and enough biomass, and the suicide bomber also needs a
        // siege or a recent worker death. Biomass is only checked here; evolveLarva charges it.
        if (iq >= ColonyConstants.IQ_ANT_DESTROYER && destroyersSeen < ColonyConstants.DESTROYER_CAP
                && biomass >= ColonyConstants.DESTROYER_BIOMASS_COST) return ModEntities.ANT_DESTROYER.get();
        if (iq >= ColonyConstants.IQ_BOMBER && bombersSeen < ColonyConstants.BOMBER_CAP
                && biomass >= ColonyConstants.BOMBER_BIOMASS_COST) return ModEntities.BOMBER.get();
        if (iq >= ColonyConstants.IQ_SUICIDE_BOMBER && suicideBombersSeen < ColonyConstants.SUICIDE_BOMBER_CAP
                && biomass >= ColonyConstants.SUICIDE_BOMBER_BIOMASS_COST
                && (siegeActive() || recentWorkerDeaths(now) > 0)) return ModEntities.SUICIDE_BOMBER.get();
        if (iq >= ColonyConstants.IQ_WINGED_GUARD && wingedGuardsSeen < ColonyConstants.WINGED_GUARD_CAP
                && biomass >= ColonyConstants.WINGED_GUARD_BIOMASS_COST) return ModEntities.WINGED_GUARD.get();
        if (iq >= ColonyConstants.IQ_TRAINER && trainersSeen < ColonyConstants.TRAINER_CAP
                && biomass >= ColonyConstants.TRAINER_BIOMASS_COST) return ModEntities.TRAINER.get();
        return null;
    }

    public EntityType<? extends Mob> decideWorkerType(long now) {
        // Support castes are filled in fixed order until each meets its target, then gardeners and
        // brewers, the special castes, the endgame castes, plain workers and finally soldiers. It
        // returns null when no branch applies, for example with workers and soldiers both at their
        // caps.
        if (nurseSeen < nurseTarget()) return ModEntities.NURSE.get();
        if (scoutsSeen < scoutTarget()) return ModEntities.SCOUT.get();
        if (spongeSeen < spongeTarget()) return ModEntities.SPONGE_BEARER.get();
        if (plasterSeen < plasterTarget(now)) return ModEntities.FRASS_PLASTERER.get();
        if (iq >= ColonyConstants.IQ_LIVESTOCK
                && gardenersSeen < ColonyConstants.GARDENER_CAP) return ModEntities.GARDENER.get();
        if (iq >= ColonyConstants.IQ_POTIONS
                && brewersSeen < ColonyConstants.BREWER_CAP) return ModEntities.BREWER.get();
        EntityType<? extends Mob> specialCaste = decidePostHundredKCaste(now);
        if (specialCaste != null) return specialCaste;
        if (iq >= ColonyConstants.IQ_ENDGAME_CASTES) {
            if (healersSeen < ColonyConstants.HEALER_CAP) return ModEntities.ANT_HEALER.get();
            if (wardensSeen < ColonyConstants.WARDEN_CAP) return ModEntities.ANT_WARDEN.get();
            if (turretsSeen < ColonyConstants.TURRET_CAP) return ModEntities.ANT_TURRET.get();
            if (spittersSeen < ColonyConstants.SPITTER_CAP) return ModEntities.ANT_SPITTER.get();
            if (tanksSeen < ColonyConstants.TANK_CAP) return ModEntities.ANT_TANK.get();
            if (crushersSeen < ColonyConstants.CRUSHER_CAP) return ModEntities.ANT_CRUSHER.get();
        }
        if (workersSeen < ColonyConstants.WORKER_CAP) return ModEntities.WORKER.get();
        if (soldiersSeen < ColonyConstants.SOLDIER_CAP && biomass >= 2) return ModEntities.SOLDIER.get();
        return null;
    }

    /**
     * Special castes come first; then a soldier whenever workers have reached
     * WORKER_BREEDING_FLOOR, soldiers are below soldierTarget and 2 biomass is available;
     * otherwise the worker-side choice.
     */
    public EntityType<? extends Mob> chooseOffspringType(long now) {
        EntityType<? extends Mob> specialCaste = decidePostHundredKCaste(now);
        if (specialCaste != null) return specialCaste;
        if (workersSeen >= ColonyConstants.WORKER_BREEDING_FLOOR && soldiersSeen < soldierTarget(now)
                && biomass >= 2) return ModEntities.SOLDIER.get();
        return decideWorkerType(now);
    }

    /** Picks a larva's caste and charges its biomass cost. */
    public EntityType<? extends Mob> evolveLarva(ServerLevel level) {
        // Charges the chosen caste's cost, floored at zero: 2 for a soldier, and the
        // ColonyConstants cost for a tank or a special caste. The tank is chosen without a biomass
        // check, so its charge can empty the store.
        EntityType<? extends Mob> type = chooseOffspringType(level.m_46467_());
        if (type == ModEntities.SOLDIER.get()) {
            biomass = Math.max(0, biomass - 2);
            touch();
        } else if (type == ModEntities.ANT_TANK.get()) {
            biomass = Math.max(0, biomass - ColonyConstants.TANK_BIOMASS_COST);
            touch();
        } else if (type == ModEntities.ANT_DESTROYER.get()) {
            biomass = Math.max(0, biomass - ColonyConstants.DESTROYER_BIOMASS_COST);
            touch();
        } else if (type == ModEntities.BOMBER.get()) {
            biomass = Math.max(0, biomass - ColonyConstants.BOMBER_BIOMASS_COST);
            touch();
        } else if (type == ModEntities.WINGED_GUARD.get()) {
            biomass = Math.max(0, biomass - ColonyConstants.WINGED_GUARD_BIOMASS_COST);
            touch();
        } else if (type == ModEntities.TRAINER.get()) {
            biomass = Math.max(0, biomass - ColonyConstants.TRAINER_BIOMASS_COST);
            touch();
        } else if (type == ModEntities.SUICIDE_BOMBER.get()) {
            biomass = Math.max(0, biomass - ColonyConstants.SUICIDE_BOMBER_BIOMASS_COST);
            touch();
        }
        return type;
    }

    public String nextOffspringDutyName(long now) {
        // Reports the registry path of the caste chooseOffspringType would pick, without charging
        // biomass; a null choice reads as worker.
        EntityType<? extends Mob> offspring = chooseOffspringType(now);
        ResourceLocation key = offspring == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(offspring);
        return key == null ? "worker" : key.m_135815_();
    }

    /** One nurse per eight workers, three more while the queen is below 75% health, capped at 20. */
    public int nurseTarget() {
        // Example: 20 workers give 2, and a queen below 75% health adds 3 for 5, still capped at
        // NURSE_CAP. No queen reference adds nothing.
        int target = Math.min(ColonyConstants.NURSE_CAP, Math.max(1, workersSeen / 8));
        QueenEntity queen = liveQueen;
        if (queen != null && queen.m_21223_() < queen.m_21233_() * 0.75F) target += 3;
        return Math.min(ColonyConstants.NURSE_CAP, target);
    }

    public int spongeTarget() {
        // At least 2, one per five workers: 17 workers give 3, capped at SPONGE_BEARER_CAP.
        return Math.min(ColonyConstants.SPONGE_BEARER_CAP, Math.max(2, workersSeen / 5));
    }

    public int scoutTarget() {
        // One plus one per twelve workers: 30 workers give 3.
        return Math.min(ColonyConstants.SCOUT_CAP, Math.max(1, 1 + workersSeen / 12));
    }

    public int plasterTarget(long now) {
        // One per ten workers plus one per two recent worker deaths, at least 2: 35 workers and 3
        // deaths give 3 + 1 = 4.
        return Math.min(ColonyConstants.FRASS_PLASTERER_CAP,
                Math.max(2, workersSeen / 10 + recentWorkerDeaths(now) / 2));
    }

    /** Moist brood hatches in 75% of the base delay. */
    private int hatchDelay(int base, long now) {
        // Integer math floored at 1 tick: with a percent of 75, base 400 becomes 300 while
        // broodMoisture is still ahead of now.
        if (broodMoisture > now) return Math.max(1, base * ColonyConstants.BROOD_MOISTURE_TIME_PERCENT / 100);
        return base;
    }

    public void moisturizeBrood(ServerLevel level) {
        if (level.m_5776_()) return;
        // Keeps the later of the current expiry and now + BROOD_MOISTURE_DURATION, so a new
        // application never shortens the window.
        broodMoisture = Math.max(broodMoisture, level.m_46467_() + ColonyConstants.BROOD_MOISTURE_DURATION);
        touch();
    }

    public long broodMoistureTicks(long now) {
        return Math.max(0L, broodMoisture - now);
    }

    /** From 450,000 IQ, a threat within 32 blocks of the nest summons 5 tanks and 10 soldiers for
     *  140 biomass, at most once per 360,000 ticks. */
    private void maybeEmergencyMuster(ServerLevel level, long now) {
        // Called from scanForThreat and noteThreat. The threat must be within 32 blocks (squared
        // 1024) of the nest and the cooldown must have passed; the cost is paid up front.
        if (iq < ColonyConstants.IQ_EMERGENCY_MUSTER || nestPos == null || lastThreatPos == null) return;
        if (now < lastMusterTick + ColonyConstants.MUSTER_COOLDOWN_TICKS) return;
        double reach = 32.0;
        if (lastThreatPos.m_123331_(nestPos) > reach * reach) return;
        if (biomass < ColonyConstants.MUSTER_BIOMASS_COST || !spendBiomass(ColonyConstants.MUSTER_BIOMASS_COST)) return;
        // The cooldown starts before summoning, so a muster whose spawns partly fail still counts.
        lastMusterTick = now;
        touch();
        for (int i = 0; i < ColonyConstants.MUSTER_TANKS; i++) summonMusterBody(level, ModEntities.ANT_TANK.get());
        for (int i = 0; i < ColonyConstants.MUSTER_SOLDIERS; i++) summonMusterBody(level, ModEntities.SOLDIER.get());
        BlockPos nest = nestPos;
        level.m_8767_(ParticleTypes.f_123796_, nest.m_123341_() + 0.5, nest.m_123342_() + 1.2,
                nest.m_123343_() + 0.5, 60, 2.5, 1.0, 2.5, 0.08);
    }

    private void summonMusterBody(ServerLevel level, EntityType<? extends Mob> type) {
        // Each body gets its own spot, is bonded to this colony before spawn finalisation and set
        // to full health after it, and only then is added to the level.
        BlockPos spot = musterSpot(level);
        if (spot == null) return;
        Mob mob = type.m_20615_(level);
        if (mob == null) return;
        mob.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (mob instanceof AbstractColonyAntEntity ant) {
            ant.bondToColony(colonyId);
            ant.m_6518_(level, level.m_6436_(spot), MobSpawnType.EVENT, null, null);
            ant.m_21153_(ant.m_21233_());
        }
        level.m_7967_(mob);
    }

    /** A random standable spot within 8 blocks of the nest, falling back to the spawn spot. */
    private @Nullable BlockPos musterSpot(ServerLevel level) {
        // Up to 64 random columns within 8 blocks of the nest, each scanned from 4 above to 6
        // below for a collidable floor with two replaceable cells above it, falling back to
        // findSpawnSpot.
        BlockPos base = nestPos;
        if (base == null) return null;
        for (int attempt = 0; attempt < 64; attempt++) {
            int dx = level.f_46441_.m_188503_(17) - 8;
            int dz = level.f_46441_.m_188503_(17) - 8;
            for (int y = base.m_123342_() + 4; y >= base.m_123342_() - 6; y--) {
                BlockPos floor = new BlockPos(base.m_123341_() + dx, y, base.m_123343_() + dz);
                if (!level.m_46749_(floor) || level.m_8055_(floor).m_60812_(level, floor).m_83281_()) continue;
                BlockPos feet = floor.m_7494_();
                if (level.m_8055_(feet).m_247087_() && level.m_8055_(feet.m_7494_()).m_247087_()) return feet;
            }
        }
        return findSpawnSpot(level);
    }

    public ColonyStrength colonyStrength(long now) {
        // population scales STRENGTH_POPULATION_POINTS by (workers + soldiers) / 170 with no cap;
        // stores rise linearly up to STRENGTH_STORE_SATURATION biomass and stay flat after;
        // vitality loses points per recent worker death and during a siege, floored at 0.
        double population = ColonyConstants.STRENGTH_POPULATION_POINTS * (workersSeen + soldiersSeen) / 170.0;
        double stores = ColonyConstants.STRENGTH_STORE_POINTS
                * Math.min(biomass, ColonyConstants.STRENGTH_STORE_SATURATION) / ColonyConstants.STRENGTH_STORE_SATURATION;
        double vitality = ColonyConstants.STRENGTH_VITALITY_POINTS
                - recentWorkerDeaths(now) * ColonyConstants.STRENGTH_VITALITY_PER_DEATH;
        if (siegeActive()) vitality -= ColonyConstants.STRENGTH_SIEGE_PENALTY;
        vitality = Math.max(0.0, vitality);
        return new ColonyStrength(population + stores + vitality, population, stores, vitality);
    }

    public int totalHarvests() { return totalHarvests; }

    /**
     * Read-only views; the snapshots inside are the same objects this brain updates.
     */
    public Map<ResourceLocation, IntelligenceSnapshot> entityIntel() {
        return Collections.unmodifiableMap(entityIntel);
    }

    public Map<ResourceLocation, IntelligenceSnapshot> structureIntel() {
        return Collections.unmodifiableMap(structureIntel);
    }

    public List<QuarryOrder> quarries() {
        return Collections.unmodifiableList(quarries);
    }

    /** The nest, else the last queen position, else null when neither is known. */
    private @Nullable BlockPos domainCenter() {
        // A queen position of exactly (0, 0, 0) counts as unknown; otherwise it is floored to a
        // block position.
        if (nestPos != null) return nestPos;
        if (lastQueenX == 0.0 && lastQueenY == 0.0 && lastQueenZ == 0.0) return null;
        return BlockPos.m_274561_(lastQueenX, lastQueenY, lastQueenZ);
    }

    public void addBiomass(int amount) {
        if (amount > 0) {
            biomass += amount;
            touch();
        }
    }

    /**
     * All or nothing: zero, negative or unaffordable amounts change nothing and return false.
     */
    public boolean spendBiomass(int amount) {
        if (amount > 0 && biomass >= amount) {
            biomass -= amount;
            touch();
            return true;
        }
        return false;
    }

    public int potionCharges() { return potionCharges; }

    public void addPotionCharge() {
        // A charge beyond POTION_CHARGE_MAX is ignored.
        if (potionCharges < ColonyConstants.POTION_CHARGE_MAX) {
            potionCharges++;
            touch();
        }
    }

    public boolean takePotionCharge() {
        if (potionCharges <= 0) return false;
        potionCharges--;
        touch();
        return true;
    }

    public void inheritIq(int inheritedIq) {
        // Only raises IQ, never lowers it.
        if (inheritedIq > iq) {
            iq = inheritedIq;
            touch();
        }
    }

    /** At most once per 6000 ticks: from 5,000 IQ a flying foundress may escape; otherwise a larva
     *  near the nest becomes the new queen. */
    public boolean trySuccession(ServerLevel level) {
        // The cooldown stamp is written before either attempt, so a failed attempt also waits a
        // full SUCCESSION_COOLDOWN. A successful flying escape returns false because no queen was
        // installed at this nest.
        if (nestPos == null) return false;
        long now = level.m_46467_();
        if (now - lastSuccessionTick < ColonyConstants.SUCCESSION_COOLDOWN) return false;
        lastSuccessionTick = now;
        touch();
        if (iq >= ColonyConstants.IQ_FLYING_QUEEN && tryFlyingEscape(level)) return false;
        return tryBroodSuccessor(level);
    }

    private boolean tryFlyingEscape(ServerLevel level) {
        BlockPos nest = nestPos;
        if (nest == null) return false;
        BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, nest);
        if (!level.m_46749_(surface)) return false;
        // The foundress is dispatched at the surface above the nest and carries this colony's IQ.
        QueenEntity foundress = QueenEntity.dispatchArrival(level, surface, nest.m_123342_(), level.f_46441_, true);
        if (foundress == null) return false;
        foundress.setInheritedIq(iq);
        level.m_8767_(ParticleTypes.f_123748_, foundress.m_20185_(), foundress.m_20186_() + 1.0, foundress.m_20189_(),
                18, 0.7, 0.7, 0.7, 0.02);
        return true;
    }

    private boolean tryBroodSuccessor(ServerLevel level) {
        BlockPos nest = nestPos;
        if (nest == null) return false;
        // Uses the first larva found within SUCCESSOR_LARVA_RANGE of the nest block. The heir mark
        // is set before the queen is added to the level and cleared after a successful add;
        // settleAt then restores the nest and restarts the born tick and schedules.
        List<AntLarvaEntity> larvae = level.m_45976_(AntLarvaEntity.class,
                new AABB(nest).m_82400_(ColonyConstants.SUCCESSOR_LARVA_RANGE));
        if (larvae.isEmpty()) return false;
        QueenEntity successor = ModEntities.QUEEN.get().m_20615_(level);
        if (successor == null) return false;
        larvae.get(0).m_146870_();
        successor.m_7678_(nest.m_123341_() + 0.5, nest.m_123342_() + 1.2, nest.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360.0F, 0.0F);
        successor.setStage(QueenEntity.QueenStage.SETTLED);
        successor.bondToColony(colonyId);
        successor.markSuccessionHeir();
        successor.m_21153_(successor.m_21233_());
        if (!level.m_7967_(successor)) return false;
        successor.clearSuccessionHeir();
        liveQueen = successor;
        settled = true;
        settleAt(nest, level.m_46467_());
        level.m_8767_(ParticleTypes.f_123748_, nest.m_123341_() + 0.5, nest.m_123342_() + 1.5, nest.m_123343_() + 0.5,
                20, 0.8, 0.7, 0.8, 0.02);
        return true;
    }

    // ---- Persistence ------------------------------------------------------------------
    public CompoundTag save() {
        // Census tallies, uncatalogued sightings, the worker-death window, the threat record, the
        // live queen reference, nextIqTick and most schedule ticks are not written; nextGrowthTick
        // and nextBridgeOrder are. Positions are stored as packed longs.
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", colonyId);
        tag.m_128359_("Dimension", dimension.m_135782_().toString());
        tag.m_128379_("Settled", settled);
        if (nestPos != null) tag.m_128356_("Nest", nestPos.m_121878_());
        tag.m_128347_("QueenX", lastQueenX);
        tag.m_128347_("QueenY", lastQueenY);
        tag.m_128347_("QueenZ", lastQueenZ);
        tag.m_128356_("Born", colonyBornTick);
        tag.m_128405_("Biomass", biomass);
        tag.m_128405_("Iq", iq);
        tag.m_128405_("PotionCharges", potionCharges);
        tag.m_128356_("LastSuccession", lastSuccessionTick);
        tag.m_128379_("Fortified", fortified);
        tag.m_128379_("ShellClad", shellClad);
        tag.m_128405_("FortifyProgress", fortifyProgress);
        tag.m_128405_("ShellCladProgress", shellCladProgress);
        tag.m_128379_("ShelterTree", shelterTreeGrown);
        tag.m_128405_("ShelterTreeVersion", shelterTreeVersion);
        tag.m_128405_("ShelterTreeHeight", shelterTreeHeight);
        tag.m_128359_("MouthHeading", mouthHeading == null ? "" : mouthHeading.m_122433_());
        tag.m_128405_("ShelterMouthY", shelterMouthY);
        tag.m_128405_("WorkerLosses", totalWorkerLosses);
        tag.m_128405_("SoldierLosses", totalSoldierLosses);
        tag.m_128405_("Harvests", totalHarvests);
        tag.m_128405_("NextQuarryId", nextQuarryId);
        tag.m_128356_("NextGrowth", nextGrowthTick);
        if (siegeEntity != null) tag.m_128362_("SiegeEntity", siegeEntity);
        if (siegeBlock != null) tag.m_128356_("SiegeBlock", siegeBlock.m_121878_());
        tag.m_128356_("SiegeRaised", siegeRaisedTick);
        ListTag intel = new ListTag();
        for (IntelligenceSnapshot snap : entityIntel.values()) intel.add(snap.save());
        tag.m_128365_("EntityIntel", intel);
        ListTag structIntel = new ListTag();
        for (IntelligenceSnapshot snap : structureIntel.values()) structIntel.add(snap.save());
        tag.m_128365_("StructureIntel", structIntel);
        ListTag hatred = new ListTag();
        for (var entry : hostility.entrySet()) {
            CompoundTag grudge = new CompoundTag();
            grudge.m_128362_("Player", entry.getKey());
            grudge.m_128356_("Until", entry.getValue());
            hatred.add(grudge);
        }
        tag.m_128365_("Hostility", hatred);
        ListTag standing = new ListTag();
        for (var entry : reputation.entrySet()) {
            CompoundTag rep = new CompoundTag();
            rep.m_128362_("Player", entry.getKey());
            rep.m_128405_("Value", entry.getValue());
            standing.add(rep);
        }
        tag.m_128365_("Reputation", standing);
        ListTag replacements = new ListTag();
        for (long due : replacementQueue) {
            CompoundTag loss = new CompoundTag();
            loss.m_128356_("Due", due);
            replacements.add(loss);
        }
        tag.m_128365_("Replacements", replacements);
        ListTag quarryList = new ListTag();
        for (QuarryOrder order : quarries) quarryList.add(order.save());
        tag.m_128365_("Quarries", quarryList);
        if (nestBlueprint != null) tag.m_128365_("NestBlueprint", nestBlueprint.save());
        if (foodStorePos != null) tag.m_128356_("FoodStore", foodStorePos.m_121878_());
        // Sets are written as arrays in iteration order, so storage rooms keep their oldest-first
        // order, which the trimming in graduateQuarries depends on after load.
        tag.m_128388_("FoodStores", foodStorePositions.stream().mapToLong(Long::longValue).toArray());
        tag.m_128388_("ProtectedCorridor", protectedCorridor.stream().mapToLong(Long::longValue).toArray());
        if (refusePos != null) tag.m_128356_("RefuseSite", refusePos.m_121878_());
        tag.m_128356_("BroodMoisture", broodMoisture);
        tag.m_128388_("StorageRooms", storageChunks.stream().mapToLong(Long::longValue).toArray());
        tag.m_128356_("LastMuster", lastMusterTick);
        if (frassOrder != null) tag.m_128365_("FrassOrder", frassOrder.save());
        if (bridgeOrder != null) tag.m_128365_("BridgeOrder", bridgeOrder.save());
        tag.m_128356_("NextBridgeOrder", nextBridgeOrder);
        return tag;
    }

    public static ColonyIntelligenceBrain load(CompoundTag tag) {
        ResourceKey<Level> dim;
        try {
            // A missing or malformed dimension string falls back to the overworld key instead of
            // failing the load.
            dim = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("Dimension")));
        } catch (Exception ex) {
            dim = Level.f_46428_;
        }
        ColonyIntelligenceBrain brain = new ColonyIntelligenceBrain(tag.m_128342_("Id"), dim);
        brain.settled = tag.m_128471_("Settled");
        if (tag.m_128441_("Nest")) brain.nestPos = BlockPos.m_122022_(tag.m_128454_("Nest"));
        brain.lastQueenX = tag.m_128459_("QueenX");
        brain.lastQueenY = tag.m_128459_("QueenY");
        brain.lastQueenZ = tag.m_128459_("QueenZ");
        brain.colonyBornTick = tag.m_128454_("Born");
        brain.biomass = tag.m_128451_("Biomass");
        // IQ is floored at 1, and potion charges and both progress counters at 0.
        brain.iq = Math.max(1, tag.m_128451_("Iq"));
        brain.potionCharges = Math.max(0, tag.m_128451_("PotionCharges"));
        brain.lastSuccessionTick = tag.m_128454_("LastSuccession");
        brain.fortified = tag.m_128471_("Fortified");
        brain.shellClad = tag.m_128471_("ShellClad");
        brain.fortifyProgress = Math.max(0, tag.m_128451_("FortifyProgress"));
        brain.shellCladProgress = Math.max(0, tag.m_128451_("ShellCladProgress"));
        brain.shelterTreeGrown = tag.m_128471_("ShelterTree");
        brain.shelterTreeVersion = tag.m_128451_("ShelterTreeVersion");
        brain.shelterTreeHeight = tag.m_128451_("ShelterTreeHeight");
        String heading = tag.m_128461_("MouthHeading");
        brain.mouthHeading = heading.isEmpty() ? null : Direction.m_122402_(heading);
        brain.shelterMouthY = tag.m_128441_("ShelterMouthY") ? tag.m_128451_("ShelterMouthY") : Integer.MIN_VALUE;
        brain.totalWorkerLosses = tag.m_128451_("WorkerLosses");
        brain.totalSoldierLosses = tag.m_128451_("SoldierLosses");
        brain.totalHarvests = tag.m_128451_("Harvests");
        brain.nextQuarryId = tag.m_128451_("NextQuarryId");
        brain.nextGrowthTick = tag.m_128454_("NextGrowth");
        brain.siegeEntity = tag.m_128403_("SiegeEntity") ? tag.m_128342_("SiegeEntity") : null;
        brain.siegeBlock = tag.m_128441_("SiegeBlock") ? BlockPos.m_122022_(tag.m_128454_("SiegeBlock")) : null;
        brain.siegeRaisedTick = tag.m_128454_("SiegeRaised");
        // Type 10 selects compound entries; a list saved with another element type reads as empty.
        ListTag intel = tag.m_128437_("EntityIntel", 10);
        for (int i = 0; i < intel.size(); i++) {
            IntelligenceSnapshot snap = IntelligenceSnapshot.load(intel.m_128728_(i));
            brain.entityIntel.put(snap.speciesId(), snap);
        }
        // Larvae are colony brood and never stay catalogued.
        ResourceLocation larvaId = ForgeRegistries.ENTITY_TYPES.getKey(ModEntities.ANT_LARVA.get());
        if (larvaId != null) brain.entityIntel.remove(larvaId);
        ListTag structIntel = tag.m_128437_("StructureIntel", 10);
        for (int i = 0; i < structIntel.size(); i++) {
            IntelligenceSnapshot snap = IntelligenceSnapshot.load(structIntel.m_128728_(i));
            brain.structureIntel.put(snap.speciesId(), snap);
        }
        ListTag hatred = tag.m_128437_("Hostility", 10);
        for (int i = 0; i < hatred.size(); i++) {
            CompoundTag grudge = hatred.m_128728_(i);
            if (grudge.m_128403_("Player")) {
                brain.hostility.put(grudge.m_128342_("Player"), grudge.m_128454_("Until"));
            }
        }
        ListTag standing = tag.m_128437_("Reputation", 10);
        for (int i = 0; i < standing.size(); i++) {
            CompoundTag rep = standing.m_128728_(i);
            if (rep.m_128403_("Player")) {
                brain.reputation.put(rep.m_128342_("Player"), Math.max(0, Math.min(200, rep.m_128451_("Value"))));
            }
        }
        ListTag replacements = tag.m_128437_("Replacements", 10);
        for (int i = 0; i < replacements.size(); i++) {
            brain.replacementQueue.addLast(replacements.m_128728_(i).m_128454_("Due"));
        }
        ListTag quarryList = tag.m_128437_("Quarries", 10);
        for (int i = 0; i < quarryList.size(); i++) {
            brain.quarries.add(QuarryOrder.load(quarryList.m_128728_(i)));
        }
        if (tag.m_128441_("NestBlueprint")) brain.nestBlueprint = NestBlueprint.load(tag.m_128469_("NestBlueprint"));
        if (tag.m_128441_("FoodStore")) brain.foodStorePos = BlockPos.m_122022_(tag.m_128454_("FoodStore"));
        for (long p : tag.m_128467_("FoodStores")) brain.foodStorePositions.add(p);
        for (long p : tag.m_128467_("ProtectedCorridor")) brain.protectedCorridor.add(p);
        // When only the primary store was saved, it is copied into the set so foodStoreCount and
        // nearestFoodStore see it.
        if (brain.foodStorePositions.isEmpty() && brain.foodStorePos != null) brain.foodStorePositions.add(brain.foodStorePos.m_121878_());
        if (tag.m_128441_("RefuseSite")) brain.refusePos = BlockPos.m_122022_(tag.m_128454_("RefuseSite"));
        brain.broodMoisture = tag.m_128454_("BroodMoisture");
        for (long c : tag.m_128467_("StorageRooms")) brain.storageChunks.add(c);
        brain.lastMusterTick = tag.m_128454_("LastMuster");
        if (tag.m_128441_("FrassOrder")) brain.frassOrder = FrassOrder.load(tag.m_128469_("FrassOrder"));
        if (tag.m_128441_("BridgeOrder")) brain.bridgeOrder = FrassOrder.load(tag.m_128469_("BridgeOrder"));
        brain.nextBridgeOrder = tag.m_128454_("NextBridgeOrder");
        return brain;
    }

    /**
     * origin is the deck cell above the near bank, direction points across the water, and length
     * counts the water span plus both banks.
     */
    private record BridgeSite(BlockPos origin, Direction direction, int length) {}

    /**
     * total is population + stores + vitality, as built by colonyStrength.
     */
    public record ColonyStrength(double total, double population, double stores, double vitality) {}
}
