// Plain stand-in for net.minecraft.world.level.storage.DimensionDataStorage (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data by name, one SNBT file each ({@code <dir>/<name>.snbt}, the data under "data"). */
public class DimensionDataStorage {
    private final Path dir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir) {
        this.dir = dir;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag;
            try {
                // Reads <name>.snbt text, not the game's compressed <name>.dat; a failed read
                // throws here, whereas the game logs the error and falls back to the factory.
                tag = NbtIo.read(dir.resolve(name + ".snbt"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data = tag != null ? loader.apply(tag.m_128469_("data")) : factory.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    public void save() throws IOException {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("data", entry.getValue().m_7176_(new CompoundTag()));
            NbtIo.write(tag, dir.resolve(entry.getKey() + ".snbt"));
            entry.getValue().setDirty(false);
        }
    }
}
