// Plain stand-in for net.minecraft.world.level.block.Blocks (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The vanilla blocks this stand-in knows, under their real ids, registered when this class loads. */
public final class Blocks {
    private Blocks() {}

    public static final Block f_50016_ = reg("air", new Block(of(0).air()));
    public static final Block f_50069_ = reg("stone", new Block(of(1.5f)));
    public static final Block f_50122_ = reg("granite", new Block(of(1.5f)));
    public static final Block f_50228_ = reg("diorite", new Block(of(1.5f)));
    public static final Block f_50334_ = reg("andesite", new Block(of(1.5f)));
    public static final Block f_50440_ = reg("grass_block", new GrassBlock(of(0.6f).m_60977_()));
    public static final Block f_50493_ = reg("dirt", new Block(of(0.5f)));
    public static final Block f_50546_ = reg("coarse_dirt", new Block(of(0.5f)));
    public static final Block f_50599_ = reg("podzol", new Block(of(0.5f)));
    public static final Block f_50652_ = reg("cobblestone", new Block(of(2)));
    public static final Block f_50752_ = reg("bedrock", new Block(of(-1).noDrops()));
    public static final Block f_49990_ = reg("water", new LiquidBlock(Fluids.WATER, of(100).m_60910_().m_280170_().noDrops()));
    public static final Block f_49992_ = reg("sand", new Block(of(0.5f)));
    public static final Block f_49993_ = reg("red_sand", new Block(of(0.5f)));
    public static final Block f_49994_ = reg("gravel", new Block(of(0.6f)));
    public static final Block f_50004_ = reg("dark_oak_log", new Block(of(2)));
    public static final Block f_50055_ = reg("dark_oak_leaves", leaves());
    public static final Block OAK_LEAVES = reg("oak_leaves", leaves());
    public static final Block f_50062_ = reg("sandstone", new Block(of(0.8f)));
    /**
     * The game's grass drops wheat seeds by chance through its loot table; here it drops nothing.
     */
    public static final Block f_50034_ = reg("grass", new Block(plant().m_280170_().noDrops()));
    public static final Block f_50035_ = reg("fern", new Block(plant().m_280170_().noDrops()));
    public static final Block DANDELION = reg("dandelion", new Block(plant()));
    public static final Block POPPY = reg("poppy", new Block(plant()));
    public static final Block f_50092_ = reg("wheat", new CropBlock(plant().m_60977_()));
    public static final Block f_50093_ = reg("farmland", new FarmBlock(of(0.6f).m_60977_()));
    /**
     * The game's snow layer has a layers property from 1 to 8; here it has no properties and a
     * fixed outline two sixteenths high.
     */
    public static final Block f_50125_ = reg("snow", new ShapedBlock(of(0.1f).m_60910_().m_280170_(), 2));
    public static final Block f_50127_ = reg("snow_block", new Block(of(0.2f)));
    public static final Block f_50129_ = reg("clay", new Block(of(0.6f)));
    public static final Block f_50137_ = reg("basalt", new Block(of(1.25f)));
    public static final Block f_50195_ = reg("mycelium", new Block(of(0.6f)));
    /**
     * In the game tall grass and large fern are two-block plants with a half property; here they
     * are single plain blocks.
     */
    public static final Block f_50359_ = reg("tall_grass", new Block(plant().m_280170_().noDrops()));
    public static final Block f_50360_ = reg("large_fern", new Block(plant().m_280170_().noDrops()));
    public static final Block f_50719_ = reg("honey_block", new Block(of(0).m_60955_()));
    public static final Block f_50730_ = reg("blackstone", new Block(of(1.5f)));
    public static final Block f_152496_ = reg("tuff", new Block(of(1.5f)));
    public static final Block f_152497_ = reg("calcite", new Block(of(0.75f)));
    public static final Block f_152499_ = reg("powder_snow", new Block(of(0.25f).m_60910_().noDrops()));
    public static final Block f_152543_ = reg("moss_carpet", new ShapedBlock(of(0.1f).m_60955_(), 1));
    public static final Block f_152544_ = reg("moss_block", new Block(of(0.1f)));
    public static final Block f_152549_ = reg("rooted_dirt", new Block(of(0.5f)));
    public static final Block f_152550_ = reg("deepslate", new Block(of(3)));
    public static final Block f_152551_ = reg("cobbled_deepslate", new Block(of(3.5f)));
    public static final Block f_152597_ = reg("smooth_basalt", new Block(of(1.25f)));
    public static final Block f_220864_ = reg("mud", new Block(of(0.5f)));

    static {
        reg("lava", new LiquidBlock(Fluids.LAVA, of(100).m_60910_().m_280170_().noDrops()));
        reg("coal_ore", new DropExperienceBlock(of(3)));
        reg("iron_ore", new DropExperienceBlock(of(3)));
        reg("copper_ore", new DropExperienceBlock(of(3)));
        reg("gold_ore", new DropExperienceBlock(of(3)));
        reg("diamond_ore", new DropExperienceBlock(of(3)));
        // The game's logs carry an axis property; these plain blocks have none.
        reg("oak_log", new Block(of(2)));
        reg("spruce_log", new Block(of(2)));
        reg("birch_log", new Block(of(2)));
        reg("spruce_leaves", leaves());
        reg("birch_leaves", leaves());
        reg("bee_nest", new BeehiveBlock(of(0.3f)));
        reg("beehive", new BeehiveBlock(of(0.6f)));
    }

    /** Loads this class, so that every block above is registered. */
    public static void bootstrap() {}

    private static Properties of(float hardness) { return Properties.m_284310_().m_60978_(hardness); }

    private static Properties plant() { return of(0).m_60910_(); }

    /**
     * Leaves here drop nothing, where the game's loot tables can give saplings and sticks.
     */
    private static Block leaves() { return new LeavesBlock(of(0.2f).m_60955_().noDrops()); }

    private static Block reg(String name, Block block) {
        BuiltInRegistries.BLOCK.register(new ResourceLocation("minecraft", name), block);
        return block;
    }

    /** A thin full-width block (snow layer, carpet) of the given height in sixteenths. */
    private static final class ShapedBlock extends Block {
        private final VoxelShape shape;

        ShapedBlock(Properties properties, int height) {
            super(properties);
            shape = m_49796_(0, 0, 0, 16, height, 16);
        }

        @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return shape; }
    }
}
