// Plain stand-in for net.minecraft.server.level.ServerLevel (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.DataLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.world.ForgeChunkManager;
import org.jetbrains.annotations.Nullable;

/**
 * The server's level: ticks (time, rain, block ticks, entities), decorates new chunks with biome-modifier
 * features and saves to / loads from its folder as SNBT: level.snbt (time, rain, seed, biome overrides,
 * scheduled ticks, forced chunks), entities.snbt, chunks/X.Z.snbt (changed chunks), data/NAME.snbt.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private record Scheduled(BlockPos pos, Block block, long time, long order) {
    }

    private final MinecraftServer server;
    private final Path dir;
    private final DimensionDataStorage dataStorage;
    private final PriorityQueue<Scheduled> scheduled = new PriorityQueue<>((a, b) -> a.time != b.time ? Long.compare(a.time, b.time) : Long.compare(a.order, b.order));
    private final Set<List<Object>> scheduledKeys = new HashSet<>();
    private long scheduleOrder;
    @Nullable
    private CompoundTag loaded;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path saveDir) {
        // Level data is read as SNBT text from level.snbt, where Minecraft keeps it as binary NBT
        // in level.dat and region files.
        this(server, dimension, saveDir, read(saveDir.resolve("level.snbt")));
    }

    private ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dir, @Nullable CompoundTag data) {
        super(dimension, data != null ? data.m_128454_("Seed") : server.seed());
        this.server = server;
        this.dir = dir;
        this.dataStorage = new DimensionDataStorage(dir.resolve("data"));
        this.loaded = data;
        if (data == null) return;
        gameTime = data.m_128454_("GameTime");
        dayTime = data.m_128454_("DayTime");
        raining = data.m_128471_("Raining");
        weatherTime = data.m_128451_("WeatherTime");
        ListTag list = data.m_128437_("Biomes", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            biomes.put(entry.m_128454_("P"), biomeHolder(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(entry.m_128461_("B")))));
        }
        list = data.m_128437_("Ticks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Block block = BuiltInRegistries.BLOCK.get(new ResourceLocation(entry.m_128461_("B")));
            if (block != null) schedule(BlockPos.m_122022_(entry.m_128454_("P")), block, entry.m_128454_("T"));
        }
        if (!Files.isDirectory(dir.resolve("chunks"))) return;
        try (Stream<Path> files = Files.list(dir.resolve("chunks"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".snbt")).sorted().toList()) putChunk(LevelChunk.load(NbtIo.read(file)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Nullable
    private static CompoundTag read(Path file) {
        try {
            return NbtIo.read(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(CompoundTag tag, Path file) {
        try {
            NbtIo.write(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Second loading step, once the server knows this level: forced-chunk tickets, then entities (posting join events). */
    public void finishLoading() {
        if (loaded == null) return;
        ForgeChunkManager.load(this, loaded.m_128469_("ForcedChunks"));
        loaded = null;
        CompoundTag data = read(dir.resolve("entities.snbt"));
        if (data == null) return;
        ListTag list = data.m_128437_("Entities", 10);
        for (int i = 0; i < list.size(); i++) {
            Entity entity = EntityType.loadEntity(list.m_128728_(i), this);
            if (entity != null) m_7967_(entity);
        }
    }

    public void save() {
        CompoundTag data = new CompoundTag();
        data.m_128356_("Seed", seed());
        data.m_128356_("GameTime", gameTime);
        data.m_128356_("DayTime", dayTime);
        data.m_128379_("Raining", raining);
        data.m_128405_("WeatherTime", weatherTime);
        ListTag list = new ListTag();
        for (Long2ObjectMap.Entry<Holder<Biome>> entry : biomes.long2ObjectEntrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("P", entry.getLongKey());
            tag.m_128359_("B", ((Holder.Reference<Biome>) entry.getValue()).key().m_135782_().toString());
            list.add(tag);
        }
        data.m_128365_("Biomes", list);
        list = new ListTag();
        for (Scheduled tick : scheduled) {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("P", tick.pos.m_121878_());
            tag.m_128359_("B", tick.block.id().toString());
            tag.m_128356_("T", tick.time);
            list.add(tag);
        }
        data.m_128365_("Ticks", list);
        CompoundTag forced = new CompoundTag();
        ForgeChunkManager.save(this, forced);
        data.m_128365_("ForcedChunks", forced);
        write(data, dir.resolve("level.snbt"));
        list = new ListTag();
        for (Entity entity : entities()) if (!(entity instanceof Player)) list.add(entity.save(new CompoundTag()));
        CompoundTag entities = new CompoundTag();
        entities.m_128365_("Entities", list);
        write(entities, dir.resolve("entities.snbt"));
        for (LevelChunk chunk : chunkList) {
            if (!chunk.unsaved) continue;
            write(chunk.save(), dir.resolve("chunks").resolve(chunk.x + "." + chunk.z + ".snbt"));
            chunk.unsaved = false;
        }
        try {
            dataStorage.save();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- ticking

    public void tick() {
        gameTime++;
        // Day time always advances here, while Minecraft advances it only when the daylight cycle
        // game rule is on.
        dayTime++;
        tickWeather();
        Scheduled next;
        // Every due tick runs in this one pass with no cap, while Minecraft runs at most 65536
        // block ticks per game tick.
        while ((next = scheduled.peek()) != null && next.time <= gameTime) {
            scheduled.poll();
            scheduledKeys.remove(List.of(next.pos, next.block));
            BlockState state = m_8055_(next.pos);
            if (state.getBlock() == next.block) next.block.m_213897_(state, this, next.pos, f_46441_);
        }
        for (int i = 0, n = chunkList.size(); i < n; i++) chunkList.get(i).randomTick(this, f_46441_);
        for (int i = 0, n = entityList.size(); i < n; i++) {
            Entity entity = entityList.get(i);
            Entity vehicle = entity.m_20202_();
            if (!entity.m_213877_() && (vehicle == null || vehicle.m_213877_())) tickWithPassengers(entity);
        }
        dropRemoved();
    }

    private void tickWithPassengers(Entity entity) {
        entity.m_8119_();
        if (entity.m_20197_().isEmpty()) return;
        for (Entity passenger : List.copyOf(entity.m_20197_())) {
            if (!passenger.m_213877_() && passenger.m_20202_() == entity) tickWithPassengers(passenger);
        }
    }

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        schedule(pos.m_7949_(), block, gameTime + delay);
    }

    private void schedule(BlockPos pos, Block block, long time) {
        if (scheduledKeys.add(List.of(pos, block))) scheduled.add(new Scheduled(pos, block, time, scheduleOrder++));
    }

    /** Places the biome-modifier features whose biomes match, in step order, through the placed features. */
    @Override
    protected void decorate(LevelChunk chunk) {
        DataLoader data = server.data();
        if (data.biomeModifiers.isEmpty()) return;
        Holder<Biome> centre = m_204166_(new BlockPos(chunk.x << 4 | 8, 64, chunk.z << 4 | 8));
        RandomSource random = RandomSource.create(seed() ^ chunk.x * 0x5DEECE66DL ^ chunk.z * 0x27BB2EE687B0B0FDL);
        for (DataLoader.BiomeModifier modifier : data.biomeModifiers) {
            if (!modifier.biomes().test(centre)) continue;
            for (ResourceLocation id : modifier.features()) {
                PlacedFeature feature = data.placedFeatures.get(id);
                if (feature != null) feature.placeInChunk(this, random, new ChunkPos(chunk.x, chunk.z), pos -> modifier.biomes().test(m_204166_(pos)));
            }
        }
    }

    // ---- host members

    @Override
    public RegistryAccess m_9598_() {
        return server.registryAccess();
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @Nullable
    public Entity m_8791_(UUID id) {
        Entity entity = byUuid.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    public BlockPos m_220360_() {
        // The spawn is fixed at 0, 64, 0, while Minecraft returns the spawn point stored in the
        // level data.
        return new BlockPos(0, 64, 0);
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Particles are dropped and 0 is always returned, while Minecraft sends them to nearby
        // players and returns how many players got them.
        return 0;
    }
}
