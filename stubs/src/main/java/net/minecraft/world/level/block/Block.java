// Plain stand-in for net.minecraft.world.level.block.Block (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    private final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        stateDefinition = builder.create(BlockState::new);
        defaultState = stateDefinition.m_61090_();
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void m_49959_(BlockState state) { defaultState = state; }

    public final BlockState m_49966_() { return defaultState; }

    public StateDefinition<Block, BlockState> m_49965_() { return stateDefinition; }

    public float m_49958_() { return 0.6f; }

    /** A box given in sixteenths of a block. */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /**
     * Null gives 0 as in the game, but other ids come from the creation counter in BlockState, not
     * from the game's state registry.
     */
    public static int m_49956_(@Nullable BlockState state) { return state == null ? 0 : state.id(); }

    /** Drops the stack as an item entity near the centre of the block. */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // Unlike the game, this stub does not check the doTileDrops game rule before dropping.
        if (level.m_5776_() || stack.m_41619_()) return;
        double x = pos.m_123341_() + 0.25 + level.f_46441_.m_188500_() * 0.5;
        double y = pos.m_123342_() + 0.25 + level.f_46441_.m_188500_() * 0.5;
        double z = pos.m_123343_() + 0.25 + level.f_46441_.m_188500_() * 0.5;
        ItemEntity entity = new ItemEntity(level, x, y, z, stack);
        entity.m_32060_();
        level.m_7967_(entity);
    }

    @Override public Item m_5456_() { return Item.byBlock(this); }

    public @Nullable ResourceLocation id() { return BuiltInRegistries.BLOCK.m_7981_(this); }

    /** What breaking this state drops: one of its item, if it has one. */
    public List<ItemStack> getDrops(BlockState state) {
        // The game takes drops from loot tables; here a block that is not a fluid gives one of its
        // own item unless noDrops is set.
        if (!properties.hasDrops() || !state.m_60819_().m_76178_()) return List.of();
        ItemStack stack = new ItemStack(this);
        return stack.m_41619_() ? List.of() : List.of(stack);
    }

    @Override public String toString() { return "Block{" + id() + "}"; }
}
