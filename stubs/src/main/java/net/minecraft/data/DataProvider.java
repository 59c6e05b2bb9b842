// Plain stand-in for net.minecraft.data.DataProvider (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public interface DataProvider {
    String m_6055_();

    /** Writes this provider's files and returns their paths. */
    List<Path> run() throws IOException;
}
