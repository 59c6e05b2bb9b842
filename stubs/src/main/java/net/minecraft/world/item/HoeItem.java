// Plain stand-in for net.minecraft.world.item.HoeItem (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.item;

/** A tool the ants hold; no digging or attack behaviour here. */
public class HoeItem extends Item {
    public HoeItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties properties) { super(properties); }
}
