// Plain stand-in for net.minecraft.world.level.Explosion (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/** Entity damage with distance fall-off inside twice the radius, and a push away from the centre; no block damage. */
public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    public void explode() {
        double reach = radius * 2.0;
        AABB box = new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, box, e -> e != source)) {
            double dx = victim.m_20185_() - x, dy = victim.m_20186_() - y, dz = victim.m_20189_() - z;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance > reach) continue;
            double impact = 1.0 - distance / reach;
            victim.m_6469_(victim.m_269291_().explosion(source), (float) ((impact * impact + impact) * 3.5 * reach + 1.0));
            if (distance > 1.0E-4) victim.m_5997_(dx / distance * impact, dy / distance * impact, dz / distance * impact);
        }
    }
}
