// Part of the plain stand-in host: the mod loader (mods.toml -> @Mod classes, event subscribers, mod-bus lifecycle events).
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\".*");
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final List<Class<?>> SUBSCRIBERS = new ArrayList<>();
    private static final Set<Class<?>> REGISTERED = new HashSet<>();
    private static boolean loaded;

    private ModLoader() {}

    /**
     * Loads every mod on the classpath and fires the mod-bus lifecycle events. A later call (another start in the
     * same JVM) only registers the event subscribers of its dist that are not registered yet.
     */
    public static synchronized void load(Dist dist) {
        if (loaded) {
            registerSubscribers(dist);
            return;
        }
        loaded = true;
        Items.bootstrap(); // vanilla blocks and items are registered before any mod's
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<String> ids = new ArrayList<>();
        Set<Path> roots = new LinkedHashSet<>();
        try {
            for (Enumeration<URL> e = loader.getResources("META-INF/mods.toml"); e.hasMoreElements(); ) {
                URL url = e.nextElement();
                try (InputStream in = url.openStream()) {
                    String table = "";
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        line = line.strip();
                        if (line.startsWith("[")) table = line;
                        Matcher m = MOD_ID.matcher(line);
                        if (table.equals("[[mods]]") && m.matches()) ids.add(m.group(1));
                    }
                }
                roots.add(url.getProtocol().equals("jar")
                        ? Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())
                        : Path.of(url.toURI()).getParent().getParent());
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read META-INF/mods.toml", e);
        }
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator))
            if (!entry.isEmpty() && Files.isDirectory(Path.of(entry))) roots.add(Path.of(entry).toAbsolutePath().normalize());

        Map<String, Class<?>> modClasses = new LinkedHashMap<>();
        for (Path root : roots) scan(root, (name, bytes) -> {
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            if (!text.contains(MOD_DESC) && !text.contains(SUBSCRIBER_DESC)) return;
            Class<?> c;
            try {
                c = Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                return;
            }
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null) modClasses.putIfAbsent(mod.value(), c);
            if (c.isAnnotationPresent(Mod.EventBusSubscriber.class) && !SUBSCRIBERS.contains(c)) SUBSCRIBERS.add(c);
        });

        for (String id : ids) {
            Class<?> c = modClasses.get(id);
            if (c == null) throw new IllegalStateException("No @Mod class found for mod id " + id);
            EventBus bus = new EventBus();
            MOD_BUSES.put(id, bus);
            FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(bus));
            try {
                c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + id, e.getCause() != null ? e.getCause() : e);
            } finally {
                FMLJavaModLoadingContext.setCurrent(null);
            }
        }
        registerSubscribers(dist);
        // Only these six registries get a RegisterEvent, posted on each mod bus in turn, unlike
        // Forge, which fires one for every registry.
        for (MappedRegistry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.f_256780_,
                BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.FEATURE, BuiltInRegistries.CREATIVE_MODE_TAB))
            postModEvent(new RegisterEvent(registry));
        postModEvent(new EntityAttributeCreationEvent());
        postModEvent(new SpawnPlacementRegisterEvent());
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        postModEvent(setup);
        setup.runWork();
    }

    private static void registerSubscribers(Dist dist) {
        for (Class<?> c : SUBSCRIBERS) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (REGISTERED.contains(c) || !Arrays.asList(sub.value()).contains(dist)) continue;
            // An empty modid on a MOD-bus subscriber picks the first mod loaded, unlike Forge,
            // which takes the id of the mod whose file holds the class.
            IEventBus bus = sub.bus() == Mod.EventBusSubscriber.Bus.FORGE ? MinecraftForge.EVENT_BUS
                    : MOD_BUSES.get(sub.modid().isEmpty() && !MOD_BUSES.isEmpty() ? MOD_BUSES.keySet().iterator().next() : sub.modid());
            if (bus != null) bus.register(c);
            REGISTERED.add(c);
        }
    }

    /** Posts the event on every mod's bus, in load order. */
    public static void postModEvent(Event event) {
        for (IEventBus bus : MOD_BUSES.values()) bus.post(event);
    }

    public static List<String> modIds() { return List.copyOf(MOD_BUSES.keySet()); }

    private static void scan(Path root, BiConsumer<String, byte[]> visitor) {
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                        String name = root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".");
                        visitor.accept(name.substring(0, name.length() - 6), Files.readAllBytes(f));
                    }
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : (Iterable<JarEntry>) jar.stream()::iterator) {
                        String name = entry.getName();
                        if (!name.endsWith(".class") || name.startsWith("META-INF/")) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            visitor.accept(name.substring(0, name.length() - 6).replace('/', '.'), in.readAllBytes());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan " + root, e);
        }
    }
}
