// Plain stand-in for net.minecraftforge.common.data.DatapackBuiltinEntriesProvider (Forge 47), written from how this mod calls it.
package net.minecraftforge.common.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.WorldgenJson;

/** Runs the builder's bootstraps and writes each entry of the given namespaces to data/ns/registry-path/entry-path.json. */
public class DatapackBuiltinEntriesProvider implements DataProvider {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final RegistrySetBuilder builder;
    private final Set<String> modIds;

    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
            RegistrySetBuilder builder, Set<String> modIds) {
        this.output = output;
        this.registries = registries;
        this.builder = builder;
        this.modIds = modIds;
    }

    @Override
    public String m_6055_() {
        return "Registries";
    }

    /**
     * Joins the lookup future and writes every file at once, returning their paths; Forge's
     * provider takes a CachedOutput and returns a future instead.
     */
    @Override
    public List<Path> run() throws IOException {
        List<Path> written = new ArrayList<>();
        for (MappedRegistry<?> registry : builder.build(registries.join())) write(registry, written);
        return written;
    }

    private <T> void write(MappedRegistry<T> registry, List<Path> written) throws IOException {
        String folder = registry.key().m_135782_().m_135815_();
        for (T value : registry.values()) {
            ResourceLocation id = registry.m_7981_(value);
            if (!modIds.contains(id.m_135827_())) continue;
            Path file = output.getOutputFolder().resolve("data/" + id.m_135827_() + "/" + folder + "/" + id.m_135815_() + ".json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(toJson(value)) + "\n");
            written.add(file);
        }
    }

    /**
     * Only configured and placed features have a JSON form, so any other registry entry throws
     * here, where the game encodes each datapack registry with its codec.
     */
    private static JsonObject toJson(Object value) {
        if (value instanceof ConfiguredFeature<?, ?> configured) return WorldgenJson.writeConfigured(configured);
        if (value instanceof PlacedFeature placed) return WorldgenJson.writePlaced(placed);
        throw new IllegalStateException("No JSON form for " + value);
    }
}
