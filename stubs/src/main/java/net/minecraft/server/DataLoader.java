// Part of the plain stand-in host: loads the data packs on the classpath (tags, damage types, worldgen features, biome modifiers).
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.WorldgenJson;

/**
 * Reads every {@code data/<ns>/...json} on the classpath: damage_type, worldgen/configured_feature,
 * worldgen/placed_feature, forge/biome_modifier (forge:add_features) and tags (blocks, items, entity_types,
 * fluids, worldgen/biome, damage_type; "#tag" entries resolved). Vanilla biomes and the vanilla damage types
 * named by DamageTypes are made in code.
 */
public class DataLoader {
    /**
     * Only these 20 biome names are registered, each as a fresh Biome built in code, and no
     * worldgen/biome file is read. Vanilla loads many more biomes, each from its own
     * worldgen/biome json.
     */
    private static final List<String> STEPS = List.of("raw_generation", "lakes", "local_modifications", "underground_structures",
            "surface_structures", "strongholds", "underground_ores", "underground_decoration", "fluid_springs", "vegetal_decoration",
            "top_layer_modification");
    private static final String BIOMES = "plains sunflower_plains snowy_plains forest flower_forest birch_forest dark_forest "
            + "old_growth_birch_forest taiga snowy_taiga old_growth_pine_taiga old_growth_spruce_taiga meadow desert savanna jungle "
            + "swamp river beach ocean";

    /** A forge:add_features biome modifier. */
    public record BiomeModifier(Predicate<Holder<Biome>> biomes, List<ResourceLocation> features, int step) {
    }

    public final MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.f_268580_);
    public final MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.f_256952_);
    public final MappedRegistry<ConfiguredFeature<?, ?>> configuredFeatures = new MappedRegistry<>(Registries.f_256911_);
    public final MappedRegistry<PlacedFeature> placedFeatures = new MappedRegistry<>(Registries.f_256988_);
    public final RegistryAccess.Simple registries = new RegistryAccess.Simple();
    /** In generation-step order. */
    public final List<BiomeModifier> biomeModifiers = new ArrayList<>();

    public DataLoader() {
        registries.add(damageTypes).add(biomes).add(configuredFeatures).add(placedFeatures);
        for (String name : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items")) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String biome : BIOMES.split(" ")) biomes.register(new ResourceLocation(biome), new Biome());
        Map<String, List<JsonObject>> files = scan();
        each(files, "damage_type/", (id, json) -> damageTypes.register(id, new DamageType(json.get("message_id").getAsString(),
                json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F)));
        for (Field field : DamageTypes.class.getFields()) {
            try {
                if (field.get(null) instanceof ResourceKey<?> key && damageTypes.get(key.m_135782_()) == null) {
                    // A vanilla type missing from the data gets a message id made from its path
                    // (in_fire gives inFire) and exhaustion 0.1. Vanilla's own damage_type files
                    // set both for each type, and some differ from this: player_attack, for
                    // example, has message id player.
                    damageTypes.register(key.m_135782_(), new DamageType(camel(key.m_135782_().m_135815_()), 0.1F));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        each(files, "worldgen/configured_feature/", (id, json) -> configuredFeatures.register(id, WorldgenJson.readConfigured(json)));
        each(files, "worldgen/placed_feature/", (id, json) -> placedFeatures.register(id, WorldgenJson.readPlaced(json, configuredFeatures)));
        each(files, "forge/biome_modifier/", (id, json) -> {
            if (!"forge:add_features".equals(json.get("type").getAsString())) return;
            List<Predicate<Holder<Biome>>> tests = new ArrayList<>();
            for (String biome : strings(json.get("biomes"))) {
                if (biome.startsWith("#")) {
                    TagKey<Biome> tag = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation(biome.substring(1)));
                    tests.add(holder -> holder.m_203656_(tag));
                } else {
                    ResourceLocation biomeId = new ResourceLocation(biome);
                    tests.add(holder -> holder instanceof Holder.Reference<Biome> ref && ref.key().m_135782_().equals(biomeId));
                }
            }
            List<ResourceLocation> features = strings(json.get("features")).stream().map(ResourceLocation::new).toList();
            int step = json.has("step") ? STEPS.indexOf(json.get("step").getAsString()) : 0;
            biomeModifiers.add(new BiomeModifier(holder -> tests.stream().anyMatch(t -> t.test(holder)), features, step));
        });
        biomeModifiers.sort(Comparator.comparingInt(BiomeModifier::step));
        Map<String, MappedRegistry<?>> tagged = Map.of("blocks/", (MappedRegistry<?>) BuiltInRegistries.BLOCK,
                "items/", (MappedRegistry<?>) BuiltInRegistries.ITEM, "entity_types/", (MappedRegistry<?>) BuiltInRegistries.f_256780_,
                "fluids/", (MappedRegistry<?>) BuiltInRegistries.FLUID, "worldgen/biome/", biomes, "damage_type/", damageTypes);
        tagged.forEach((folder, registry) -> {
            Map<ResourceLocation, List<String>> raw = new HashMap<>();
            each(files, "tags/" + folder, (id, json) -> {
                List<String> values = raw.computeIfAbsent(id, k -> new ArrayList<>());
                if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                for (JsonElement value : json.getAsJsonArray("values")) {
                    values.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                }
            });
            bindTags(registry, raw);
        });
    }

    private static <T> void bindTags(MappedRegistry<T> registry, Map<ResourceLocation, List<String>> raw) {
        for (ResourceLocation tag : raw.keySet()) {
            List<Holder<T>> members = new ArrayList<>();
            for (ResourceLocation id : resolve(raw, tag, new LinkedHashSet<>())) {
                T value = registry.get(id);
                // An id that is not in the registry is dropped silently, even if the tag file
                // marked it as required. Vanilla rejects a tag when a required entry is missing.
                if (value != null) members.add(registry.holder(value));
            }
            registry.setTag(TagKey.m_203882_(registry.key(), tag), members);
        }
    }

    private static Set<ResourceLocation> resolve(Map<ResourceLocation, List<String>> raw, ResourceLocation tag, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        if (!visiting.add(tag)) return ids;
        for (String entry : raw.getOrDefault(tag, List.of())) {
            if (entry.startsWith("#")) ids.addAll(resolve(raw, new ResourceLocation(entry.substring(1)), visiting));
            else ids.add(new ResourceLocation(entry));
        }
        visiting.remove(tag);
        return ids;
    }

    private static List<String> strings(JsonElement element) {
        List<String> out = new ArrayList<>();
        if (element instanceof JsonArray array) array.forEach(e -> out.add(e.getAsString()));
        else out.add(element.getAsString());
        return out;
    }

    private static String camel(String path) {
        StringBuilder out = new StringBuilder();
        for (String part : path.split("_")) out.append(out.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        return out.toString();
    }

    private interface Reader {
        void read(ResourceLocation id, JsonObject json);
    }

    /** Calls {@code reader} for every file {@code data/<ns>/<folder><path>.json} with id ns:path: the last copy, or all copies (classpath order) for tags. */
    private static void each(Map<String, List<JsonObject>> files, String folder, Reader reader) {
        for (Map.Entry<String, List<JsonObject>> entry : files.entrySet()) {
            String path = entry.getKey();
            int slash = path.indexOf('/');
            if (!path.startsWith(folder, slash + 1)) continue;
            ResourceLocation id = new ResourceLocation(path.substring(0, slash),
                    path.substring(slash + 1 + folder.length(), path.length() - ".json".length()));
            List<JsonObject> copies = entry.getValue();
            for (JsonObject json : folder.startsWith("tags/") ? copies : copies.subList(copies.size() - 1, copies.size())) reader.read(id, json);
        }
    }

    /** Every .json under data/ on the classpath, by path relative to data/ (sorted). */
    private static Map<String, List<JsonObject>> scan() {
        Map<String, List<JsonObject>> files = new TreeMap<>();
        try {
            for (URL url : new LinkedHashSet<>(Collections.list(DataLoader.class.getClassLoader().getResources("data")))) {
                URLConnection connection = url.openConnection();
                if (connection instanceof JarURLConnection jarConnection) {
                    jarConnection.setUseCaches(false);
                    try (JarFile jar = jarConnection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (entry.getName().startsWith("data/") && entry.getName().endsWith(".json")) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    add(files, entry.getName().substring(5), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                                }
                            }
                        }
                    }
                } else {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> walk = Files.walk(root)) {
                        for (Path file : walk.filter(p -> p.toString().endsWith(".json")).toList()) {
                            add(files, root.relativize(file).toString().replace('\\', '/'), Files.readString(file));
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read the data packs", e);
        }
        return files;
    }

    private static void add(Map<String, List<JsonObject>> files, String path, String text) {
        files.computeIfAbsent(path, k -> new ArrayList<>()).add(JsonParser.parseString(text).getAsJsonObject());
    }
}
