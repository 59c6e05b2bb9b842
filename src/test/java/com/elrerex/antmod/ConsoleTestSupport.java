package com.elrerex.antmod;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.ConsoleServer;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in dedicated server the way its Main does (same loader, events and data), in a
 * temporary world folder, once per test class; tests type console lines and read what they print.
 */
public abstract class ConsoleTestSupport {
    @TempDir
    static Path worldDir;
    protected static ConsoleServer console;

    @BeforeAll
    static void boot() {
        console = new ConsoleServer(worldDir);
    }

    @AfterAll
    static void shutDown() {
        console.stop();
    }

    /** Runs one console line and returns what it printed. */
    protected static String run(String line) {
        return console.run(line);
    }

    /** Runs the given number of ticks at once and returns what they printed. */
    protected static String sprint(int ticks) {
        return run("tick sprint " + ticks);
    }

    /** The /entities lines, one per entity of the type (all when null). */
    protected static List<String> entities(String type) {
        String out = run(type == null ? "entities" : "entities " + type).strip();
        return out.equals("No entities") ? List.of() : Arrays.asList(out.split("\\R"));
    }

    protected static ServerLevel level() {
        return console.server().m_129783_();
    }

    /** Saves and stops the server, then starts a new one on the same world folder. */
    protected static void restart() {
        console.stop();
        console = new ConsoleServer(worldDir);
    }
}
