// Plain stand-in for net.minecraft.server.MinecraftServer (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import org.jetbrains.annotations.Nullable;

/** The running server: classpath data, the overworld (created or loaded from the world folder) and the players. */
public class MinecraftServer {
    @Nullable
    private static MinecraftServer current;
    private final long seed;
    private final DataLoader data;
    private final PlayerList playerList;
    private final ServerLevel overworld;

    public MinecraftServer(Path worldDir, long seed) {
        current = this;
        this.seed = seed;
        this.data = new DataLoader();
        this.playerList = new PlayerList(this);
        this.overworld = new ServerLevel(this, Level.f_46428_, worldDir);
        overworld.finishLoading();
    }

    @Nullable
    public static MinecraftServer current() {
        return current;
    }

    public long seed() {
        return seed;
    }

    public DataLoader data() {
        return data;
    }

    public RegistryAccess registryAccess() {
        return data.registries;
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        // Only the overworld exists in this stub, so any other dimension key gives null, unlike
        // Minecraft, where the nether and the end have levels of their own.
        return dimension.equals(Level.f_46428_) ? overworld : null;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    /** One server tick: ServerTickEvent START, per level LevelTickEvent START, the level tick, LevelTickEvent END, ServerTickEvent END. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : getAllLevels()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public void saveAll() {
        for (ServerLevel level : getAllLevels()) level.save();
    }

    public void stop() {
        saveAll();
        if (current == this) current = null;
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
