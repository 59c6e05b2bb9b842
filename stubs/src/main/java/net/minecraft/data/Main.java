// Plain stand-in for net.minecraft.data.Main (Minecraft 1.20.1 / Forge 47), the data generation start, written from how this mod calls it.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.fml.ModLoader;

/** Usage: {@code --output DIR [--server]}. Loads the mods, fires GatherDataEvent on their buses and runs the providers. */
public final class Main {
    public static void main(String[] args) throws Exception {
        Path output = null;
        boolean server = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--output") && i + 1 < args.length) output = Path.of(args[++i]);
            else if (args[i].equals("--server")) server = true;
            else throw new IllegalArgumentException("Unknown argument: " + args[i]);
        }
        if (output == null) throw new IllegalArgumentException("usage: --output DIR [--server]");
        ModLoader.load(Dist.DEDICATED_SERVER);
        DataGenerator generator = new DataGenerator(output);
        // The stand-in ships no vanilla worldgen entries, so the base lookup has no registries.
        HolderLookup.Provider vanilla = new HolderLookup.Provider() {
            public <T> Optional<HolderGetter<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                return Optional.empty();
            }
        };
        ModLoader.postModEvent(new GatherDataEvent(generator, server, CompletableFuture.completedFuture(vanilla)));
        generator.run();
    }
}
