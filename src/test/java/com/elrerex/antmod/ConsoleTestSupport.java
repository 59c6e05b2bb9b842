package com.elrerex.antmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ColonyRegistry;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.ConsoleServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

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
    /** Every entity {@link #summon} made, for classes that clear them after each test. */
    protected static final List<Entity> summoned = new ArrayList<>();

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

    /** Summons an entity at the position and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Entity> T summon(String type, double x, double y, double z) {
        String out = run("summon " + type + " " + x + " " + y + " " + z);
        Matcher m = Pattern.compile("#(\\d+) ").matcher(out);
        assertTrue(m.find(), out);
        Entity e = level().getEntityById(Integer.parseInt(m.group(1)));
        summoned.add(e);
        return (T) e;
    }

    /** The entity's /entities line, or "" once it is gone. */
    protected static String seen(Entity e) {
        String tag = "#" + e.m_19879_() + " ";
        return entities(null).stream().filter(l -> l.contains(tag)).findFirst().orElse("");
    }

    /** Runs ticks, step by step, until the condition holds or the ticks are spent; whether it held. */
    protected static boolean within(int ticks, int step, BooleanSupplier done) {
        for (int t = 0; t < ticks; t += step) {
            if (done.getAsBoolean()) return true;
            sprint(step);
        }
        return done.getAsBoolean();
    }

    /** Sends a queen with /createcolony, runs 3000 ticks while she settles, and returns her colony's brain. */
    protected static ColonyIntelligenceBrain foundColony() {
        run("createcolony");
        sprint(3000);
        return brain();
    }

    /** The brain of the world's one colony. */
    protected static ColonyIntelligenceBrain brain() {
        return ColonyRegistry.get(level()).colonies().iterator().next();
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
