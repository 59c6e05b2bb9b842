// Plain stand-in for net.minecraft.world.entity.ai.control.MoveControl (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Steers the mob straight at the wanted position (faces it, forward input) at speed x MOVEMENT_SPEED blocks per tick; hops up blocks in the way. */
public class MoveControl {
    private static final double MAX_STEP = 0.5D;
    protected final Mob mob;
    private double wantedX, wantedY, wantedZ, speed;
    private boolean wanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    /** Asks for one tick of movement; navigation asks again every tick. */
    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        this.speed = speed;
        wanted = true;
    }

    public void tick() {
        if (!wanted) {
            mob.setTravelInput(0.0D, 0.0D);
            return;
        }
        wanted = false;
        double dx = wantedX - mob.m_20185_(), dz = wantedZ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.0E-4D) {
            mob.setTravelInput(0.0D, 0.0D);
            return;
        }
        double v = Math.min(Math.min(speed * mob.m_21133_(Attributes.f_22279_), MAX_STEP), dist);
        mob.setTravelInput(0.0D, v);
        float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        mob.m_146922_(yaw);
        double dy = wantedY - mob.m_20186_();
        boolean inWater = mob.m_20069_();
        boolean blocked = mob.f_19862_ && mob.fitsAt(mob.m_20185_() + dx / dist * 0.5D, mob.m_20186_() + 1.05D, mob.m_20189_() + dz / dist * 0.5D);
        if ((mob.m_20096_() || inWater) && (blocked || dy > 0.6D && dist < 1.5D) || inWater && dy > 0.0D) {
            mob.m_21569_().m_24901_();
        }
    }
}
