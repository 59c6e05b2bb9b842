// Plain stand-in for net.minecraft.world.entity.Mob (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import org.jetbrains.annotations.Nullable;

/**
 * A mob with goals: each server AI step runs the target selector, the goal selector, navigation,
 * customServerAiStep and the controls (move, look, jump).
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected int f_21364_;
    private final MoveControl moveControl;
    private final Map<BlockPathTypes, Float> pathMalus = new EnumMap<>(BlockPathTypes.class);
    private final LookControl lookControl;
    private final JumpControl jumpControl;
    private final PathNavigation navigation;
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        moveControl = new MoveControl(this);
        lookControl = new LookControl(this);
        jumpControl = new JumpControl(this);
        navigation = m_6037_(level);
        if (level != null && !level.m_5776_()) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return createLivingAttributes().m_22268_(Attributes.f_22277_, 16.0D).add(Attributes.f_22282_);
    }

    /** Default mob spawn rule: something solid to stand on. */
    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType reason, BlockPos pos,
                                    RandomSource random) {
        BlockPos below = pos.m_7495_();
        return reason == MobSpawnType.SPAWNER || !level.m_8055_(below).m_60812_(level, below).m_83281_();
    }

    protected void m_8099_() {
    }

    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        // Returns the data untouched; Minecraft also adds a random spawn bonus to follow range and
        // may make the mob left-handed.
        return spawnData;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public JumpControl m_21569_() {
        return jumpControl;
    }

    @Nullable
    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(@Nullable LivingEntity target) {
        this.target = target;
    }

    public void m_21441_(BlockPathTypes type, float malus) {
        pathMalus.put(type, malus);
    }

    /** The extra path cost of a cell of this type, in blocks (water 4 unless set, others 0); negative forbids it. */
    public float getPathfindingMalus(BlockPathTypes type) {
        // Minecraft's defaults come from BlockPathTypes, with water at 8 and types such as lava
        // and blocked at -1; this stub uses 4 for water and 0 for everything else.
        return pathMalus.getOrDefault(type, type == BlockPathTypes.WATER ? 4.0F : 0.0F);
    }

    /**
     * Empty here; Minecraft stores the flag.
     */
    public void m_21553_(boolean canPickUpLoot) {
    }

    public void m_21530_() {
        persistenceRequired = true;
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return true;
    }

    protected void m_8024_() {
    }

    /** Melee: ATTACK_DAMAGE as mob-attack damage, plus ATTACK_KNOCKBACK on a hit. */
    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
        double knockback = m_21133_(Attributes.f_22282_);
        if (hit && knockback > 0.0D && target instanceof LivingEntity living) {
            // Minecraft pushes the target along the attacker's facing and adds enchantment
            // bonuses; this stub pushes it away from the attacker's position.
            living.knockback(knockback * 0.5D, target.m_20185_() - m_20185_(), target.m_20189_() - m_20189_());
        }
        return hit;
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** A player's right-click on this mob. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return m_6071_(player, hand);
    }

    @Override
    protected void serverAiStep() {
        checkDespawn();
        if (m_213877_()) return;
        f_21346_.tick();
        f_21345_.tick();
        navigation.tick();
        m_8024_();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    /** Far (over 128 blocks) from every player, a mob that may despawn is discarded; with no player nothing despawns. */
    private void checkDespawn() {
        if (persistenceRequired || f_19797_ % 20 != 0) return;
        double nearest = -1.0D;
        for (Entity e : m_9236_().entities()) {
            if (e instanceof Player && (nearest < 0.0D || m_20280_(e) < nearest)) nearest = m_20280_(e);
        }
        // Minecraft also lets a mob between 32 and 128 blocks away despawn at random once it is
        // idle; this stub only discards past 128 blocks and checks every 20 ticks.
        if (nearest > 128.0D * 128.0D && m_6785_(nearest)) m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }

    @Override
    public String describe() {
        ItemStack held = ItemStack.f_41583_;
        for (Object value : f_19804_.values()) {
            if (value instanceof ItemStack stack && !stack.m_41619_()) {
                held = stack;
                break;
            }
        }
        if (held.m_41619_()) held = m_21120_(InteractionHand.MAIN_HAND);
        List<String> goals = new ArrayList<>();
        for (Goal goal : f_21346_.runningGoals()) goals.add(goal.getClass().getSimpleName());
        for (Goal goal : f_21345_.runningGoals()) goals.add(goal.getClass().getSimpleName());
        return super.describe() + " target=" + (target == null ? "none" : target.label() + "#" + target.m_19879_())
                + " held=" + (held.m_41619_() ? "none" : held) + " goals=" + goals;
    }
}
