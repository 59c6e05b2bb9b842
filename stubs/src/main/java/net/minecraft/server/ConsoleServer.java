// Part of the plain stand-in host: the dedicated-server console (start, ticking, console commands); Main and tests use it.
package net.minecraft.server;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.ModLoader;

public class ConsoleServer {
    private static final ArgumentType<String> WORD = word -> word;
    private static final ArgumentType<Integer> INT = IntegerArgumentType.integer(-30000000, 30000000);
    private static final ArgumentType<Double> DECIMAL = word -> {
        try {
            double value = Double.parseDouble(word);
            if (Double.isFinite(value)) {
                return value;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new CommandSyntaxException("Invalid decimal '" + word + "'");
    };
    private static final Pattern SELECTOR = Pattern.compile("@([epas])(?:\\[(.*)])?");
    private static final int MAX_FILL = 32768;
    private static boolean modsLoaded;

    private final MinecraftServer server;
    private final CommandSourceStack console;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private boolean stopped;
    private int lastResult;

    /** Loads the mods (once per JVM), creates or loads the world in {@code worldDir} and registers the commands. */
    public ConsoleServer(Path worldDir) {
        synchronized (ConsoleServer.class) {
            if (!modsLoaded) {
                ModLoader.load(Dist.DEDICATED_SERVER);
                modsLoaded = true;
            }
        }
        server = new MinecraftServer(worldDir, 0L);
        console = new CommandSourceStack(server);
        registerCommands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public MinecraftServer server() {
        return server;
    }

    /** The int result of the last command run (0 when it failed). */
    public int lastResult() {
        return lastResult;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Runs one console line (with or without a leading '/'); returns everything printed meanwhile. */
    public String run(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                captured.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                captured.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
        try {
            String command = line.strip();
            command = command.startsWith("/") ? command.substring(1) : command;
            lastResult = 0;
            if (!command.isEmpty()) {
                lastResult = dispatcher.execute(command, console);
            }
        } catch (CommandSyntaxException e) {
            System.out.println(e.getMessage());
        } catch (Exception | StackOverflowError | LinkageError e) {
            System.out.println("An unexpected error occurred trying to execute that command: " + e);
            e.printStackTrace();
        } finally {
            System.out.flush();
            System.setOut(out);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
        }
    }

    /** Saves the world and stops the server; later calls do nothing. */
    public void stop() {
        if (!stopped) {
            stopped = true;
            server.stop();
        }
    }

    private static LiteralArgumentBuilder<CommandSourceStack> lit(String name) {
        return Commands.m_82127_(name);
    }

    private static <T> RequiredArgumentBuilder<CommandSourceStack, T> arg(String name, ArgumentType<T> type) {
        return Commands.m_82129_(name, type);
    }

    /** Nests x y z (once per suffix), then {@code tail}, each under the one before; the last runs {@code command}. */
    private static ArgumentBuilder<CommandSourceStack, ?> coords(Command<CommandSourceStack> command, ArgumentType<?> type,
                                                               ArgumentBuilder<CommandSourceStack, ?> tail, String... suffixes) {
        List<ArgumentBuilder<CommandSourceStack, ?>> parts = new ArrayList<>();
        for (String suffix : suffixes) {
            for (String axis : new String[] {"x", "y", "z"}) {
                parts.add(arg(axis + suffix, type));
            }
        }
        if (tail != null) {
            parts.add(tail);
        }
        parts.get(parts.size() - 1).executes(command);
        for (int i = parts.size() - 1; i > 0; i--) {
            parts.get(i - 1).then(parts.get(i));
        }
        return parts.get(0);
    }

    private void registerCommands() {
        dispatcher.register(lit("summon").then(arg("type", WORD).executes(c -> summon(c, null))
                .then(coords(c -> summon(c, vec(c)), DECIMAL, null, ""))));
        dispatcher.register(lit("setblock").then(coords(this::setBlock, INT, arg("block", WORD), "")));
        dispatcher.register(lit("fill").then(coords(this::fill, INT, arg("block", WORD), "1", "2")));
        dispatcher.register(lit("fillbiome").then(coords(this::fillBiome, INT, arg("biome", WORD), "1", "2")));
        dispatcher.register(lit("place").then(lit("feature").then(arg("id", WORD).executes(c -> place(c, null))
                .then(coords(c -> place(c, pos(c, "")), INT, null, "")))));
        dispatcher.register(lit("kill").then(arg("target", WORD).executes(this::kill)));
        dispatcher.register(lit("damage").then(arg("target", WORD).then(arg("amount", DECIMAL)
                .executes(c -> damage(c, null))
                .then(lit("by").then(arg("attacker", WORD).executes(c -> damage(c, target(c, "attacker"))))))));
        // Plain tick counts and four names only; vanilla /time set also takes units such as 1d or
        // 20s.
        dispatcher.register(lit("time").then(lit("set").then(arg("time", WORD).executes(this::setTime))));
        // Only clear and rain, with no duration; vanilla /weather also has thunder and a duration
        // argument.
        dispatcher.register(lit("weather").then(lit("clear").executes(c -> weather(false)))
                .then(lit("rain").executes(c -> weather(true))));
        // Counts stop at 64 here; vanilla /give accepts larger counts.
        dispatcher.register(lit("give").then(arg("player", WORD).then(arg("item", WORD).executes(c -> give(c, 1))
                .then(arg("count", IntegerArgumentType.integer(1, 64))
                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        dispatcher.register(lit("data").then(lit("get").then(lit("entity")
                .then(arg("target", WORD).executes(this::dataGet)))));
        dispatcher.register(lit("forceload").then(lit("query").executes(this::forceloadQuery)));
        dispatcher.register(lit("tick").then(lit("sprint").then(arg("ticks", IntegerArgumentType.integer(1, 10000000))
                .executes(this::sprint))));
        dispatcher.register(lit("save-all").executes(c -> {
            server.saveAll();
            return say("Saved the game");
        }));
        dispatcher.register(lit("stop").executes(c -> {
            say("Stopping the server");
            stop();
            return 1;
        }));
        dispatcher.register(lit("entities").executes(c -> entities(null))
                .then(arg("type", WORD).executes(c -> entities(entityType(c.getArgument("type", String.class))))));
        dispatcher.register(lit("blocks").then(coords(this::blocks, INT, null, "1", "2")));
        dispatcher.register(lit("player").then(arg("name", WORD)
                .then(lit("join").executes(c -> playerJoin(c, null)).then(coords(c -> playerJoin(c, vec(c)), DECIMAL, null, "")))
                .then(lit("attack").then(arg("target", WORD).executes(this::playerAttack)))
                .then(lit("interact").then(arg("target", WORD).executes(this::playerInteract)))
                .then(lit("use").then(coords(this::playerUse, INT, null, "")))
                .then(lit("break").then(coords(this::playerBreak, INT, null, "")))
                .then(lit("sneak").then(lit("on").executes(c -> sneak(c, true))).then(lit("off").executes(c -> sneak(c, false))))));
    }

    private static int say(String text) {
        System.out.println(text);
        return 1;
    }

    private static CommandSyntaxException fail(String message) {
        return new CommandSyntaxException(message);
    }

    private static Vec3 vec(CommandContext<CommandSourceStack> c) {
        return new Vec3(c.getArgument("x", Double.class), c.getArgument("y", Double.class), c.getArgument("z", Double.class));
    }

    private static BlockPos pos(CommandContext<CommandSourceStack> c, String suffix) {
        return new BlockPos(IntegerArgumentType.getInteger(c, "x" + suffix), IntegerArgumentType.getInteger(c, "y" + suffix),
                IntegerArgumentType.getInteger(c, "z" + suffix));
    }

    private static String text(BlockPos pos) {
        return pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_();
    }

    private static String name(Entity entity) {
        return entity instanceof ServerPlayer player ? player.getScoreboardName()
                : entity.m_6095_().id() + "#" + entity.m_19879_();
    }

    private static ResourceLocation id(String text) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.tryParse(text);
        if (id == null) {
            throw fail("Invalid id: " + text);
        }
        return id;
    }

    private static EntityType<?> entityType(String text) throws CommandSyntaxException {
        return EntityType.byString(text).orElseThrow(() -> fail("Unknown entity type: " + text));
    }

    private static BlockState blockState(String text) throws CommandSyntaxException {
        try {
            return BlockState.parse(text);
        } catch (RuntimeException e) {
            throw fail(e.getMessage());
        }
    }

    /** Every block position of the box between the two corners (suffixes 1 and 2), refused above {@code max}. */
    private static List<BlockPos> box(CommandContext<CommandSourceStack> c, int max) throws CommandSyntaxException {
        BlockPos a = pos(c, "1");
        BlockPos b = pos(c, "2");
        int x0 = Math.min(a.m_123341_(), b.m_123341_()), x1 = Math.max(a.m_123341_(), b.m_123341_());
        int y0 = Math.min(a.m_123342_(), b.m_123342_()), y1 = Math.max(a.m_123342_(), b.m_123342_());
        int z0 = Math.min(a.m_123343_(), b.m_123343_()), z1 = Math.max(a.m_123343_(), b.m_123343_());
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        if (volume > max) {
            throw fail("Too many blocks in the specified area (maximum " + max + ", specified " + volume + ")");
        }
        List<BlockPos> all = new ArrayList<>();
        for (int y = y0; y <= y1; y++) {
            for (int z = z0; z <= z1; z++) {
                for (int x = x0; x <= x1; x++) {
                    all.add(new BlockPos(x, y, z));
                }
            }
        }
        return all;
    }

    private List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.entities()) {
                if (!entity.m_213877_()) {
                    all.add(entity);
                }
            }
        }
        return all;
    }

    /** Resolves a target: a player name, a UUID, @p, @a, @s, or @e[type=..,limit=..,sort=nearest|furthest]. */
    private List<Entity> targets(CommandContext<CommandSourceStack> c, String argument) throws CommandSyntaxException {
        String text = c.getArgument(argument, String.class);
        List<Entity> found = new ArrayList<>();
        Matcher selector = SELECTOR.matcher(text);
        if (selector.matches()) {
            char kind = selector.group(1).charAt(0);
            if (kind == 's' && c.getSource().m_81373_() != null) {
                found.add(c.getSource().m_81373_());
            } else if (kind != 's') {
                found = kind == 'e' ? allEntities() : new ArrayList<>(server.m_6846_().getPlayers());
                found.removeIf(Entity::m_213877_);
                int limit = kind == 'p' ? 1 : Integer.MAX_VALUE;
                String sort = kind == 'p' ? "nearest" : "arbitrary";
                String options = selector.group(2) == null ? "" : selector.group(2).trim();
                for (String option : options.isEmpty() ? new String[0] : options.split(",")) {
                    String[] pair = option.split("=", 2);
                    String key = pair[0].trim();
                    String value = pair.length == 2 ? pair[1].trim() : "";
                    // Only type, limit and sort are accepted, and sort has no random; the many
                    // other vanilla selector options throw here.
                    if (key.equals("type")) {
                        EntityType<?> type = entityType(value);
                        found.removeIf(e -> e.m_6095_() != type);
                    } else if (key.equals("limit") && value.matches("[1-9][0-9]{0,8}")) {
                        limit = Integer.parseInt(value);
                    } else if (key.equals("sort") && value.matches("nearest|furthest|arbitrary")) {
                        sort = value;
                    } else {
                        throw fail("Invalid selector option '" + option + "' in " + text);
                    }
                }
                Vec3 from = c.getSource().m_81371_();
                if (!sort.equals("arbitrary")) {
                    Comparator<Entity> near = Comparator.comparingDouble(e -> e.m_20238_(from));
                    found.sort(sort.equals("nearest") ? near : near.reversed());
                }
                found = new ArrayList<>(found.subList(0, Math.min(limit, found.size())));
            }
        } else if (text.startsWith("@")) {
            throw fail("Invalid target selector: " + text);
        } else {
            UUID uuid = null;
            try {
                uuid = UUID.fromString(text);
            } catch (IllegalArgumentException notUuid) {
                ServerPlayer player = server.m_6846_().byName(text);
                if (player != null) {
                    found.add(player);
                }
            }
            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = uuid == null ? null : level.m_8791_(uuid);
                if (entity != null && !entity.m_213877_()) {
                    found.add(entity);
                }
            }
        }
        if (found.isEmpty()) {
            throw fail("No entity was found for " + text);
        }
        return found;
    }

    private Entity target(CommandContext<CommandSourceStack> c, String argument) throws CommandSyntaxException {
        List<Entity> found = targets(c, argument);
        if (found.size() > 1) {
            throw fail("Only one entity is allowed, but " + c.getArgument(argument, String.class) + " matched " + found.size());
        }
        return found.get(0);
    }

    private ServerPlayer player(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String name = c.getArgument("name", String.class);
        ServerPlayer player = server.m_6846_().byName(name);
        if (player == null) {
            throw fail("No player named " + name + " (join one with /player " + name + " join)");
        }
        return player;
    }

    private int summon(CommandContext<CommandSourceStack> c, Vec3 at) throws CommandSyntaxException {
        EntityType<?> type = entityType(c.getArgument("type", String.class));
        Entity entity = type.spawn(c.getSource().m_81372_(), at != null ? at : c.getSource().m_81371_(), MobSpawnType.COMMAND);
        if (entity == null) {
            throw fail("Unable to summon entity");
        }
        return say("Summoned new " + entity.describe());
    }

    private int setBlock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos pos = pos(c, "");
        c.getSource().m_81372_().m_7731_(pos, blockState(c.getArgument("block", String.class)), 3);
        return say("Changed the block at " + text(pos));
    }

    private int fill(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockState state = blockState(c.getArgument("block", String.class));
        List<BlockPos> box = box(c, MAX_FILL);
        for (BlockPos pos : box) {
            c.getSource().m_81372_().m_7731_(pos, state, 3);
        }
        // Every position of the box is counted, even where the block was already that state;
        // vanilla /fill counts only changed blocks and also has modes such as hollow and keep.
        say("Successfully filled " + box.size() + " block(s)");
        return box.size();
    }

    private int fillBiome(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerLevel level = c.getSource().m_81372_();
        ResourceLocation biome = id(c.getArgument("biome", String.class));
        if (level.m_9598_().<Biome>m_175515_(Registries.f_256952_).get(biome) == null) {
            throw fail("Unknown biome: " + biome);
        }
        BlockPos a = pos(c, "1");
        BlockPos b = pos(c, "2");
        // The y values are parsed but unused; biomes are set per x, z pair, whereas vanilla
        // /fillbiome fills a 3D box of biome cells.
        int columns = 0;
        for (int x = Math.min(a.m_123341_(), b.m_123341_()); x <= Math.max(a.m_123341_(), b.m_123341_()); x++) {
            for (int z = Math.min(a.m_123343_(), b.m_123343_()); z <= Math.max(a.m_123343_(), b.m_123343_()); z++) {
                level.setBiome(x, z, ResourceKey.m_135785_(Registries.f_256952_, biome));
                columns++;
            }
        }
        say("Set the biome of " + columns + " column(s) to " + biome);
        return columns;
    }

    private int place(CommandContext<CommandSourceStack> c, BlockPos at) throws CommandSyntaxException {
        ServerLevel level = c.getSource().m_81372_();
        ResourceLocation id = id(c.getArgument("id", String.class));
        ConfiguredFeature<?, ?> feature = level.m_9598_().<ConfiguredFeature<?, ?>>m_175515_(Registries.f_256911_).get(id);
        if (feature == null) {
            throw fail("Unknown configured feature: " + id);
        }
        BlockPos pos = at != null ? at : BlockPos.m_274446_(c.getSource().m_81371_());
        if (!feature.place(level, level.m_213780_(), pos)) {
            throw fail("Failed to place feature " + id + " at " + text(pos));
        }
        return say("Placed feature " + id + " at " + text(pos));
    }

    private int kill(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        List<Entity> found = targets(c, "target");
        for (Entity entity : found) {
            entity.kill();
        }
        say(found.size() == 1 ? "Killed " + name(found.get(0)) : "Killed " + found.size() + " entities");
        return found.size();
    }

    private int damage(CommandContext<CommandSourceStack> c, Entity attacker) throws CommandSyntaxException {
        Entity victim = target(c, "target");
        float amount = c.getArgument("amount", Double.class).floatValue();
        DamageSource source = attacker instanceof ServerPlayer player ? victim.m_269291_().playerAttack(player)
                : attacker instanceof LivingEntity living ? victim.m_269291_().m_269333_(living)
                : victim.m_269291_().generic();
        if (!victim.m_6469_(source, amount)) {
            throw fail(name(victim) + " took no damage");
        }
        return say("Applied " + amount + " damage to " + name(victim));
    }

    private int setTime(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String word = c.getArgument("time", String.class);
        long time = switch (word) {
            case "day" -> 1000;
            case "noon" -> 6000;
            case "night" -> 13000;
            case "midnight" -> 18000;
            default -> {
                if (!word.matches("[0-9]{1,18}")) {
                    throw fail("Invalid time: " + word + " (a number of ticks, or day, noon, night, midnight)");
                }
                yield Long.parseLong(word);
            }
        };
        for (ServerLevel level : server.getAllLevels()) {
            level.setDayTime(time);
        }
        return say("Set the time to " + time);
    }

    private int weather(boolean rain) {
        for (ServerLevel level : server.getAllLevels()) {
            level.setRaining(rain);
        }
        return say("Set the weather to " + (rain ? "rain" : "clear"));
    }

    private int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        String itemId = c.getArgument("item", String.class);
        Item item = Item.byId(itemId);
        if (item == null) {
            throw fail("Unknown item: " + itemId);
        }
        int players = 0;
        for (Entity entity : targets(c, "player")) {
            if (entity instanceof ServerPlayer player) {
                ItemStack stack = new ItemStack(item, count);
                if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_()) {
                    player.m_19983_(stack);
                }
                say("Gave " + count + " [" + itemId + "] to " + player.getScoreboardName());
                players++;
            }
        }
        if (players == 0) {
            throw fail("No player was found");
        }
        return players;
    }

    private int dataGet(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Entity entity = target(c, "target");
        return say(name(entity) + " has the following entity data: " + NbtIo.toSnbt(entity.save(new CompoundTag())));
    }

    private int forceloadQuery(CommandContext<CommandSourceStack> c) {
        ServerLevel level = c.getSource().m_81372_();
        Set<Long> chunks = ForgeChunkManager.forcedChunks(level);
        String where = level.m_46472_().m_135782_().toString();
        if (chunks.isEmpty()) {
            say("No force loaded chunks were found in " + where);
            return 0;
        }
        List<String> listed = new ArrayList<>();
        for (long chunk : chunks) {
            listed.add("[" + ChunkPos.m_45592_(chunk) + ", " + ChunkPos.m_45602_(chunk) + "]");
        }
        say("There are " + chunks.size() + " force loaded chunks in " + where + " at: " + String.join(", ", listed));
        return chunks.size();
    }

    private int sprint(CommandContext<CommandSourceStack> c) {
        int ticks = IntegerArgumentType.getInteger(c, "ticks");
        tick(ticks);
        return say("Sprinted " + ticks + " ticks (game time " + server.m_129783_().m_46467_() + ")");
    }

    private int entities(EntityType<?> type) {
        List<Entity> found = allEntities();
        found.removeIf(e -> type != null && e.m_6095_() != type);
        found.sort(Comparator.comparingInt(Entity::m_19879_));
        for (Entity entity : found) {
            say(entity.describe());
        }
        if (found.isEmpty()) {
            say("No entities");
        }
        return found.size();
    }

    private int blocks(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerLevel level = c.getSource().m_81372_();
        Map<String, Integer> counts = new TreeMap<>();
        for (BlockPos pos : box(c, 1 << 21)) {
            counts.merge(level.m_8055_(pos).toString(), 1, Integer::sum);
        }
        counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(e -> say(e.getValue() + " " + e.getKey()));
        return counts.size();
    }

    private int playerJoin(CommandContext<CommandSourceStack> c, Vec3 at) throws CommandSyntaxException {
        String name = c.getArgument("name", String.class);
        if (server.m_6846_().byName(name) != null) {
            throw fail(name + " has already joined");
        }
        ServerLevel level = c.getSource().m_81372_();
        Vec3 pos = at != null ? at : c.getSource().m_81371_();
        ServerPlayer player = new ServerPlayer(level, name);
        player.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        server.m_6846_().addPlayer(player);
        level.m_7967_(player);
        return say(name + " joined the game at " + String.format(Locale.ROOT, "%.2f, %.2f, %.2f",
                player.m_20185_(), player.m_20186_(), player.m_20189_()));
    }

    private int playerAttack(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = player(c);
        Entity victim = target(c, "target");
        player.attack(victim);
        return say(player.getScoreboardName() + " attacked " + name(victim));
    }

    private int playerInteract(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = player(c);
        Entity entity = target(c, "target");
        return say(player.getScoreboardName() + " interacted with " + name(entity) + ": "
                + player.interactOn(entity, InteractionHand.MAIN_HAND));
    }

    private int playerUse(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = player(c);
        BlockPos pos = pos(c, "");
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        UseOnContext use = new UseOnContext(player.m_9236_(), player, InteractionHand.MAIN_HAND, held, pos, Direction.UP);
        return say(player.getScoreboardName() + " used " + (held.m_41619_() ? "an empty hand" : held) + " on " + text(pos) + ": " + held.getItem().m_6225_(use));
    }

    private int playerBreak(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = player(c);
        BlockPos pos = pos(c, "");
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            throw fail("There is no block to break at " + text(pos));
        }
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, player))) {
            throw fail("Breaking " + state + " at " + text(pos) + " was cancelled");
        }
        level.m_46953_(pos, true, player);
        return say(player.getScoreboardName() + " broke " + state + " at " + text(pos));
    }

    private int sneak(CommandContext<CommandSourceStack> c, boolean on) throws CommandSyntaxException {
        ServerPlayer player = player(c);
        player.setShiftKeyDown(on);
        return say(player.getScoreboardName() + (on ? " is now sneaking" : " stopped sneaking"));
    }
}
