// Plain stand-in for net.minecraft.client.main.Main (Minecraft 1.20.1), written from how this mod calls it: a windowless client start.
package net.minecraft.client.main;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.ModLoader;
import org.joml.Vector3f;

/**
 * Unlike the game's own Main, which reads launch arguments and opens the client window, this one
 * runs without a window. It loads the mods, bakes each registered model layer and reports boxes
 * whose UV area overflows the texture. It then spawns one entity per renderer, or one per listed
 * variant, in a temporary world and renders each into a recording buffer. For each it prints the
 * pass, whether the texture exists, cube count, orientation, held items, alpha and hidden parts.
 * Last it lists creative tab contents and deletes the world folder.
 */
public final class Main {
    /** Extra saved state loaded into some entities, by entity type path: key=value (HeldItem takes an item id). */
    private static final Map<String, List<String>> VARIANTS = Map.of(
            "queen", List.of("Stage=WINGED", "Stage=SETTLED"),
            "worker", List.of("HeldItem=minecraft:stick"),
            "scout", List.of("GroundSide=up"));

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        ModLoader.load(Dist.CLIENT);
        EntityRenderersEvent.RegisterLayerDefinitions layerEvent = new EntityRenderersEvent.RegisterLayerDefinitions();
        ModLoader.postModEvent(layerEvent);
        Map<ModelLayerLocation, LayerDefinition> layers = new LinkedHashMap<>();
        layerEvent.layers().forEach((location, supplier) -> {
            LayerDefinition layer = supplier.get();
            layers.put(location, layer);
            List<ModelPart.Cube> cubes = new ArrayList<>();
            collectCubes(layer.bakeRoot(), cubes);
            // A 64x32 layer with a 4x6x2 box at u 56 counts here, since 56 + 2*(2+4) = 68 exceeds
            // 64.
            long outside = cubes.stream().filter(c -> !c.fitsIn(layer.texWidth, layer.texHeight)).count();
            System.out.printf("layer %s: %d cubes, texture %dx%d, UV boxes outside the texture: %d%n",
                    location, cubes.size(), layer.texWidth, layer.texHeight, outside);
        });
        EntityRenderersEvent.RegisterRenderers rendererEvent = new EntityRenderersEvent.RegisterRenderers();
        ModLoader.postModEvent(rendererEvent);
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(layers);

        Path worldDir = Files.createTempDirectory("client-level");
        MinecraftServer server = new MinecraftServer(worldDir, 0L);
        ServerLevel level = server.m_129783_();
        ServerPlayer viewer = new ServerPlayer(level, "Viewer");
        viewer.m_7678_(0.0, 64.0, -8.0, 0.0F, 0.0F);
        Minecraft.m_91087_().cameraEntity = viewer;

        int drawn = 0, found = 0;
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> entry : rendererEvent.renderers().entrySet()) {
            EntityType<?> type = entry.getKey();
            @SuppressWarnings("unchecked")
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) entry.getValue().create(context);
            for (String variant : VARIANTS.getOrDefault(type.id().m_135815_(), List.of(""))) {
                Entity entity = spawn(type, level, drawn, variant);
                Recorder buffer = new Recorder();
                renderer.m_7392_(entity, entity.m_146908_(), 1.0F, new PoseStack(), buffer, 0xF000F0);
                // Without this end-of-batch call the recorder never samples the shader alpha, so
                // it would print NaN.
                buffer.m_109912_(buffer.body); // the frame's end draws what is still batched
                ResourceLocation texture = renderer.m_5478_(entity);
                boolean exists = Main.class.getClassLoader()
                        .getResource("assets/" + texture.m_135827_() + "/" + texture.m_135815_()) != null;
                drawn++;
                found += exists ? 1 : 0;
                System.out.printf("%s%s: %s, shadow %.2f, %s, texture %s, cubes %d, pose %s, held %s, alpha %.2f, hidden [%s]%n",
                        type.id(), variant.isEmpty() ? "" : " [" + variant + "]", renderer.getClass().getSimpleName(),
                        renderer.shadowRadius, buffer.body, exists ? "found" : "MISSING", buffer.cubes,
                        buffer.ySum < 0 ? "upside down" : "upright",
                        buffer.items.isEmpty() ? "nothing" : String.join(", ", buffer.items), buffer.alpha,
                        renderer instanceof MobRenderer<?, ?> mob && mob.model() instanceof HierarchicalModel<?> model
                                ? String.join(" ", hiddenParts(model.m_142109_(), new ArrayList<>())) : "");
            }
        }
        System.out.printf("rendered %d entities of %d types, textures found %d/%d%n",
                drawn, rendererEvent.renderers().size(), found, drawn);
        printTabs();
        server.stop();
        try (Stream<Path> files = Files.walk(worldDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** Builds the entity by type id, then loads saved state into it the way a chunk load does. */
    private static Entity spawn(EntityType<?> type, ServerLevel level, int slot, String variant) {
        Entity entity = type.create(level);
        // Lays entities out five per row, 4 blocks apart: slot 0 sits at x -8, z 0, and slot 7 at
        // x 0, z 4.
        entity.m_7678_(slot % 5 * 4 - 8, 64.0, slot / 5 * 4, 0.0F, 0.0F);
        if (!variant.isEmpty()) {
            CompoundTag tag = entity.save(new CompoundTag());
            String[] kv = variant.split("=", 2);
            if (kv[0].equals("HeldItem")) {
                tag.m_128365_(kv[0], new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation(kv[1])))
                        .m_41739_(new CompoundTag()));
            } else {
                tag.m_128359_(kv[0], kv[1]);
            }
            entity.load(tag);
        }
        // The level stands in for the client's: entities arrive there without the server's join rules.
        level.addEntityDirect(entity);
        return entity;
    }

    private static void printTabs() {
        List<ResourceKey<CreativeModeTab>> keys = new ArrayList<>(CreativeModeTabs.vanillaKeys());
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            ResourceKey<CreativeModeTab> key = ResourceKey.m_135785_(Registries.f_279569_, id);
            if (!keys.contains(key)) keys.add(key);
        }
        for (ResourceKey<CreativeModeTab> key : keys) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
            ModLoader.postModEvent(event);
            boolean vanilla = key.m_135782_().m_135827_().equals("minecraft");
            List<ItemStack> items = new ArrayList<>();
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(key.m_135782_());
            if (!vanilla && tab != null) items.addAll(tab.displayItems());
            items.addAll(event.entries());
            if (vanilla && items.isEmpty()) continue;
            System.out.printf("tab %s%s (%d): %s%n", key.m_135782_(), vanilla ? ", added by mods" : "", items.size(),
                    items.stream().map(s -> String.valueOf(BuiltInRegistries.ITEM.m_7981_(s.getItem())))
                            .collect(Collectors.joining(" ")));
        }
    }

    private static void collectCubes(ModelPart part, List<ModelPart.Cube> into) {
        into.addAll(part.cubes());
        part.children().values().forEach(child -> collectCubes(child, into));
    }

    private static List<String> hiddenParts(ModelPart part, List<String> into) {
        part.children().forEach((name, child) -> {
            if (!child.f_104207_) into.add(name);
            else hiddenParts(child, into);
        });
        return into;
    }

    /** Counts the model's cubes and the shader alpha in force when their batch is drawn; notes items and where they sit. */
    private static final class Recorder extends MultiBufferSource.BufferSource {
        RenderType body;
        int cubes;
        float alpha = Float.NaN;
        double ySum;
        final List<String> items = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return (pose, cube) -> {
                Vector3f centre = pose.transformPosition(new Vector3f(cube.x() + cube.w() / 2, cube.y() + cube.h() / 2,
                        cube.z() + cube.d() / 2).div(16.0F));
                if (type.name().equals("item")) {
                    items.add(String.format("%s at (%.2f, %.2f, %.2f)", type.texture(), centre.x, centre.y, centre.z));
                    return;
                }
                if (body == null) body = type;
                cubes++;
                ySum += centre.y;
            };
        }

        @Override
        public void m_109912_(RenderType type) {
            // Only the first flush of the body pass records alpha; NaN marks it as not yet
            // sampled.
            if (type != null && type.equals(body) && Float.isNaN(alpha)) alpha = RenderSystem.getShaderColor()[3];
        }
    }
}
