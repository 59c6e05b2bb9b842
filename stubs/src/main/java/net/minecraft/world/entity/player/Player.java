// Plain stand-in for net.minecraft.world.entity.player.Player (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    public boolean spectator;

    protected Player(Level level, String name, UUID uuid) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(uuid);
    }

    public String getScoreboardName() {
        return name;
    }

    public Component getName() {
        return Component.m_237113_(name);
    }

    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    public boolean m_5833_() {
        return spectator;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_8020_(inventory.selected) : super.m_21120_(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else super.setItemInHand(hand, stack);
    }

    /** What the game shows this player (chat or action bar), printed as "[name] text". */
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println("[" + name + "] " + message.getString());
    }

    /** A melee hit: player-attack damage of the player's ATTACK_DAMAGE. */
    public void attack(Entity target) {
        target.m_6469_(m_269291_().playerAttack(this), (float) m_21133_(Attributes.f_22281_));
    }

    /** Right-click on an entity with the given hand; mobs answer through their mobInteract. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        return target instanceof Mob mob ? mob.interact(this, hand) : InteractionResult.PASS;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || abilities.f_35937_ && !source.m_276093_(DamageTypes.GENERIC_KILL);
    }

    /** Players are not removed on death: the event is posted and the player respawns in place. */
    @Override
    protected void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        m_21153_(m_21233_());
        System.out.println("[" + name + "] You died (" + source + ")");
    }

    @Override
    protected String label() {
        return name;
    }
}
