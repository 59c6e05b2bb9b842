// Plain stand-in for net.minecraft.world.damagesource.DamageSource (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity direct;
    @Nullable
    private final Entity causing;

    public DamageSource(Holder<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    /** The entity answerable for the damage (the attacker). */
    @Nullable
    public Entity m_7639_() {
        return causing;
    }

    /** The entity that touched the victim (a projectile, or the attacker itself). */
    @Nullable
    public Entity directEntity() {
        return direct;
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type instanceof Holder.Reference<DamageType> ref && ref.key().equals(key);
    }

    public boolean isFire() {
        return m_276093_(DamageTypes.f_268631_) || m_276093_(DamageTypes.f_268468_)
                || m_276093_(DamageTypes.f_268546_) || m_276093_(DamageTypes.f_268434_);
    }

    /** Armor only softens blows and blasts. */
    public boolean appliesArmor() {
        return m_276093_(DamageTypes.MOB_ATTACK) || m_276093_(DamageTypes.PLAYER_ATTACK) || m_276093_(DamageTypes.EXPLOSION);
    }

    @Override
    public String toString() {
        return type instanceof Holder.Reference<DamageType> ref ? ref.key().m_135782_().toString() : "damage";
    }
}
