// Plain stand-in for net.minecraft.world.level.block.state.BlockBehaviour (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Per-block behaviour that subclasses override; every method takes the state first. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83144_(); }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.noCollision ? Shapes.m_83040_() : m_5940_(state, level, pos, context);
    }

    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    public boolean m_6724_(BlockState state) { return properties.randomTicks; }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** Shape update: the state this block takes once its neighbour on that side has become {@code neighbour}. */
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) { return state; }

    public FluidState fluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A argument);
    }

    public static class Properties {
        private float hardness;
        private boolean randomTicks, noCollision, noOcclusion, replaceable, air, noDrops;
        private SoundType sound = SoundType.STONE;

        public static Properties m_284310_() { return new Properties(); }

        /**
         * The map colour is ignored here.
         */
        public Properties m_284180_(MapColor color) { return this; }
        /**
         * Resistance is dropped here; the game keeps it as the block's explosion resistance.
         */
        public Properties m_60913_(float hardness, float resistance) { this.hardness = hardness; return this; }
        public Properties m_60978_(float hardness) { return m_60913_(hardness, hardness); }
        public Properties m_60966_() { return m_60978_(0); }
        public Properties m_60918_(SoundType sound) { this.sound = sound; return this; }
        public Properties m_60977_() { randomTicks = true; return this; }
        /**
         * The spawn predicate is discarded here, unlike the game, which stores it for mob spawning
         * checks.
         */
        public Properties m_60922_(StateArgumentPredicate<EntityType<?>> predicate) { return this; }
        public Properties m_60910_() { noCollision = true; noOcclusion = true; return this; }
        public Properties m_60955_() { noOcclusion = true; return this; }
        public Properties m_280170_() { replaceable = true; return this; }
        /**
         * The game marks the block as needing the correct tool to drop anything; here the call
         * changes nothing.
         */
        public Properties m_60999_() { return this; }
        /** Stand-in only: air blocks. */
        public Properties air() { air = true; noDrops = true; return m_60910_().m_280170_(); }
        /** Stand-in only: the block drops nothing when broken. */
        public Properties noDrops() { noDrops = true; return this; }

        public float hardness() { return hardness; }
        public boolean isAir() { return air; }
        public boolean isReplaceable() { return replaceable; }
        public boolean isNoOcclusion() { return noOcclusion; }
        public boolean hasDrops() { return !noDrops; }
        public SoundType sound() { return sound; }
    }
}
