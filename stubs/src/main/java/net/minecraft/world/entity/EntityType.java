// Plain stand-in for net.minecraft.world.entity.EntityType (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import org.jetbrains.annotations.Nullable;

import static net.minecraft.world.entity.ai.attributes.Attributes.*;

public class EntityType<T extends Entity> {
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<ItemEntity> ITEM = vanilla("item",
            Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(6), null);
    /** Players are made by the server (ServerPlayer), never from save data. */
    public static final EntityType<Player> PLAYER = vanilla("player",
            Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20702_(32),
            LivingEntity.createLivingAttributes().m_22268_(f_22281_, 1.0D).m_22268_(f_22279_, 0.1D));

    static {
        // Minecraft's zombie attributes also include the spawn-reinforcements chance; this stub
        // gives zombie and drowned only the values listed here.
        vanilla("zombie", Builder.m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20702_(8),
                mob(20.0D, 0.23D).m_22268_(f_22281_, 3.0D).m_22268_(f_22284_, 2.0D).m_22268_(f_22277_, 35.0D));
        vanilla("drowned", Builder.m_20704_(Drowned::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20702_(8),
                mob(20.0D, 0.23D).m_22268_(f_22281_, 3.0D).m_22268_(f_22284_, 2.0D).m_22268_(f_22277_, 35.0D));
        vanilla("creeper", Builder.m_20704_(Creeper::new, MobCategory.MONSTER).m_20699_(0.6F, 1.7F).m_20702_(8), mob(20.0D, 0.25D));
        vanilla("enderman", Builder.m_20704_(EnderMan::new, MobCategory.MONSTER).m_20699_(0.6F, 2.9F).m_20702_(8),
                mob(40.0D, 0.3D).m_22268_(f_22281_, 7.0D).m_22268_(f_22277_, 64.0D));
        vanilla("guardian", Builder.m_20704_(Guardian::new, MobCategory.MONSTER).m_20699_(0.85F, 0.85F).m_20702_(8),
                mob(30.0D, 0.5D).m_22268_(f_22281_, 6.0D));
        vanilla("iron_golem", Builder.m_20704_(IronGolem::new, MobCategory.MISC).m_20699_(1.4F, 2.7F).m_20702_(10),
                mob(100.0D, 0.25D).m_22268_(f_22281_, 15.0D).m_22268_(f_22278_, 1.0D));
        vanilla("cow", Builder.m_20704_(Cow::new, MobCategory.CREATURE).m_20699_(0.9F, 1.4F).m_20702_(10), mob(10.0D, 0.2D));
        vanilla("pig", Builder.m_20704_(Pig::new, MobCategory.CREATURE).m_20699_(0.9F, 0.9F).m_20702_(10), mob(10.0D, 0.25D));
        vanilla("sheep", Builder.m_20704_(Sheep::new, MobCategory.CREATURE).m_20699_(0.9F, 1.3F).m_20702_(10), mob(8.0D, 0.23D));
        vanilla("chicken", Builder.m_20704_(Chicken::new, MobCategory.CREATURE).m_20699_(0.4F, 0.7F).m_20702_(10), mob(4.0D, 0.25D));
        vanilla("rabbit", Builder.m_20704_(Rabbit::new, MobCategory.CREATURE).m_20699_(0.4F, 0.5F).m_20702_(8), mob(3.0D, 0.3D));
        vanilla("dolphin", Builder.m_20704_(Dolphin::new, MobCategory.WATER_CREATURE).m_20699_(0.9F, 0.6F),
                mob(10.0D, 1.2D).m_22268_(f_22281_, 3.0D));
        vanilla("turtle", Builder.m_20704_(Turtle::new, MobCategory.CREATURE).m_20699_(1.2F, 0.4F).m_20702_(10), mob(30.0D, 0.25D));
        vanilla("axolotl", Builder.m_20704_(Axolotl::new, MobCategory.WATER_CREATURE).m_20699_(0.75F, 0.42F).m_20702_(10),
                mob(14.0D, 1.0D).m_22268_(f_22281_, 2.0D));
        vanilla("frog", Builder.m_20704_(Frog::new, MobCategory.CREATURE).m_20699_(0.5F, 0.5F).m_20702_(10),
                mob(10.0D, 1.0D).m_22268_(f_22281_, 10.0D));
        vanilla("tadpole", Builder.m_20704_(Tadpole::new, MobCategory.WATER_CREATURE).m_20699_(0.4F, 0.3F).m_20702_(10),
                mob(6.0D, 1.0D));
        vanilla("armor_stand", Builder.m_20704_(ArmorStand::new, MobCategory.MISC).m_20699_(0.5F, 1.975F).m_20702_(10),
                LivingEntity.createLivingAttributes());
    }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int trackingRange;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions, boolean fireImmune, int trackingRange) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.trackingRange = trackingRange;
    }

    private static AttributeSupplier.Builder mob(double health, double speed) {
        return Mob.m_21552_().m_22268_(f_22276_, health).m_22268_(f_22279_, speed);
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, Builder<T> builder, @Nullable AttributeSupplier.Builder attributes) {
        EntityType<T> type = builder.m_20712_(id);
        BuiltInRegistries.f_256780_.register(new ResourceLocation("minecraft", id), type);
        if (attributes != null) DefaultAttributes.put(type, attributes.m_22265_());
        return type;
    }

    /** A new, unspawned entity (null for types that cannot be made this way). */
    @Nullable
    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    @Nullable
    public T create(Level level) {
        return m_20615_(level);
    }

    public EntityDimensions dimensions() {
        return dimensions;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    /** How far away (in blocks) players see entities of this type. */
    public int trackingRange() {
        // Minecraft's clientTrackingRange() returns the range in chunks, as set on the builder;
        // this stub returns blocks, so a builder value of 8 gives 128 here.
        return trackingRange * 16;
    }

    @Nullable
    public ResourceLocation id() {
        return BuiltInRegistries.f_256780_.m_7981_(this);
    }

    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location == null ? Optional.empty() : Optional.ofNullable(BuiltInRegistries.f_256780_.get(location));
    }

    /** Recreates an entity from its save data (with "id"); null for an unknown or unmakeable type. */
    @Nullable
    public static Entity loadEntity(CompoundTag tag, Level level) {
        Entity entity = byString(tag.m_128461_("id")).map(type -> (Entity) type.m_20615_(level)).orElse(null);
        if (entity != null) entity.load(tag);
        return entity;
    }

    /**
     * Creates the entity at pos with a random yaw; a mob gets MobSpawnEvent.FinalizeSpawn (a cancelled spawn is
     * dropped) and then finalizeSpawn. Returns the entity once added to the level, else null.
     */
    @Nullable
    public T spawn(ServerLevel level, Vec3 pos, MobSpawnType reason) {
        T entity = m_20615_(level);
        if (entity == null) return null;
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            DifficultyInstance difficulty = level.m_6436_(entity.m_20183_());
            MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, pos.f_82479_, pos.f_82480_,
                    pos.f_82481_, difficulty, reason, null, null);
            boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
            if (event.isSpawnCancelled()) return null;
            if (!cancelled) mob.m_6518_(level, difficulty, reason, null, null);
        }
        return !entity.m_213877_() && level.m_7967_(entity) ? entity : null;
    }

    @Nullable
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        return spawn(level, new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D), reason);
    }

    @Override
    public String toString() {
        return String.valueOf(id());
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;
        private int trackingRange = 5;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * This stub ignores the category, while Minecraft's builder keeps it and the type reports
         * it from getCategory().
         */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float width, float height) {
            dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public Builder<T> m_20702_(int range) {
            trackingRange = range;
            return this;
        }

        /**
         * The update interval is ignored here, while Minecraft stores it on the type.
         */
        public Builder<T> m_20717_(int interval) {
            return this;
        }

        public Builder<T> m_20719_() {
            fireImmune = true;
            return this;
        }

        /**
         * Minecraft's build uses the id to look up a data-fixer type; this stub ignores it, and
         * registration happens in vanilla() instead.
         */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, dimensions, fireImmune, trackingRange);
        }
    }
}
