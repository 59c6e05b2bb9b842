// Plain stand-in for net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** Now and then (1 in 120 ticks) walks to a random dry standing spot within 10 blocks. */
public class WaterAvoidingRandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speed;
    private double wantedX, wantedY, wantedZ;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        RandomSource random = mob.m_217043_();
        if (mob.m_20159_() || random.m_188503_(120) != 0) return false;
        Level level = mob.m_9236_();
        BlockPos origin = mob.m_20183_();
        // The search radius is always 10 blocks here; Minecraft's water-avoiding stroll searches
        // 15 blocks while the mob is in water.
        for (int attempt = 0; attempt < 10; attempt++) {
            int x = origin.m_123341_() + random.m_188503_(21) - 10, z = origin.m_123343_() + random.m_188503_(21) - 10;
            for (int y = origin.m_123342_() + 7; y >= origin.m_123342_() - 7; y--) {
                BlockPos feet = new BlockPos(x, y, z);
                if (level.m_46749_(feet) && standable(level, feet)) {
                    wantedX = x + 0.5D;
                    wantedY = y;
                    wantedZ = z + 0.5D;
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean standable(Level level, BlockPos feet) {
        BlockPos below = feet.m_7495_(), head = feet.m_7494_();
        return open(level, feet) && open(level, head)
                && !level.m_8055_(below).m_60812_(level, below).m_83281_() && level.m_6425_(below).m_76178_();
    }

    private static boolean open(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_() && level.m_6425_(pos).m_76178_();
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_26519_(wantedX, wantedY, wantedZ, speed);
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
    }
}
