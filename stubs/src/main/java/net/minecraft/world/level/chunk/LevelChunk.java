// Plain stand-in for net.minecraft.world.level.chunk.LevelChunk (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * A 16 x 384 x 16 column of 24 sections. An untouched section is a shared 16-entry array (one state per
 * layer of the flat world); the first change gives it its own 4096-entry array (index y << 8 | z << 4 | x).
 */
public class LevelChunk {
    public static final int MIN_Y = -64;
    public static final int SECTIONS = 24;
    private static final BlockState[] AIR = layers(-1);
    private static final BlockState[][] FLAT = new BlockState[SECTIONS][];
    private static final long FLAT_TICKING;

    static {
        long ticking = 0;
        for (int i = 0; i < SECTIONS; i++) {
            FLAT[i] = MIN_Y + i * 16 > 63 ? AIR : layers(i);
            for (BlockState state : FLAT[i]) if (state.isRandomlyTicking()) ticking |= 1L << i;
        }
        FLAT_TICKING = ticking;
    }

    public final int x;
    public final int z;
    private final BlockState[][] sections = FLAT.clone();
    private long ticking = FLAT_TICKING;
    /** Changed since generation or the last save. */
    public boolean unsaved;
    /** Biome-modifier features have run (or the chunk was loaded). */
    public boolean decorated;

    public LevelChunk(int x, int z) {
        this.x = x;
        this.z = z;
    }

    private static BlockState[] layers(int section) {
        BlockState[] layers = new BlockState[16];
        for (int i = 0; i < 16; i++) {
            int y = MIN_Y + section * 16 + i;
            layers[i] = (section < 0 || y > 63 ? Blocks.f_50016_ : y == MIN_Y ? Blocks.f_50752_ : y < 60 ? Blocks.f_50069_
                    : y < 63 ? Blocks.f_50493_ : Blocks.f_50440_).m_49966_();
        }
        return layers;
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    /** y is absolute and must be inside the build height; x and z are taken modulo 16. */
    public BlockState get(int x, int y, int z) {
        BlockState[] s = sections[(y - MIN_Y) >> 4];
        return s.length == 16 ? s[y & 15] : s[index(x, y, z)];
    }

    /** Returns the previous state, or null when nothing changed. */
    public BlockState set(int x, int y, int z, BlockState state) {
        int si = (y - MIN_Y) >> 4;
        BlockState[] s = sections[si];
        BlockState old = s.length == 16 ? s[y & 15] : s[index(x, y, z)];
        if (old == state) return null;
        if (s.length == 16) {
            BlockState[] full = new BlockState[4096];
            for (int i = 0; i < 4096; i++) full[i] = s[i >> 8];
            sections[si] = s = full;
        }
        s[index(x, y, z)] = state;
        if (state.isRandomlyTicking()) ticking |= 1L << si;
        unsaved = true;
        return old;
    }

    /** Heightmap value of one column (local or world x/z), read straight from the sections. */
    public int height(Heightmap.Types type, int bx, int bz, BlockGetter level) {
        for (int si = SECTIONS - 1; si >= 0; si--) {
            BlockState[] s = sections[si];
            if (s == AIR) continue;
            for (int ly = 15; ly >= 0; ly--) {
                BlockState state = s.length == 16 ? s[ly] : s[index(bx, ly, bz)];
                int y = MIN_Y + si * 16 + ly;
                if (!state.m_60795_() && type.matches(state, level, new BlockPos(x << 4 | bx & 15, y, z << 4 | bz & 15))) return y + 1;
            }
        }
        return MIN_Y;
    }

    /** Vanilla rate: three random blocks per section that may hold randomly ticking states. */
    public void randomTick(ServerLevel level, RandomSource random) {
        for (long m = ticking; m != 0; m &= m - 1) {
            int si = Long.numberOfTrailingZeros(m);
            for (int i = 0; i < 3; i++) {
                int r = random.m_188503_(4096);
                int y = MIN_Y + si * 16 + (r >> 8);
                BlockState state = get(r, y, r >> 4);
                if (state.isRandomlyTicking()) {
                    state.getBlock().m_213898_(state, level, new BlockPos(x << 4 | r & 15, y, z << 4 | r >> 4 & 15), random);
                }
            }
        }
    }

    /** Only the sections that changed are stored: a palette of state strings and 16-bit indices, four per long. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", x);
        tag.m_128405_("Z", z);
        ListTag list = new ListTag();
        for (int si = 0; si < SECTIONS; si++) {
            if (sections[si].length == 16) continue;
            Map<BlockState, Integer> ids = new IdentityHashMap<>();
            ListTag palette = new ListTag();
            long[] data = new long[1024];
            for (int i = 0; i < 4096; i++) {
                BlockState state = sections[si][i];
                Integer id = ids.get(state);
                if (id == null) {
                    ids.put(state, id = ids.size());
                    palette.add(StringTag.m_129297_(state.toString()));
                }
                data[i >> 2] |= (long) id << ((i & 3) * 16);
            }
            CompoundTag section = new CompoundTag();
            section.m_128405_("Y", si);
            section.m_128365_("Palette", palette);
            section.m_128388_("Data", data);
            list.add(section);
        }
        tag.m_128365_("Sections", list);
        return tag;
    }

    public static LevelChunk load(CompoundTag tag) {
        LevelChunk chunk = new LevelChunk(tag.m_128451_("X"), tag.m_128451_("Z"));
        chunk.decorated = true;
        ListTag list = tag.m_128437_("Sections", 10);
        for (int n = 0; n < list.size(); n++) {
            CompoundTag section = list.m_128728_(n);
            ListTag names = section.m_128437_("Palette", 8);
            List<BlockState> palette = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) palette.add(BlockState.parse(names.m_128778_(i)));
            long[] data = section.m_128467_("Data");
            BlockState[] full = new BlockState[4096];
            int si = section.m_128451_("Y");
            for (int i = 0; i < 4096; i++) {
                full[i] = palette.get((int) (data[i >> 2] >>> ((i & 3) * 16)) & 0xFFFF);
                if (full[i].isRandomlyTicking()) chunk.ticking |= 1L << si;
            }
            chunk.sections[si] = full;
        }
        return chunk;
    }
}
