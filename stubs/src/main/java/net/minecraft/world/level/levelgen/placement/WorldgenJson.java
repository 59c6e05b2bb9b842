// Part of the plain stand-in host: the datapack JSON form of configured and placed features (written by datagen, read by the world).
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class WorldgenJson {
    private WorldgenJson() {
    }

    /** {"type": feature id, "config": {}}; only the empty (none) configuration exists here. */
    public static JsonObject writeConfigured(ConfiguredFeature<?, ?> configured) {
        if (!(configured.config() instanceof NoneFeatureConfiguration)) throw new IllegalStateException("No JSON form for " + configured.config());
        JsonObject json = new JsonObject();
        json.addProperty("type", String.valueOf(BuiltInRegistries.FEATURE.m_7981_(configured.feature())));
        json.add("config", new JsonObject());
        return json;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ConfiguredFeature<?, ?> readConfigured(JsonObject json) {
        Feature<?> feature = BuiltInRegistries.FEATURE.get(new ResourceLocation(json.get("type").getAsString()));
        if (feature == null) throw new JsonParseException("Unknown feature " + json.get("type"));
        JsonObject config = json.getAsJsonObject("config");
        // Any non-empty config is refused, whereas vanilla decodes each feature's own
        // configuration codec.
        if (config == null || config.size() != 0) throw new JsonParseException("Only the empty feature config is known: " + config);
        return new ConfiguredFeature(feature, NoneFeatureConfiguration.f_67816_);
    }

    /** {"feature": configured feature id, "placement": [modifiers]}. */
    public static JsonObject writePlaced(PlacedFeature placed) {
        JsonObject json = new JsonObject();
        json.addProperty("feature", ((Holder.Reference<?>) placed.feature()).key().m_135782_().toString());
        JsonArray placement = new JsonArray();
        for (PlacementModifier modifier : placed.placement()) placement.add(modifier.toJson());
        json.add("placement", placement);
        return json;
    }

    public static PlacedFeature readPlaced(JsonObject json, Registry<ConfiguredFeature<?, ?>> configured) {
        ResourceLocation id = new ResourceLocation(json.get("feature").getAsString());
        Holder<ConfiguredFeature<?, ?>> feature = configured.m_246971_(ResourceKey.m_135785_(Registries.f_256911_, id));
        List<PlacementModifier> placement = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("placement")) placement.add(readModifier(element.getAsJsonObject()));
        return new PlacedFeature(feature, List.copyOf(placement));
    }

    private static PlacementModifier readModifier(JsonObject json) {
        String type = new ResourceLocation(json.get("type").getAsString()).toString();
        // Only these four modifier types are understood; vanilla's datapack reader also takes its
        // other registered types, such as minecraft:rarity_filter.
        return switch (type) {
            // Count must be a plain number here; vanilla also accepts an int provider object such
            // as a uniform range.
            case "minecraft:count" -> CountPlacement.m_191628_(json.get("count").getAsInt());
            case "minecraft:in_square" -> InSquarePlacement.m_191715_();
            case "minecraft:heightmap" -> HeightmapPlacement.onHeightmap(Heightmap.Types.valueOf(json.get("heightmap").getAsString()));
            case "minecraft:biome" -> BiomeFilter.m_191561_();
            default -> throw new JsonParseException("Unknown placement modifier " + type);
        };
    }
}
