// Plain stand-in for net.minecraft.data.DataGenerator (Minecraft 1.20.1 / Forge 47), written from how this mod calls it.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class DataGenerator {
    private final PackOutput output;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path outputFolder) {
        this.output = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() {
        return output;
    }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) providers.add(provider);
        return provider;
    }

    /** Runs every added provider, printing its name and the files it wrote (relative to the output folder). */
    public void run() throws IOException {
        for (DataProvider provider : providers) {
            System.out.println(provider.m_6055_());
            for (Path file : provider.run()) System.out.println("  wrote " + output.getOutputFolder().relativize(file));
        }
    }
}
