// Plain stand-in for net.minecraft.world.item.AxeItem (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.item;

/** A tool the ants hold; no digging or attack behaviour here. */
public class AxeItem extends Item {
    public AxeItem(Tier tier, float attackDamage, float attackSpeed, Item.Properties properties) { super(properties); }
}
