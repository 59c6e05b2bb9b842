package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.NurseEntity;
import com.elrerex.antmod.entity.QueenEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps a nurse circling the queen, or the nest once the queen is gone.
 */
public class NurseEscortGoal extends Goal {

    /** Radius of the orbit around the centre. */
    private static final double ESCORT_RADIUS = ColonyConstants.NURSE_ESCORT_RADIUS;
    /**
     * 1.44 is 1.2 squared, so a nurse already within 1.2 blocks of its slot is not sent a new
     * path.
     */
    private static final double SLOT_TOLERANCE_SQR = 1.44;
    private static final int REPATH_STRIDE = 10;

    private final NurseEntity nurse;
    private int repathCooldown;

    public NurseEscortGoal(NurseEntity nurse) {
        this.nurse = nurse;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (this.nurse.m_9236_().m_5776_()) {
            return false;
        }
        ColonyIntelligenceBrain brain = this.nurse.getHiveBrain();
        return brain != null && (brain.liveQueen() != null || brain.nestPos() != null);
    }

    @Override
    public boolean m_8045_() {
        return this.m_8036_();
    }

    @Override
    public void m_8037_() {
        ColonyIntelligenceBrain brain = this.nurse.getHiveBrain();
        if (brain == null) {
            return;
        }

        // Circle the queen; fall back to the nest once she is gone.
        QueenEntity queen = brain.liveQueen();
        Vec3 centre;
        if (queen != null) {
            centre = queen.m_20182_();
        } else if (brain.nestPos() != null) {
            centre = Vec3.m_82512_(brain.nestPos());
        } else {
            return;
        }

        // The look point is raised 0.6 above the centre's height.
        this.nurse.m_21563_().m_24946_(centre.f_82479_, centre.f_82480_ + 0.6, centre.f_82481_);

        // The cooldown starts at 0 and is never reset between runs. The first tick repaths at
        // once, and after that the slot is recomputed every REPATH_STRIDE (10) calls.
        if (--this.repathCooldown > 0) {
            return;
        }
        this.repathCooldown = REPATH_STRIDE;

        // Deterministic orbit slot per nurse so the nurses don't pile
        // onto one block; the slot rotates slowly over time.
        double spin = this.nurse.f_19797_ * 0.01 + (this.nurse.m_19879_() % 8) * (Math.PI / 4.0);
        // The % 8 term picks one of eight slots 45 degrees apart. Each count of f_19797_ adds 0.01
        // rad, so a full turn takes about 628 counts. While f_19797_ is 0, slot 2 sits 2.5 blocks
        // along +z from the centre.
        Vec3 slot = new Vec3(
            centre.f_82479_ + Math.cos(spin) * ESCORT_RADIUS,
            centre.f_82480_,
            centre.f_82481_ + Math.sin(spin) * ESCORT_RADIUS
        );

        if (this.nurse.m_20238_(slot) > SLOT_TOLERANCE_SQR) {
            this.nurse.travelTo(slot, 1.1);
        }
    }

    @Override
    public void m_8041_() {
        this.nurse.m_21573_().m_26573_();
        this.nurse.releaseClimbControl();
    }
}
