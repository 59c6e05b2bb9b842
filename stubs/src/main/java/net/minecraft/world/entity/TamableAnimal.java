// Plain stand-in for net.minecraft.world.entity.TamableAnimal (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class TamableAnimal extends Animal {
    @Nullable
    private UUID ownerId;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** The owner, if it is a living entity loaded in this level. */
    @Nullable
    public LivingEntity m_269323_() {
        return ownerId != null && m_9236_() instanceof ServerLevel level && level.m_8791_(ownerId) instanceof LivingEntity owner
                ? owner : null;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
