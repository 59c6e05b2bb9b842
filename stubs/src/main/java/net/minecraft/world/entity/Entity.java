// Plain stand-in for net.minecraft.world.entity.Entity (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

/**
 * Position, box from the dimensions, motion with simple block collision (axis by axis, with a step up),
 * water/lava contact, riding, removal and save data.
 */
public abstract class Entity {
    /**
     * Lacks CHANGED_DIMENSION, which the real enum also has.
     */
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK }

    private static final double EPS = 1.0E-7D;
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    private final EntityType<?> type;
    private Level level;
    private UUID uuid;
    protected final SynchedEntityData f_19804_;
    private final RandomSource random;
    public int f_19797_;
    /** Invulnerability ticks left after a hurt; this stand-in keeps no invulnerability window, so nothing reads it. */
    public int f_19802_;
    public boolean f_19794_;
    public boolean f_19862_;
    public float f_19789_;
    private double x, y, z;
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private BlockPos blockPosition = new BlockPos(0, 0, 0);
    private AABB bb;
    private Vec3 deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
    private float yRot, xRot;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;
    private boolean onGround, noGravity;
    private double waterHeight, lavaHeight;
    private float maxUpStep = 0.6F;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private DamageSources damageSources;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Shares the level's random, where the real class gives each entity a random source of its
        // own.
        this.random = level != null ? level.f_46441_ : RandomSource.create();
        // Drawn from the level's seeded random, so a world plays out the same way on every run.
        this.uuid = new UUID(random.m_188505_(), random.m_188505_());
        this.dimensions = type.dimensions();
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        refreshDimensions();
    }

    protected void m_8097_() {
    }

    // ---- identity and level ----

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
        this.damageSources = null;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    protected void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource m_217043_() {
        return random;
    }

    public DamageSources m_269291_() {
        if (damageSources == null) damageSources = new DamageSources(level.m_9598_());
        return damageSources;
    }

    // ---- position, box, rotation ----

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public double m_20227_(double fraction) {
        return y + dimensions.f_20378_ * fraction;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public BlockPos m_20183_() {
        return blockPosition;
    }

    public BlockPos m_20097_() {
        return BlockPos.m_274561_(x, y - 0.2D, z);
    }

    public Vec3 m_146892_() {
        return new Vec3(x, y + eyeHeight, z);
    }

    public AABB m_20191_() {
        return bb;
    }

    public float m_20205_() {
        return dimensions.f_20377_;
    }

    public float m_20206_() {
        return dimensions.f_20378_;
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.position = new Vec3(x, y, z);
        int bx = Mth.m_14107_(x), by = Mth.m_14107_(y), bz = Mth.m_14107_(z);
        if (bx != blockPosition.m_123341_() || by != blockPosition.m_123342_() || bz != blockPosition.m_123343_()) {
            blockPosition = new BlockPos(bx, by, bz);
        }
        double hw = dimensions.f_20377_ / 2.0D;
        this.bb = new AABB(x - hw, y, z - hw, x + hw, y + dimensions.f_20378_, z + hw);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    public EntityDimensions m_6972_(Pose pose) {
        return type.dimensions();
    }

    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        return dimensions.f_20378_ * 0.85F;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    public void refreshDimensions() {
        dimensions = m_6972_(pose);
        eyeHeight = m_6431_(pose, dimensions);
        m_6034_(x, y, z);
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    protected float viewYRot() {
        return yRot;
    }

    /** Unit vector of the facing (yaw 0 = +Z, positive pitch looks down). */
    public Vec3 m_20154_() {
        double pitch = xRot * Math.PI / 180.0D, yaw = -viewYRot() * Math.PI / 180.0D;
        double c = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * c, -Math.sin(pitch), Math.cos(yaw) * c);
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public double m_20238_(Vec3 pos) {
        return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- motion ----

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public void m_5997_(double x, double y, double z) {
        deltaMovement = new Vec3(deltaMovement.f_82479_ + x, deltaMovement.f_82480_ + y, deltaMovement.f_82481_ + z);
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public boolean m_20069_() {
        return waterHeight > 0.0D;
    }

    public double m_204036_(TagKey<Fluid> tag) {
        return tag.equals(FluidTags.f_13131_) ? waterHeight : tag.equals(FluidTags.f_13132_) ? lavaHeight : 0.0D;
    }

    public void m_274367_(float maxUpStep) {
        this.maxUpStep = maxUpStep;
    }

    /**
     * Empty here; the real method sets the sprint flag in the synced data.
     */
    public void m_6858_(boolean sprinting) {
    }

    public boolean m_6063_() {
        return true;
    }

    public boolean m_6047_() {
        return pose == Pose.CROUCHING;
    }

    public void setShiftKeyDown(boolean sneaking) {
        // Changes the pose at once, where the real method only sets the sneak flag and the pose
        // follows in a later update.
        setPose(sneaking ? Pose.CROUCHING : Pose.STANDING);
    }

    /** Moves by the vector, stopped by block collision shapes (unless noPhysics), stepping up to maxUpStep. */
    public void m_6478_(MoverType type, Vec3 motion) {
        // Only block shapes stop the box here; the real move also collides with the world border
        // and with entities such as boats and shulkers, and applies the block speed factor.
        double dx = motion.f_82479_, dy = motion.f_82480_, dz = motion.f_82481_;
        if (f_19794_) {
            m_6034_(x + dx, y + dy, z + dz);
            f_19862_ = false;
            onGround = false;
            return;
        }
        double hw = dimensions.f_20377_ / 2.0D;
        double[] start = {x - hw, y, z - hw, x + hw, y + dimensions.f_20378_, z + hw};
        List<double[]> solids = collisionBoxes(start, dx, dy, dz);
        double[] b = start.clone();
        double my = clip(solids, b, 1, dy), mx = clip(solids, b, 0, dx), mz = clip(solids, b, 2, dz);
        boolean hitY = Math.abs(my - dy) > EPS;
        boolean ground = hitY && dy < 0.0D;
        if ((Math.abs(mx - dx) > EPS || Math.abs(mz - dz) > EPS) && maxUpStep > 0.0F && (onGround || ground)) {
            double[] s = start.clone();
            double up = clip(solids, s, 1, maxUpStep);
            double sx = clip(solids, s, 0, dx), sz = clip(solids, s, 2, dz);
            double down = clip(solids, s, 1, -up);
            if (sx * sx + sz * sz > mx * mx + mz * mz + EPS) {
                mx = sx;
                mz = sz;
                my = up + down;
                hitY = false;
                ground = Math.abs(down + up) > EPS || ground;
            }
        }
        m_6034_(x + mx, y + my, z + mz);
        boolean hitX = Math.abs(mx - dx) > EPS, hitZ = Math.abs(mz - dz) > EPS;
        f_19862_ = hitX || hitZ;
        onGround = ground;
        if (hitX || hitY || hitZ) {
            m_20334_(hitX ? 0.0D : deltaMovement.f_82479_, hitY ? 0.0D : deltaMovement.f_82480_, hitZ ? 0.0D : deltaMovement.f_82481_);
        }
        if (onGround || waterHeight > 0.0D) {
            if (onGround && f_19789_ > 3.0F && this instanceof LivingEntity) {
                m_142535_(f_19789_, 1.0F, m_269291_().fall());
            }
            f_19789_ = 0.0F;
        } else if (my < 0.0D) {
            f_19789_ -= (float) my;
        }
    }

    private List<double[]> collisionBoxes(double[] b, double dx, double dy, double dz) {
        List<double[]> out = new ArrayList<>();
        int x0 = Mth.m_14107_(b[0] + Math.min(dx, 0.0D) - EPS), x1 = Mth.m_14107_(b[3] + Math.max(dx, 0.0D) + EPS);
        int y0 = Mth.m_14107_(b[1] + Math.min(dy, 0.0D) - EPS), y1 = Mth.m_14107_(b[4] + Math.max(dy, 0.0D) + maxUpStep + EPS);
        int z0 = Mth.m_14107_(b[2] + Math.min(dz, 0.0D) - EPS), z1 = Mth.m_14107_(b[5] + Math.max(dz, 0.0D) + EPS);
        for (int bx = x0; bx <= x1; bx++) {
            for (int bz = z0; bz <= z1; bz++) {
                for (int by = y0; by <= y1; by++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    for (AABB a : state.m_60812_(level, pos).boxes()) {
                        out.add(new double[]{bx + a.f_82288_, by + a.f_82289_, bz + a.f_82290_, bx + a.f_82291_, by + a.f_82292_, bz + a.f_82293_});
                    }
                }
            }
        }
        return out;
    }

    /** True when this entity's box, placed with its feet centre at (x, y, z), touches no block collision shape. */
    public boolean fitsAt(double x, double y, double z) {
        double hw = dimensions.f_20377_ / 2.0D;
        double[] b = {x - hw, y, z - hw, x + hw, y + dimensions.f_20378_, z + hw};
        for (double[] s : collisionBoxes(b, 0.0D, 0.0D, 0.0D)) {
            if (s[0] < b[3] - EPS && s[3] > b[0] + EPS && s[1] < b[4] - EPS && s[4] > b[1] + EPS && s[2] < b[5] - EPS && s[5] > b[2] + EPS) return false;
        }
        return true;
    }

    /** How far the box may move along the axis (0 x, 1 y, 2 z) before touching a solid; moves the box that far. */
    private static double clip(List<double[]> solids, double[] b, int axis, double d) {
        if (d == 0.0D) return 0.0D;
        int a1 = (axis + 1) % 3, a2 = (axis + 2) % 3;
        for (double[] s : solids) {
            if (s[a1 + 3] <= b[a1] + EPS || s[a1] >= b[a1 + 3] - EPS || s[a2 + 3] <= b[a2] + EPS || s[a2] >= b[a2 + 3] - EPS) continue;
            if (d > 0.0D && s[axis] >= b[axis + 3] - EPS) d = Math.min(d, s[axis] - b[axis + 3]);
            else if (d < 0.0D && s[axis + 3] <= b[axis] + EPS) d = Math.max(d, s[axis + 3] - b[axis]);
        }
        b[axis] += d;
        b[axis + 3] += d;
        return d;
    }

    /** True when no block collision shape crosses the segment between the two points. */
    protected boolean clearRay(Vec3 from, Vec3 to) {
        double ox = from.f_82479_, oy = from.f_82480_, oz = from.f_82481_;
        double dx = to.f_82479_ - ox, dy = to.f_82480_ - oy, dz = to.f_82481_ - oz;
        int cx = Mth.m_14107_(ox), cy = Mth.m_14107_(oy), cz = Mth.m_14107_(oz);
        int ex = Mth.m_14107_(to.f_82479_), ey = Mth.m_14107_(to.f_82480_), ez = Mth.m_14107_(to.f_82481_);
        int sx = dx > 0 ? 1 : -1, sy = dy > 0 ? 1 : -1, sz = dz > 0 ? 1 : -1;
        double tdx = dx == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dx);
        double tdy = dy == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dy);
        double tdz = dz == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dz);
        double tx = dx == 0 ? Double.MAX_VALUE : (dx > 0 ? cx + 1 - ox : ox - cx) * tdx;
        double ty = dy == 0 ? Double.MAX_VALUE : (dy > 0 ? cy + 1 - oy : oy - cy) * tdy;
        double tz = dz == 0 ? Double.MAX_VALUE : (dz > 0 ? cz + 1 - oz : oz - cz) * tdz;
        for (int steps = 0; steps < 1024; steps++) {
            BlockPos pos = new BlockPos(cx, cy, cz);
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_()) {
                VoxelShape shape = state.m_60812_(level, pos);
                for (AABB a : shape.boxes()) {
                    if (crosses(ox - cx, oy - cy, oz - cz, dx, dy, dz, a)) return false;
                }
            }
            if (cx == ex && cy == ey && cz == ez) return true;
            if (tx < ty && tx < tz) {
                cx += sx;
                tx += tdx;
            } else if (ty < tz) {
                cy += sy;
                ty += tdy;
            } else {
                cz += sz;
                tz += tdz;
            }
        }
        return true;
    }

    private static boolean crosses(double ox, double oy, double oz, double dx, double dy, double dz, AABB a) {
        double[] o = {ox, oy, oz}, d = {dx, dy, dz};
        double[] lo = {a.f_82288_, a.f_82289_, a.f_82290_}, hi = {a.f_82291_, a.f_82292_, a.f_82293_};
        double t0 = 0.0D, t1 = 1.0D;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12D) {
                if (o[i] < lo[i] || o[i] > hi[i]) return false;
            } else {
                double ta = (lo[i] - o[i]) / d[i], tb = (hi[i] - o[i]) / d[i];
                t0 = Math.max(t0, Math.min(ta, tb));
                t1 = Math.min(t1, Math.max(ta, tb));
                if (t0 > t1) return false;
            }
        }
        return true;
    }

    // ---- ticking ----

    public void m_8119_() {
        baseTick();
    }

    protected void baseTick() {
        f_19797_++;
        if (vehicle != null) {
            if (vehicle.m_213877_()) stopRiding();
            else followVehicle();
        }
        updateFluids();
        // Hurts every tenth tick and sets no fire, unlike the real base tick, which tries lava
        // damage each tick and sets the entity alight.
        if (lavaHeight > 0.0D && !m_5825_() && f_19797_ % 10 == 0 && this instanceof LivingEntity) {
            m_6469_(m_269291_().lava(), 4.0F);
        }
    }

    private void updateFluids() {
        waterHeight = 0.0D;
        lavaHeight = 0.0D;
        double hw = dimensions.f_20377_ / 2.0D;
        int x0 = Mth.m_14107_(x - hw + 0.001D), x1 = Mth.m_14107_(x + hw - 0.001D);
        int y0 = Mth.m_14107_(y + 0.001D), y1 = Mth.m_14107_(y + dimensions.f_20378_ - 0.001D);
        int z0 = Mth.m_14107_(z - hw + 0.001D), z1 = Mth.m_14107_(z + hw - 0.001D);
        for (int bx = x0; bx <= x1; bx++) {
            for (int bz = z0; bz <= z1; bz++) {
                for (int by = y0; by <= y1; by++) {
                    FluidState fluid = level.m_6425_(new BlockPos(bx, by, bz));
                    if (fluid.m_76178_()) continue;
                    double height = by + fluid.getOwnHeight() - y;
                    if (height <= 0.0D) continue;
                    if (fluid.m_205070_(FluidTags.f_13131_)) waterHeight = Math.max(waterHeight, height);
                    else if (fluid.m_205070_(FluidTags.f_13132_)) lavaHeight = Math.max(lavaHeight, height);
                }
            }
        }
    }

    // ---- damage hooks ----

    public boolean m_5825_() {
        return type.fireImmune();
    }

    /**
     * Always false here; the real method answers true for removed entities, for the invulnerable
     * flag and for fire damage against fire-immune entities.
     */
    public boolean m_6673_(DamageSource source) {
        return false;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /** /kill: removes the entity (living entities take lethal generic_kill damage instead). */
    public void kill() {
        m_142687_(RemovalReason.KILLED);
    }

    /** Drops the stack as a real item entity at this entity's feet. */
    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.m_5776_()) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.m_32060_();
        return level.m_7967_(item) ? item : null;
    }

    /**
     * Empty here; the real method plays the sound at the entity unless it is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    public void m_6457_(ServerPlayer player) {
    }

    public void m_6452_(ServerPlayer player) {
    }

    // ---- riding ----

    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle || vehicle.m_213877_() || m_213877_()) return false;
        for (Entity v = vehicle; v != null; v = v.vehicle) {
            if (v == this) return false;
        }
        // Without force this only checks that the vehicle is empty; the real method also refuses a
        // sneaking rider or one still in its boarding cooldown.
        if (!force && !vehicle.passengers.isEmpty()) return false;
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        followVehicle();
        return true;
    }

    public boolean m_20329_(Entity vehicle) {
        return m_7998_(vehicle, false);
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    private void followVehicle() {
        m_6034_(vehicle.x, vehicle.y + vehicle.m_20206_() * 0.75D, vehicle.z);
        deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
        f_19789_ = 0.0F;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    @Nullable
    public Entity m_20202_() {
        return vehicle;
    }

    // ---- removal ----

    public boolean m_6084_() {
        return removalReason == null;
    }

    public boolean m_213877_() {
        return removalReason != null;
    }


    public void m_146870_() {
        if (!m_213877_()) m_142687_(RemovalReason.DISCARDED);
    }

    /** Marks the entity removed (the level drops it after the tick pass) and ends any riding. */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        for (Entity passenger : new ArrayList<>(passengers)) passenger.stopRiding();
        stopRiding();
    }

    // ---- save data ----

    /** The entity's save data with its type id, as stored in the world. */
    public CompoundTag save(CompoundTag tag) {
        if (type.id() != null) tag.m_128359_("id", type.id().toString());
        return m_20240_(tag);
    }

    /**
     * Saves no passengers, fire, air or invulnerable flag, all of which the real method writes, so
     * riders are not kept across a save.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        if (noGravity) tag.m_128379_("NoGravity", true);
        tag.m_128362_("UUID", uuid);
        m_7380_(tag);
        return tag;
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6), motion = tag.m_128437_("Motion", 6), rotation = tag.m_128437_("Rotation", 5);
        if (motion.size() == 3) m_20334_(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (pos.size() == 3) m_6034_(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (rotation.size() == 2) {
            m_146922_(rotation.getFloat(0));
            m_146926_(rotation.getFloat(1));
        }
        f_19789_ = tag.m_128457_("FallDistance");
        onGround = tag.m_128471_("OnGround");
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        m_7378_(tag);
    }

    public void m_7380_(CompoundTag tag) {
    }

    public void m_7378_(CompoundTag tag) {
    }

    // ---- read-out ----

    protected String label() {
        return String.valueOf(type.id());
    }

    /** One line for /entities: type#id and position (subclasses add health, target, held item, goals). */
    public String describe() {
        return String.format(Locale.ROOT, "%s#%d at %.2f %.2f %.2f", label(), id, x, y, z);
    }
}
