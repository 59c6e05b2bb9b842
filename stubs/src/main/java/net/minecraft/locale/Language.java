// Plain stand-in for net.minecraft.locale.Language (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

/** The en_us text table: every assets/<namespace>/lang/en_us.json on the classpath, read once. */
public final class Language {
    private static Language instance;
    private final Map<String, String> table;

    private Language(Map<String, String> table) { this.table = table; }

    public static synchronized Language getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }

    public static Language load() {
        Map<String, String> table = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    var jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry e : java.util.Collections.list(jar.entries()))
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json"))
                            try (InputStream in = jar.getInputStream(e)) { read(in, table); }
                } else if (root.getProtocol().equals("file")) {
                    try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                        for (Path dir : dirs.toList()) {
                            Path lang = dir.resolve("lang/en_us.json");
                            if (Files.isRegularFile(lang)) try (InputStream in = Files.newInputStream(lang)) { read(in, table); }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // One bad or unreadable file stops the whole load here, where Minecraft logs the error
            // and goes on.
            throw new IllegalStateException("Cannot read the language files", e);
        }
        return new Language(table);
    }

    private static void read(InputStream in, Map<String, String> table) {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        // Values are stored exactly as written, but Minecraft's loader rewrites %d and %f style
        // format specifiers to %s.
        json.entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
    }
}
