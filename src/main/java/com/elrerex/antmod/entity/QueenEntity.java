package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ColonyRegistry;
import com.elrerex.antmod.brain.ExcavationHelper;
import com.elrerex.antmod.brain.QuarryOrder;
import com.elrerex.antmod.chunk.QueenChunkAnchor;
import com.elrerex.antmod.registry.ModBlocks;
import com.elrerex.antmod.registry.ModEntities;
import com.elrerex.antmod.world.ColonyBiomes;
import com.elrerex.antmod.world.NestEntrance;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Queen.
 *
 * <p>She arrives as a winged alate, flutters down until she lands, sheds her wings, digs a
 * stepped descent shaft and a founding chamber, and then lays the Starter Nest and opens the
 * colony's brain.</p>
 *
 * <ul>
 *   <li>The arc is driven by a synched {@link QueenStage}: fly, shed, dig, settle.</li>
 *   <li>The descent path comes from {@link NestEntrance#descentPath}; cells are cut with
 *       {@link ExcavationHelper#carveCell} and water is cleared with
 *       {@link ExcavationHelper#clearWater}.</li>
 *   <li>Until she settles she keeps her chunk held through {@link QueenChunkAnchor}.</li>
 *   <li>The colony-biome and registry gates run at spawn and again when she settles.</li>
 * </ul>
 */
public class QueenEntity extends AbstractColonyAntEntity {

    public enum QueenStage {
        WINGED, SHEDDING, DEALATE, SETTLED
    }

    /** Hard hitbox size. */
    public static final float BODY_WIDTH = 3.6F;
    public static final float BODY_HEIGHT = 4.5F;
    /** Long axis of the body. */
    public static final float BODY_LENGTH = 9.0F;

    /** Ticks the shedding stage lasts. */
    private static final int SHED_TICKS = ColonyConstants.QUEEN_SHED_TICKS;

    /** Ticks between dig steps. */
    private static final int DIG_INTERVAL = ColonyConstants.QUEEN_DIG_INTERVAL;

    /** SETTLED-stage quarry-assist cadence (ticks). */
    private static final int QUEEN_QUARRY_ASSIST_INTERVAL = 20;

    /** The Queen's base attributes: a large, slow, very tough caste. */
    public static AttributeSupplier.Builder createAttributes() {
        return createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.QUEEN_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, 0.22D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22284_, 12.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 48.0D);
    }

    private static final EntityDataAccessor<Integer> DATA_STAGE =
            SynchedEntityData.m_135353_(QueenEntity.class, EntityDataSerializers.f_135028_);

    /** Ticks spent airborne; past the limit she is dropped onto the surface. */
    private int wingedTicks;
    /** Shed ticks remaining; transitions to {@link QueenStage#DEALATE} at 0. */
    private int shedTicks;
    /** Dig pacing; a dig step runs every {@link #DIG_INTERVAL} ticks. */
    private int digCooldown;
    /** SETTLED chunking assist cadence ({@link #QUEEN_QUARRY_ASSIST_INTERVAL}). */
    private int tunnelWorkCooldown;
    /** Game time at spawn. */
    private long birthTick;

    /**
     * Feet-Y the descent digs down to; {@link #TARGET_FEET_UNSET} means it is decided lazily
     * from the surface height when the dig starts.
     */
    private int digTargetFeetY = TARGET_FEET_UNSET;
    /**
     * Integer.MIN_VALUE marks "not chosen yet". The save writes DigTargetFeet only when it is set,
     * and the load maps a missing key back to this sentinel, so an unset target survives a reload.
     */
    private static final int TARGET_FEET_UNSET = Integer.MIN_VALUE;

    /** Whether the founding crew spawns with her when she settles. */
    private boolean foundingCrew;

    /** Descent cursor: the packed shaft start ({@link #TUNNEL_UNSET} until the first dig
     *  tick seeds it) and how many path steps she is past. */
    private long tunnelStartLong = TUNNEL_UNSET;
    /**
     * Long.MIN_VALUE marks "no shaft start yet". Like the dig target, TunnelStart is saved only
     * when set and is restored to this sentinel when the key is absent.
     */
    private static final long TUNNEL_UNSET = Long.MIN_VALUE;
    private int tunnelStep;
    @Nullable
    private List<BlockPos> tunnelPath;
    /** The founding chamber cells once her feet reach the target Y; null until then. */
    @Nullable
    private List<BlockPos> chamberCells;
    /** Packed positions of the descent floor that the chamber dig must leave standing. */
    private Set<Long> chamberShield = Set.of();
    /** Spoils are scattered once per descent. */
    private boolean spoilScattered;

    /** IQ inherited from a previous queen, granted to the brain when she settles. */
    private int inheritedIq;

    /** Set while a succession heir is being added to the level. */
    private boolean successionHeir;

    public QueenEntity(EntityType<? extends QueenEntity> type, Level level) {
        super(type, level);
        this.m_274367_(1.0F);
        this.f_21364_ = 220;
        // The floor of 75 is also enforced on load.
        grantIq(ColonyConstants.QUEEN_START_IQ);
    }

    public float renderLengthBlocks() { return BODY_LENGTH; }

    @Override
    public boolean canClimb() { return false; }

    @Override
    public float hardBodyWidth() { return BODY_WIDTH; }

    @Override
    public float hardBodyHeight() { return BODY_HEIGHT; }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STAGE, QueenStage.WINGED.ordinal());
    }

    /** Synced arc stage. */
    public QueenStage stage() {
        // The synced ordinal is clamped to 0..3, so an out-of-range value maps to WINGED or
        // SETTLED instead of throwing.
        return QueenStage.values()[Mth.m_14045_(this.f_19804_.m_135370_(DATA_STAGE),
                0, QueenStage.values().length - 1)];
    }

    public void setStage(QueenStage stage) {
        this.f_19804_.m_135381_(DATA_STAGE, stage.ordinal());
    }

    public void setInheritedIq(int iq) {
        this.inheritedIq = Math.max(0, iq);
    }

    public void markSuccessionHeir() {
        this.successionHeir = true;
    }

    public void clearSuccessionHeir() {
        this.successionHeir = false;
    }

    public boolean isSuccessionHeir() {
        return successionHeir;
    }

    /** Axis-aligned box enclosing the body along its current facing. */
    public AABB orientedBodyBounds() {
        // With half-length 4.5 and half-width 1.8, facing yaw 0 gives X ±1.8 and Z ±6.3. At yaw 45
        // both axes span about ±4.98 around her position.
        double yawRad = this.m_146908_() * (Math.PI / 180.0);
        double forwardX = -Mth.m_14031_((float) yawRad);
        double forwardZ = Mth.m_14089_((float) yawRad);
        double halfLength = BODY_LENGTH / 2.0F;
        double startX = this.m_20185_() - forwardX * halfLength;
        double startZ = this.m_20189_() - forwardZ * halfLength;
        double endX = this.m_20185_() + forwardX * halfLength;
        double endZ = this.m_20189_() + forwardZ * halfLength;
        double halfWidth = BODY_WIDTH / 2.0F;
        double minX = Math.min(startX, endX) - halfWidth;
        double maxX = Math.max(startX, endX) + halfWidth;
        double minZ = Math.min(startZ, endZ) - halfWidth;
        double maxZ = Math.max(startZ, endZ) + halfWidth;
        return new AABB(minX, this.m_20186_(), minZ, maxX, this.m_20186_() + BODY_HEIGHT, maxZ);
    }

    // ------------------------------------------------------------------
    // Game contract
    // ------------------------------------------------------------------

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        ServerLevel server = level.m_6018_();
        this.birthTick = server.m_46467_();
        // Command summons skip the biome gate.
        if (reason != MobSpawnType.COMMAND
                && !ColonyBiomes.isColonyBiomeAtSurface(server, this.m_20183_())) {
            this.m_146870_();
            return result;
        }
        ColonyRegistry registry = ColonyRegistry.get(server);
        if (!registry.admitsQueenAt(server.m_46472_(), this.m_20185_(), this.m_20189_())) {
            // Another colony already claims this spot.
            this.m_146870_();
            return result;
        }
        // Never despawns.
        this.m_21530_();
        return result;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;
        if (!(this.m_9236_() instanceof ServerLevel server)) return;

        // Until she settles, refresh her chunk anchor once a second.
        if (stage() != QueenStage.SETTLED && this.f_19797_ % 20 == 0) {
            QueenChunkAnchor.hold(server, this);
        }

        switch (stage()) {
            case WINGED -> tickFlight(server);
            case SHEDDING -> tickShedding(server);
            case DEALATE -> tickDigging(server);
            case SETTLED -> tickSettled(server);
        }
    }

    // ------------------------------------------------------------------
    // Arc
    // ------------------------------------------------------------------

    /** Flutter down from spawn height to the first solid surface under her. */
    private void tickFlight(ServerLevel server) {
        this.m_20242_(true);          // no gravity while flying
        this.f_19794_ = true;         // passes through blocks while airborne

        this.wingedTicks++;

        // Descend a little each tick with a slight sway.
        double sway = Math.sin((this.f_19797_ + this.m_19879_() % 32) * 0.05) * 0.012;
        this.m_20256_(Vec3.f_82478_);
        this.m_6034_(this.m_20185_() + sway, this.m_20186_() - ColonyConstants.QUEEN_FLIGHT_DESCENT,
                this.m_20189_() + sway * 0.6);

        BlockPos below = BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.2, this.m_20189_());
        // Only a block with a collision shape that is not leaves ends the flight; she passes
        // over water and canopy.
        if (!server.m_46749_(below)) return;
        BlockState belowState = server.m_8055_(below);
        boolean solidGround = !belowState.m_60812_(server, below).m_83281_();
        boolean canopy = belowState.m_204336_(BlockTags.f_13035_);
        if (solidGround && !canopy) {
            // Touched down: stand her on top of the block and start shedding.
            this.m_6034_(this.m_20185_(), below.m_123342_() + 1.0, this.m_20189_());
            beginShedding(server);
            return;
        }
        // Fallback: after too long in the air she is dropped onto the motion-blocking surface
        // of her column and sheds there.
        if (wingedTicks > ColonyConstants.QUEEN_FLIGHT_TIMEOUT) {
            int groundY = server.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mth.m_14107_(this.m_20185_()), Mth.m_14107_(this.m_20189_()));
            // She is only ever raised here, never lowered. If she is still above the ground,
            // gravity takes over once shedding turns it back on.
            this.m_6034_(this.m_20185_(), Math.max(this.m_20186_(), groundY), this.m_20189_());
            beginShedding(server);
        }
    }

    private void beginShedding(ServerLevel server) {
        this.f_19794_ = false;
        this.m_20242_(false);
        this.m_20256_(Vec3.f_82478_);
        // 40 ticks with the decrement before the test gives puffs at 30, 20, 10 and 0, then
        // DEALATE after two seconds.
        this.shedTicks = SHED_TICKS;
        setStage(QueenStage.SHEDDING);
        // Burst of item particles as the wings come off.
        server.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_,
                        new ItemStack(Items.f_42402_)),
                this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.7, this.m_20189_(),
                24, 0.5, 0.4, 0.5, 0.05);
    }

    private void tickShedding(ServerLevel server) {
        this.f_19794_ = false;
        this.m_20242_(false);
        this.m_20256_(Vec3.f_82478_);
        this.shedTicks--;
        if (this.shedTicks % 10 == 0) {
            server.m_8767_(ParticleTypes.f_123797_,
                    this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.6, this.m_20189_(),
                    6, 0.3, 0.3, 0.3, 0.05);
        }
        if (this.shedTicks <= 0) {
            setStage(QueenStage.DEALATE);
        }
    }

    /**
     * Dig down to the founding chamber: walk the descent path step by step, then carve the
     * chamber and settle.
     */
    private void tickDigging(ServerLevel server) {
        // She is pinned to the shaft, not moved by gravity or navigation.
        this.m_20242_(true);
        this.m_21573_().m_26573_();

        // The cooldown starts at 0, so the first DEALATE tick digs at once. After that a dig step
        // runs every 10 ticks, with up to 64 cells per step.
        if (--this.digCooldown > 0) return;
        this.digCooldown = DIG_INTERVAL;

        // The shaft starts where she stands on the first dig tick.
        if (this.tunnelStartLong == TUNNEL_UNSET) {
            // The start is stored packed, so it is saved as a single long and the path can be
            // rebuilt from it after a reload.
            this.tunnelStartLong = this.m_20183_().m_121878_();
            // An arrival already carries its target. Any other queen uses the world surface of her
            // column at the moment digging begins.
            if (this.digTargetFeetY == TARGET_FEET_UNSET) this.digTargetFeetY = targetFeetY(server);
            this.tunnelPath = null;
        }
        // After a reload the path is rebuilt from the saved start, not from where she stands.
        if (this.tunnelPath == null) {
            this.tunnelPath = NestEntrance.descentPath(
                    BlockPos.m_122022_(this.tunnelStartLong), this.digTargetFeetY);
            // Keep the saved step inside the rebuilt path. The path's last index is the final
            // step, and the code treats it as the bottom.
            this.tunnelStep = Math.min(this.tunnelStep, this.tunnelPath.size() - 1);
        }

        // Any step before the last index means she is still descending. At the last index, digging
        // switches to the chamber.
        if (this.tunnelStep < this.tunnelPath.size() - 1) {
            digDescent(server);
            return;
        }
        // At the bottom: keep the last tread, stay pinned, and carve the chamber.
        ensureStepTreads(server, this.tunnelStep);
        pinToDescent();
        digFoundingChamber(server);
    }

    /**
     * Carve the shaft section at the current step; once it is fully clear, lay its treads and
     * move her down to the next step. Up to 64 cells are cleared per dig tick.
     */
    private void digDescent(ServerLevel server) {
        pinToDescent();
        int budget = 64;
        boolean carvedAny = false;
        while (budget > 0 && tunnelStep < tunnelPath.size() - 1) {
            boolean complete = true;
            for (BlockPos p : NestEntrance.tunnelSection(tunnelPath, tunnelStep)) {
                // An unloaded cell keeps the section incomplete but does not stop the scan, so
                // loaded cells still get carved this tick.
                if (!server.m_46749_(p)) { complete = false; continue; }
                BlockState st = server.m_8055_(p);
                // Air and trail stain count as already clear.
                if (st.m_60795_() || st.m_60713_(ModBlocks.PICEA_TRAIL_STAIN.get())) continue;
                if (!st.m_60819_().m_76178_()) {
                    // Wet cell: clear the water, but do not hold the step back on it.
                    if (budget > 0 && ExcavationHelper.clearWater(server, p)) {
                        budget--; carvedAny = true;
                        scatterSpoils(server);
                    }
                    continue;
                }
                if (st.m_60800_(server, p) < 0) continue;   // unbreakable
                // Check the budget only once a cell actually needs carving. A section that is
                // already clear still completes when the budget is 0, so several steps can advance
                // in one dig tick.
                if (budget == 0) { complete = false; break; } // finish this section next tick
                // A failed carve does not mark the section incomplete, so such a cell cannot hold
                // the descent at this step.
                if (!ExcavationHelper.carveCell(server, p)) continue;
                budget--; carvedAny = true;
                scatterSpoils(server);
            }
            if (!complete) break;
            // Section clear: lay the treads and step down.
            ensureStepTreads(server, tunnelStep);
            // She moves to the centre of the next path cell, which the next pin check then holds
            // her to.
            tunnelStep++;
            BlockPos to = tunnelPath.get(tunnelStep);
            this.m_6034_(to.m_123341_() + 0.5, to.m_123342_(), to.m_123343_() + 0.5);
        }
        if (carvedAny) server.m_8767_(ParticleTypes.f_123797_,
                this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 6, 0.8, 0.5, 0.8, 0.04);
    }

    /** Snap her to the current step if she has drifted off it. */
    private void pinToDescent() {
        BlockPos cell = tunnelPath.get(tunnelStep);
        // Only block coordinates are compared, so she is snapped back only after leaving the
        // step's cell. Small drift inside the cell is kept.
        if (this.m_20183_().m_123341_() != cell.m_123341_()
                || this.m_20183_().m_123342_() != cell.m_123342_()
                || this.m_20183_().m_123343_() != cell.m_123343_()) {
            this.m_6034_(cell.m_123341_() + 0.5, cell.m_123342_(), cell.m_123343_() + 0.5);
            this.m_20256_(Vec3.f_82478_);
        }
    }

    /** Fill the step's tread cells with dirt where they are wet or have no collision shape. */
    private void ensureStepTreads(ServerLevel server, int step) {
        // Steps outside the path, or a missing path, are ignored.
        if (tunnelPath == null || step < 0 || step >= tunnelPath.size()) return;
        for (BlockPos tread : NestEntrance.stepTreads(tunnelPath, step)) {
            if (!server.m_46749_(tread)) continue;
            BlockState st = server.m_8055_(tread);
            // A dry, solid tread is left as it is.
            if (st.m_60819_().m_76178_() && !st.m_60812_(server, tread).m_83281_()) continue;
            server.m_7731_(tread,
                    Blocks.f_50493_.m_49966_(), 3);
        }
    }

    /** Target feet-Y: the set value, or 27 blocks below the world surface of her column. */
    private int targetFeetY(ServerLevel server) {
        if (digTargetFeetY != TARGET_FEET_UNSET) return digTargetFeetY;
        int surfaceY = server.m_6924_(Heightmap.Types.WORLD_SURFACE,
                Mth.m_14107_(this.m_20185_()), Mth.m_14107_(this.m_20189_()));
        // For example, a world surface at Y=70 gives a target feet-Y of 43.
        return surfaceY - 27;
    }

    /** Scatter the dig spoils at the surface, once per descent. */
    private void scatterSpoils(ServerLevel server) {
        // This flag is not saved, so it applies per loaded session of the descent.
        if (spoilScattered) return;
        spoilScattered = true;
        NestEntrance.scatterSpoils(server, server.m_5452_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, this.m_20183_()), server.f_46441_);
    }

    /**
     * Carve the founding chamber, up to 64 cells per dig tick; once no cell is left to carve,
     * drain the nest and settle.
     */
    private void digFoundingChamber(ServerLevel server) {
        if (chamberCells == null) {
            // The chamber is centred on where she stands at the bottom, which is the pinned last
            // step. After a reload it is rebuilt from that same cell, along with the shield.
            chamberCells = NestEntrance.chamberVolume(this.m_20183_());
            // The descent floor stays standing.
            chamberShield = tunnelPath == null ? Set.of()
                    : NestEntrance.protectedDescentFloor(tunnelPath);
        }
        int carved = 0;
        for (BlockPos p : chamberCells) {
            // At most 64 chamber cells are carved per dig tick.
            if (carved >= ColonyConstants.QUEEN_DIG_BATCH) break;
            if (!chamberWorkable(server, p)) continue;
            if (ExcavationHelper.carveCell(server, p)) carved++;
        }
        if (carved > 0) server.m_8767_(ParticleTypes.f_123797_,
                this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 8, 1.0, 0.6, 1.0, 0.05);
        // Settle only when nothing in the chamber is left to carve.
        for (BlockPos p : chamberCells) {
            if (chamberWorkable(server, p)) return;
        }
        NestEntrance.drainNest(server, tunnelPath, chamberCells);
        settleHere(server);
    }

    /** A chamber cell still to carve: not shielded, loaded, dry and not air, not trail stain,
     *  breakable, and with no fluid in any horizontal neighbour. */
    private boolean chamberWorkable(ServerLevel server, BlockPos p) {
        if (chamberShield.contains(p.m_121878_())) return false;
        if (!server.m_46749_(p)) return false;
        BlockState st = server.m_8055_(p);
        if (st.m_60795_() || !st.m_60819_().m_76178_()) return false;   // air or wet
        if (st.m_60713_(ModBlocks.PICEA_TRAIL_STAIN.get())) return false;
        if (st.m_60800_(server, p) < 0) return false;   // unbreakable
        // A dry cell beside loaded fluid is left standing. Carving it is never attempted, and it
        // does not hold up settling.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = p.m_121945_(d);
            if (server.m_46749_(n) && !server.m_8055_(n).m_60819_().m_76178_()) return false;
        }
        return true;
    }

    private void settleHere(ServerLevel server) {
        // Gate again on arrival; a colony may have been established while she dug.
        if (!ColonyBiomes.isColonyBiomeAtSurface(server, this.m_20183_())) {
            // Any queen that fails the gates on arrival is removed, dig and all.
            this.m_146870_();
            return;
        }
        ColonyRegistry registry = ColonyRegistry.get(server);
        if (!registry.admitsQueenAt(server.m_46472_(), this.m_20185_(), this.m_20189_())) {
            this.m_146870_();
            return;
        }

        // Lay the Starter Nest on the first solid block within six below her feet.
        BlockPos feet = BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.5, this.m_20189_());
        BlockPos nest = null;
        for (int drop = 0; drop <= 6; drop++) {
            BlockPos candidate = feet.m_6625_(drop);
            if (!server.m_8055_(candidate).m_60812_(server, candidate).m_83281_()) { nest = candidate; break; }
        }
        // With nothing solid within the seven cells searched, the nest goes directly under her
        // feet. That dirt is overwritten by the nest on the next line.
        if (nest == null) {
            nest = feet.m_7495_();
            server.m_7731_(nest, Blocks.f_50493_.m_49966_(), 3);
        }
        server.m_7731_(nest, ModBlocks.STARTER_NEST.get().m_49966_(), 3);
        this.m_6034_(nest.m_123341_() + 0.5, nest.m_123342_() + 1.0, nest.m_123343_() + 0.5);
        this.m_20256_(Vec3.f_82478_);

        // Open the colony's brain with her as its queen.
        ColonyIntelligenceBrain brain = registry.beginColony(this.m_20148_(), server.m_46472_());
        brain.settleAt(nest, server.m_46467_());
        brain.recordDescent(this.tunnelPath);
        if (this.inheritedIq > 0) {
            brain.inheritIq(this.inheritedIq);
        }
        brain.updateQueenPos(this.m_20185_(), this.m_20186_(), this.m_20189_());
        brain.setLiveQueen(this);

        this.bondToColony(this.m_20148_());   // the foundress is the colony's first member
        setStage(QueenStage.SETTLED);
        // The anchor is refreshed here at once. In SETTLED the tick then refreshes it every 100
        // ticks instead of every 20.
        QueenChunkAnchor.hold(server, this);

        server.m_8767_(ParticleTypes.f_123748_,
                this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 14, 0.6, 0.5, 0.6, 0.02);

        if (this.foundingCrew) spawnFoundingCrew(server);
    }

    // ------------------------------------------------------------------
    // Dispatch arrivals
    // ------------------------------------------------------------------

    /**
     * Spawn a winged foundress above the given surface position, or return null if the spot is
     * not in a colony biome or another unsettled queen is already in the world.
     */
    @Nullable
    public static QueenEntity dispatchArrival(ServerLevel level, BlockPos surfacePos, int targetFeetY,
                                               RandomSource random) {
        return dispatchArrival(level, surfacePos, targetFeetY, random, false);
    }

    @Nullable
    public static QueenEntity dispatchArrival(ServerLevel level, BlockPos surfacePos, int targetFeetY,
                                               RandomSource random, boolean successionHeir) {
        if (level.m_5776_()) return null;
        if (!ColonyBiomes.isColonyBiome(level, surfacePos)) return null;
        // Only one unsettled queen may be on her way at a time.
        AABB claimed = new AABB(surfacePos.m_123341_() - ColonyConstants.MONOGYNE_RADIUS,
                surfacePos.m_123342_() - 384.0, surfacePos.m_123343_() - ColonyConstants.MONOGYNE_RADIUS,
                surfacePos.m_123341_() + ColonyConstants.MONOGYNE_RADIUS,
                surfacePos.m_123342_() + 384.0, surfacePos.m_123343_() + ColonyConstants.MONOGYNE_RADIUS);
        for (QueenEntity rival : level.m_45976_(QueenEntity.class, claimed)) {
            if (rival.stage() == QueenStage.SETTLED) continue;
            return null;
        }
        QueenEntity foundress = ModEntities.QUEEN.get().m_20615_(level);
        if (foundress == null) return null;
        BlockPos spot = arrivalSpot(level, surfacePos);
        foundress.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                random.m_188501_() * 360.0F, 0.0F);
        foundress.setStage(QueenStage.WINGED);
        foundress.digTargetFeetY = targetFeetY;
        foundress.foundingCrew = true;
        foundress.birthTick = level.m_46467_();
        // The dispatched queen is made persistent too, matching the spawn path.
        foundress.m_21530_();
        // The heir flag is true only while the entity is being added to the level and is cleared
        // right after, so only join-time logic can see it. The flag is not saved.
        foundress.successionHeir = successionHeir;
        level.m_7967_(foundress);
        foundress.clearSuccessionHeir();
        return foundress;
    }

    /** The highest free cell within six above the surface, or the cell just above it. */
    private static BlockPos arrivalSpot(ServerLevel level, BlockPos surfacePos) {
        // Cells are tried from the top down. For example, a surface at Y=64 tries Y=70 to Y=65 and
        // falls back to 65.
        for (int dy = 6; dy >= 1; dy--) {
            BlockPos candidate = surfacePos.m_6630_(dy);
            if (level.m_46749_(candidate)
                    && level.m_8055_(candidate).m_60812_(level, candidate).m_83281_()) {
                return candidate;
            }
        }
        return surfacePos.m_7494_();
    }

    private void spawnFoundingCrew(ServerLevel server) {
        RandomSource random = server.f_46441_;
        BlockPos at = this.m_20183_();
        spawnFoundingAnt(server, ModEntities.WORKER.get(), at, random);
        spawnFoundingAnt(server, ModEntities.SPONGE_BEARER.get(), at, random);
        spawnFoundingAnt(server, ModEntities.SOLDIER.get(), at, random);
        // Two larvae as the first brood.
        spawnFoundingBrood(server, ModEntities.ANT_LARVA.get(), at, random);
        spawnFoundingBrood(server, ModEntities.ANT_LARVA.get(), at, random);
    }

    private void spawnFoundingAnt(ServerLevel server, EntityType<? extends AbstractColonyAntEntity> type,
                                  BlockPos at, RandomSource random) {
        AbstractColonyAntEntity crew = type.m_20615_(server);
        if (crew == null) return;
        // Crew are placed within ±2 blocks of her on each horizontal axis, and brood within ±1.5.
        // The stair's lowest treads stand beside her, so a crew spot is tried again until its cell
        // and the one above are open.
        for (int tries = 0; tries < 16; tries++) {
            double ox = (random.m_188500_() - 0.5) * 4.0;
            double oz = (random.m_188500_() - 0.5) * 4.0;
            crew.m_7678_(at.m_123341_() + 0.5 + ox, at.m_123342_(), at.m_123343_() + 0.5 + oz,
                    random.m_188501_() * 360.0F, 0.0F);
            BlockPos spot = crew.m_20183_();
            if (server.m_8055_(spot).m_247087_() && server.m_8055_(spot.m_7494_()).m_247087_()) break;
        }
        crew.m_6518_(server, server.m_6436_(crew.m_20183_()), MobSpawnType.STRUCTURE, null, null);
        crew.m_21153_(crew.m_21233_());
        crew.bondToColony(this.m_20148_());
        server.m_7967_(crew);
    }

    /** A founding brood member, bonded to her colony and dropped near her. */
    private void spawnFoundingBrood(ServerLevel server, EntityType<? extends AbstractBroodEntity> type,
                                    BlockPos at, RandomSource random) {
        AbstractBroodEntity brood = type.m_20615_(server);
        if (brood == null) return;
        double ox = (random.m_188500_() - 0.5) * 3.0;
        double oz = (random.m_188500_() - 0.5) * 3.0;
        brood.m_7678_(at.m_123341_() + 0.5 + ox, at.m_123342_(), at.m_123343_() + 0.5 + oz,
                random.m_188501_() * 360.0F, 0.0F);
        brood.m_6518_(server, server.m_6436_(brood.m_20183_()), MobSpawnType.STRUCTURE, null, null);
        brood.bondToColony(this.m_20148_());
        server.m_7967_(brood);
    }

    // ------------------------------------------------------------------
    // Settled
    // ------------------------------------------------------------------

    private void tickSettled(ServerLevel server) {
        this.m_20242_(false);
        this.m_21573_().m_26573_();

        // Damp her horizontal drift.
        Vec3 motion = this.m_20184_();
        // A factor of 0.6 per tick: a drift of 1.0 falls to about 0.08 after five ticks. Vertical
        // motion is left alone so she can still fall.
        this.m_20334_(motion.f_82479_ * 0.6, motion.f_82480_, motion.f_82481_ * 0.6);

        if (this.f_19797_ % 100 == 0) {
            QueenChunkAnchor.hold(server, this);
        }

        // The cooldown starts at 0, so she assists on her first settled tick and then every 20
        // ticks.
        if (--this.tunnelWorkCooldown <= 0) {
            this.tunnelWorkCooldown = QUEEN_QUARRY_ASSIST_INTERVAL;
            chunkTunnelCell(server);
        }
    }

    /**
     * Queen quarry assist: while the colony is settled and not under siege, she clears the
     * nearest workable cell of a claimed quarry order.
     */
    private void chunkTunnelCell(ServerLevel server) {
        ColonyIntelligenceBrain brain = getHiveBrain();
        if (brain == null || !brain.settled() || brain.siegeActive()) return;
        QuarryOrder order = brain.claimQuarry(this.m_20183_());
        if (order == null || order.isDone()) return;

        List<BlockPos> cells = order.volume();
        BlockPos chosen = null;
        // Only cells closer than 1024 squared distance (32 blocks) are candidates. Distance is
        // tested before the costlier workability check.
        double bestDist2 = 1024.0;
        for (BlockPos cell : cells) {
            if (!server.m_46749_(cell)) continue;
            double d2 = this.m_20275_(cell.m_123341_() + 0.5, cell.m_123342_() + 0.5, cell.m_123343_() + 0.5);
            if (d2 >= bestDist2) continue;
            if (canChunkTunnelCell(server, brain, order, cell)) {
                bestDist2 = d2;
                chosen = cell;
            }
        }
        if (chosen == null) return;

        BlockState before = server.m_8055_(chosen);
        // Whether a carved cell counts toward the order's progress.
        boolean operational;
        // Compute this before carving, because carving replaces the block being tested. A
        // fortified ant block counts toward progress even when the workability check rejects it.
        operational = ExcavationHelper.isWorkable(server, order, chosen, brain)
                || before.m_60713_(ModBlocks.FORTIFIED_ANT_BLOCK.get());
        // Fluid cells are drained rather than carved. Each drained cell counts as one cleared
        // cell, and draining nothing ends the assist with no particles or sound.
        if (!before.m_60819_().m_76178_()) {
            int drained = ExcavationHelper.drainNestPocket(server, order, chosen, brain);
            if (drained <= 0) return;
            for (int i = 0; i < drained; i++) order.reportCleared();
        } else if (!ExcavationHelper.carveCell(server, chosen)) {
            return;
        } else if (operational) {
            order.reportCleared();
        }

        order.finishIfExhausted(server, brain);
        server.m_8767_(new BlockParticleOption(
                        ParticleTypes.f_123794_, before),
                chosen.m_123341_() + 0.5, chosen.m_123342_() + 0.5, chosen.m_123343_() + 0.5,
                8, 0.3, 0.3, 0.3, 0.03);
        server.m_5594_(null, chosen, before.m_60827_().m_56775_(), SoundSource.BLOCKS, 0.5f, 0.8f);
    }

    /** A loaded cell inside an open order: not air, no block entity, dry (or water in a nest
     *  order), breakable, chunkable by the queen and not a protected stair block. */
    private boolean canChunkTunnelCell(ServerLevel server, ColonyIntelligenceBrain brain,
                                       QuarryOrder order, BlockPos cell) {
        // Membership is tested against every open order of the brain, not only the claimed one.
        if (!server.m_46749_(cell) || !orderContains(brain, cell)) return false;
        BlockState state = server.m_8055_(cell);
        if (state.m_60795_() || state.m_155947_()) return false;
        // Liquid cells are allowed only in nest orders, and then only when the fluid is water.
        if (!state.m_60819_().m_76178_()
                && !(order.kind().isNest() && state.m_60819_().m_205070_(FluidTags.f_13131_))) return false;
        if (state.m_60800_(server, cell) < 0) return false;
        if (!ExcavationHelper.isQueenChunkableState(state)) return false;
        return !brain.isProtectedStairBlock(server, cell);
    }

    private static boolean orderContains(ColonyIntelligenceBrain brain, BlockPos cell) {
        for (QuarryOrder order : brain.quarries()) {
            if (!order.isDone() && order.isInsideVolume(cell)) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // AI tick
    // ------------------------------------------------------------------

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Navigation is stopped on every AI tick in every stage.
        m_21573_().m_26573_();
        // The brain advances only on AI ticks of a loaded, settled queen whose brain can be found.
        if (stage() == QueenStage.SETTLED && this.m_9236_() instanceof ServerLevel server) {
            ColonyIntelligenceBrain brain = getHiveBrain();
            if (brain != null) {
                brain.setLiveQueen(this);
                brain.updateQueenPos(this.m_20185_(), this.m_20186_(), this.m_20189_());
                // The settled queen drives the colony brain's tick.
                brain.tick(server);
            }
        }
    }

    /** The brain registered under her own id, falling back to the inherited lookup. */
    @Override
    @Nullable
    public ColonyIntelligenceBrain getHiveBrain() {
        if (this.m_9236_().m_5776_() || !(this.m_9236_() instanceof ServerLevel server)) return null;
        ColonyIntelligenceBrain own =
                ColonyRegistry.get(server).brain(this.m_20148_());
        return own != null ? own : super.getHiveBrain();
    }

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Only a kill or discard counts as her death; unloading does not.
        if (!this.m_9236_().m_5776_() && this.m_9236_() instanceof ServerLevel server) {
            if (reason == RemovalReason.KILLED || reason == RemovalReason.DISCARDED) {
                QueenChunkAnchor.release(server, this);
                if (stage() == QueenStage.SETTLED) {
                    ColonyRegistry registry = ColonyRegistry.get(server);
                    ColonyIntelligenceBrain brain = getHiveBrain();
                    if (brain != null && brain.settled()) {
                        brain.releaseChunkNetwork(server);
                        // The colony is retired only if succession fails.
                        if (!brain.trySuccession(server)) registry.retireColony(brain.colonyId());
                    }
                }
            }
        }
        super.m_142687_(reason);
    }

    // ------------------------------------------------------------------
    // Persistence
    // ------------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The stage is saved by name. On load a missing or unknown name falls back to SETTLED.
        tag.m_128359_("Stage", stage().name());
        tag.m_128405_("WingedTicks", wingedTicks);
        tag.m_128405_("ShedTicks", shedTicks);
        tag.m_128356_("Birth", birthTick);
        if (digTargetFeetY != TARGET_FEET_UNSET) tag.m_128405_("DigTargetFeet", digTargetFeetY);
        tag.m_128379_("FoundingCrew", foundingCrew);
        tag.m_128405_("InheritedIq", inheritedIq);
        if (tunnelStartLong != TUNNEL_UNSET) tag.m_128356_("TunnelStart", tunnelStartLong);
        tag.m_128405_("TunnelStep", tunnelStep);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Restore her IQ floor of 75; a higher value is kept.
        if (antIq() < ColonyConstants.QUEEN_START_IQ) grantIq(ColonyConstants.QUEEN_START_IQ - antIq());
        QueenStage stored = QueenStage.SETTLED;
        String name = tag.m_128461_("Stage");
        for (QueenStage s : QueenStage.values()) {
            if (s.name().equals(name)) { stored = s; break; }
        }
        setStage(stored);
        wingedTicks = tag.m_128451_("WingedTicks");
        shedTicks = tag.m_128451_("ShedTicks");
        birthTick = tag.m_128454_("Birth");
        digTargetFeetY = tag.m_128441_("DigTargetFeet") ? tag.m_128451_("DigTargetFeet") : TARGET_FEET_UNSET;
        foundingCrew = tag.m_128471_("FoundingCrew");
        inheritedIq = tag.m_128451_("InheritedIq");
        tunnelStartLong = tag.m_128441_("TunnelStart") ? tag.m_128454_("TunnelStart") : TUNNEL_UNSET;
        // Negative steps are clamped to 0. The path, chamber and shield are rebuilt on the next
        // dig tick.
        tunnelStep = Math.max(0, tag.m_128451_("TunnelStep"));
        tunnelPath = null;
        chamberCells = null;   // re-derived on the next dig tick
    }

    /** Game time at which she spawned. */
    public long birthTick() { return birthTick; }
}
