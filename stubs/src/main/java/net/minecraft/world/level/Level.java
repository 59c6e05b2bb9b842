// Plain stand-in for net.minecraft.world.level.Level (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import org.jetbrains.annotations.Nullable;

/** The flat world in memory: chunks made on first access, per-column biome overrides, entities, time and rain. */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    private static final ResourceKey<Biome> DEFAULT_BIOME = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("forest"));
    private static final int MAX_Y = LevelChunk.MIN_Y + LevelChunk.SECTIONS * 16;

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final long seed;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected int weatherTime;
    protected final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    /** Chunks in creation order (ticked by index, so chunks made during a tick do not disturb it). */
    protected final List<LevelChunk> chunkList = new ArrayList<>();
    private long lastKey;
    private LevelChunk lastChunk;
    private boolean decorating;
    protected final Long2ObjectOpenHashMap<Holder<Biome>> biomes = new Long2ObjectOpenHashMap<>();
    private Holder<Biome> defaultBiome;
    protected final List<Entity> entityList = new ArrayList<>();
    protected final Map<UUID, Entity> byUuid = new HashMap<>();
    protected final Map<Integer, Entity> byId = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, long seed) {
        this.dimension = dimension;
        this.seed = seed;
        this.f_46441_ = RandomSource.create(seed);
        this.weatherTime = clearTime();
    }

    public abstract RegistryAccess m_9598_();

    /** Runs the biome-modifier features of a newly generated chunk. */
    protected void decorate(LevelChunk chunk) {
    }

    public long seed() {
        return seed;
    }

    /**
     * Always false here, while Minecraft's level answers from its client-side flag.
     */
    public boolean m_5776_() {
        return false;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    /**
     * Day is the first half of each 24000-tick cycle here (dayTime 30000 gives 6000, so day),
     * while Minecraft judges by sky darkness, which rain also raises.
     */
    public boolean m_46461_() {
        return Math.floorMod(dayTime, 24000L) < 12000L;
    }

    public boolean m_46471_() {
        return raining;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
        weatherTime = raining ? 12000 + f_46441_.m_188503_(12000) : clearTime();
    }

    private int clearTime() {
        return 12000 + f_46441_.m_188503_(168000);
    }

    /** The natural weather cycle, one tick. */
    protected void tickWeather() {
        if (--weatherTime <= 0) setRaining(!raining);
    }

    // ---- blocks

    /** The chunk at chunk coordinates, generated (and then decorated, outside generation) on first access. */
    public LevelChunk chunk(int cx, int cz) {
        long key = (cx & 0xFFFFFFFFL) | (cz & 0xFFFFFFFFL) << 32;
        if (key == lastKey && lastChunk != null) return lastChunk;
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(cx, cz);
            chunks.put(key, chunk);
            chunkList.add(chunk);
        }
        if (!chunk.decorated && !decorating) {
            chunk.decorated = true;
            decorating = true;
            try {
                decorate(chunk);
            } finally {
                decorating = false;
            }
        }
        if (chunk.decorated) {
            lastKey = key;
            lastChunk = chunk;
        }
        return chunk;
    }

    protected void putChunk(LevelChunk chunk) {
        chunks.put((chunk.x & 0xFFFFFFFFL) | (chunk.z & 0xFFFFFFFFL) << 32, chunk);
        chunkList.add(chunk);
    }

    public LevelChunk m_46745_(BlockPos pos) {
        return chunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public boolean m_46749_(BlockPos pos) {
        int y = pos.m_123342_();
        return y >= LevelChunk.MIN_Y && y < MAX_Y && Math.abs(pos.m_123341_()) < 30_000_000 && Math.abs(pos.m_123343_()) < 30_000_000;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        // Heights outside the world read as plain air in this stub, where Minecraft gives void
        // air.
        if (y < LevelChunk.MIN_Y || y >= MAX_Y) return Blocks.f_50016_.m_49966_();
        return chunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4).get(pos.m_123341_(), y, pos.m_123343_());
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /**
     * The flags are not read here: each set that takes effect reshapes all six neighbours,
     * recursively, with no neighbour-changed call, while in Minecraft the flags choose these
     * updates.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46749_(pos) || chunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4).set(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state) == null) return false;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState there = m_8055_(n), shaped = there.m_60734_().m_7417_(there, d.m_122424_(), state, this, n, pos);
            if (shaped != there) m_7731_(n, shaped, flags);
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    public boolean m_46961_(BlockPos pos, boolean drop) {
        return m_46953_(pos, drop, null);
    }

    /**
     * This stub always leaves air and ignores the breaker, while Minecraft leaves the block's
     * fluid, such as water from a waterlogged block, and plays break effects.
     */
    public boolean m_46953_(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop) {
            for (ItemStack stack : state.getBlock().getDrops(state)) Block.m_49840_(this, pos, stack);
        }
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return chunk(x >> 4, z >> 4).height(type, x, z, this);
    }

    // ---- biomes

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        // Biomes are kept per column here, so height never matters, while Minecraft keeps them per
        // 4-block cell in all three axes.
        Holder<Biome> biome = biomes.get(column(pos.m_123341_(), pos.m_123343_()));
        return biome != null ? biome : defaultBiome();
    }

    private Holder<Biome> defaultBiome() {
        if (defaultBiome == null) defaultBiome = biomeHolder(DEFAULT_BIOME);
        return defaultBiome;
    }

    protected Holder<Biome> biomeHolder(ResourceKey<Biome> key) {
        return m_9598_().<Biome>m_175515_(Registries.f_256952_).m_246971_(key);
    }

    /** Per-column biome override (what /fillbiome sets). */
    public void setBiome(int x, int z, ResourceKey<Biome> key) {
        Holder<Biome> biome = biomeHolder(key);
        if (biome == defaultBiome()) biomes.remove(column(x, z));
        else biomes.put(column(x, z), biome);
    }

    protected static long column(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }

    // ---- entities

    /** Live entities (a snapshot). */
    public List<Entity> entities() {
        List<Entity> live = new ArrayList<>();
        for (Entity entity : entityList) if (!entity.m_213877_()) live.add(entity);
        return live;
    }

    @Nullable
    public Entity getEntityById(int id) {
        Entity entity = byId.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    /** Adds without posting EntityJoinLevelEvent. */
    public void addEntityDirect(Entity entity) {
        entity.setLevel(this);
        entityList.add(entity);
        byUuid.put(entity.m_20148_(), entity);
        byId.put(entity.m_19879_(), entity);
    }

    public boolean m_7967_(Entity entity) {
        Entity same = byUuid.get(entity.m_20148_());
        if (entity.m_213877_() || same != null && !same.m_213877_()) return false;
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)) || entity.m_213877_()) return false;
        addEntityDirect(entity);
        return true;
    }

    /** Forgets entities marked removed (end of the entity tick pass). */
    protected void dropRemoved() {
        entityList.removeIf(entity -> {
            if (!entity.m_213877_()) return false;
            byUuid.remove(entity.m_20148_(), entity);
            byId.remove(entity.m_19879_(), entity);
            return true;
        });
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < entityList.size(); i++) {
            Entity entity = entityList.get(i);
            if (entity.m_213877_() || !type.isInstance(entity) || !entity.m_20191_().m_82381_(box)) continue;
            T t = type.cast(entity);
            if (filter.test(t)) found.add(t);
        }
        return found;
    }

    /**
     * The interaction is ignored and no blocks break, while in Minecraft BLOCK, MOB and TNT
     * explosions can destroy blocks.
     */
    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        explosion.explode();
        return explosion;
    }

    /**
     * This stub ignores the position, while Minecraft derives this from world difficulty, chunk
     * inhabited time and moon phase.
     */
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance();
    }

    // ---- effects seen only by clients: no-ops

    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_46796_(int event, BlockPos pos, int data) {
    }
}
