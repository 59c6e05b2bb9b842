// Plain stand-in for net.minecraft.world.entity.ai.control.LookControl (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Turns the head (and pitch) toward the point asked for this tick; otherwise the head follows the body, level. */
public class LookControl {
    protected final Mob mob;
    private double wantedX, wantedY, wantedZ;
    private boolean looking;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24960_(Entity entity, float maxYaw, float maxPitch) {
        m_24946_(entity.m_20185_(), entity.m_146892_().f_82480_, entity.m_20189_());
    }

    public void m_24964_(Vec3 at) {
        m_24946_(at.f_82479_, at.f_82480_, at.f_82481_);
    }

    public void m_24950_(double x, double y, double z, float maxYaw, float maxPitch) {
        m_24946_(x, y, z);
    }

    public void m_24946_(double x, double y, double z) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        looking = true;
    }

    public void tick() {
        if (!looking) {
            mob.m_5616_(mob.m_146908_());
            mob.m_146926_(0.0F);
            return;
        }
        looking = false;
        double dx = wantedX - mob.m_20185_(), dz = wantedZ - mob.m_20189_();
        double dy = wantedY - mob.m_146892_().f_82480_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-5D) mob.m_5616_((float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F);
        mob.m_146926_((float) -(Math.atan2(dy, horizontal) * 180.0D / Math.PI));
    }
}
