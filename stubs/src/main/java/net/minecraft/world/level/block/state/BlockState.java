// Plain stand-in for net.minecraft.world.level.block.state.BlockState (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One combination of a block's property values; shared, so states compare by identity. */
public class BlockState {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    /**
     * Ids come from one counter over every state built, in creation order, so they depend on which
     * blocks were made first.
     */
    private final int id = NEXT_ID.getAndIncrement();

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block m_60734_() { return owner; }
    public Block getBlock() { return owner; }
    public int id() { return id; }

    public boolean m_60795_() { return owner.properties().isAir(); }
    public boolean m_60713_(Block block) { return owner == block; }
    public boolean m_204336_(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.isIn(owner, tag); }
    public FluidState m_60819_() { return owner.fluidState(this); }
    public float m_60800_(BlockGetter level, BlockPos pos) { return owner.properties().hardness(); }
    public boolean m_247087_() { return owner.properties().isReplaceable(); }
    public SoundType m_60827_() { return owner.properties().sound(); }
    /**
     * Always false here, though the game's beehive and bee nest do have block entities.
     */
    public boolean m_155947_() { return false; }
    public boolean isRandomlyTicking() { return owner.m_6724_(this); }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.m_5939_(this, level, pos, CollisionContext.m_82749_()); }

    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        if (owner.properties().isNoOcclusion()) return false;
        for (AABB b : m_60812_(level, pos).boxes())
            if (b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1) return true;
        return false;
    }

    /** True when one collision box covers the whole face on that side. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // Only a single box that covers the whole face counts here; the game also accepts several
        // boxes that fill the face together.
        for (AABB b : m_60812_(level, pos).boxes()) {
            boolean x = b.f_82288_ <= 0 && b.f_82291_ >= 1, y = b.f_82289_ <= 0 && b.f_82292_ >= 1, z = b.f_82290_ <= 0 && b.f_82293_ >= 1;
            boolean covers = switch (face) {
                case DOWN -> b.f_82289_ <= 0 && x && z;
                case UP -> b.f_82292_ >= 1 && x && z;
                case NORTH -> b.f_82290_ <= 0 && x && y;
                case SOUTH -> b.f_82293_ >= 1 && x && y;
                case WEST -> b.f_82288_ <= 0 && y && z;
                case EAST -> b.f_82291_ >= 1 && y && z;
            };
            if (covers) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        if (!property.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return owner.m_49965_().with(changed);
    }

    @Override public String toString() {
        // The game prints the owner as "Block{ns:id}" before the brackets; here only the bare id
        // is printed.
        StringBuilder sb = new StringBuilder(String.valueOf(owner.id()));
        if (!values.isEmpty()) {
            sb.append('[');
            for (Property<?> p : owner.m_49965_().getProperties()) sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(p.getName()).append('=').append(values.get(p));
            sb.append(']');
        }
        return sb.toString();
    }

    /** Reads "ns:id" or "ns:id[name=value,...]" (namespace defaults to minecraft). */
    public static BlockState parse(String text) {
        int bracket = text.indexOf('[');
        String id = bracket < 0 ? text.trim() : text.substring(0, bracket).trim();
        ResourceLocation location = ResourceLocation.tryParse(id);
        Block block = location == null ? null : BuiltInRegistries.BLOCK.get(location);
        if (block == null) throw new IllegalArgumentException("Unknown block type '" + id + "'");
        BlockState state = block.m_49966_();
        if (bracket < 0) return state;
        if (!text.endsWith("]")) throw new IllegalArgumentException("Expected ']' in block state " + text);
        String inner = text.substring(bracket + 1, text.length() - 1).trim();
        if (inner.isEmpty()) return state;
        for (String pair : inner.split(",")) {
            String[] kv = pair.split("=", 2);
            Property<?> p = block.m_49965_().getProperty(kv[0].trim());
            if (p == null || kv.length < 2) throw new IllegalArgumentException("Block " + id + " has no property '" + kv[0].trim() + "'");
            state = with(state, p, kv[1].trim());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> p, String text) {
        T v = p.parse(text);
        if (v == null) throw new IllegalArgumentException("Invalid value '" + text + "' for property " + p.getName());
        return state.m_61124_(p, v);
    }
}
