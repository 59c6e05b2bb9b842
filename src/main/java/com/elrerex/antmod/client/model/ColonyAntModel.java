/*
 * Builds and animates one ant mesh for every colony caste. createBodyLayer defines a mesosoma part
 * that carries the head, wings, gaster, armor pieces and six two-segment legs, and the constructor
 * looks those parts up by name and records their resting values. On each call, m_6973_ picks
 * per-caste scales and flags through instanceof checks, then writes idle motion and a tripod walk
 * as offsets from the recorded values. Idle and walk motion are dropped when the viewed entity is
 * more than 32 units away. translateToMouth walks the same part chain so that held items follow
 * the head.
 */
package com.elrerex.antmod.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import com.elrerex.antmod.entity.AntDestroyerEntity;
import com.elrerex.antmod.entity.AntTankEntity;
import com.elrerex.antmod.entity.BomberEntity;
import com.elrerex.antmod.entity.QueenEntity;
import com.elrerex.antmod.entity.SoldierEntity;
import com.elrerex.antmod.entity.WingedGuardEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Single model shared by all colony castes. Caste-specific parts are scaled or hidden
 * in the animation setup, and the six legs are driven from the entity's own horizontal
 * movement as well as the limb swing.
 */
public class ColonyAntModel<T extends Entity> extends HierarchicalModel<T> {
    /**
     * Public key for this model's layer. createBodyLayer supplies the definition whose baked root
     * the constructor expects.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("elrerex_ant_mod", "colony_ant"), "main");

    public static final float RIG_LENGTH_BLOCKS = 2.49f;

    /**
     * Each shin's origin sits THIGH_LENGTH down its thigh, and each foot sits SHIN_LENGTH down its
     * shin. Because the same constants also size the boxes, changing a length moves the next joint
     * with it.
     */
    private static final float HIP_LOCAL_Y = 1.0f;
    private static final float THIGH_LENGTH = 6.5f;
    private static final float SHIN_LENGTH = 8.6f;
    /**
     * Both values are multiplied by the leg's side (-1 left, +1 right), and the splay is also
     * negated, so the two sides mirror. SHIN_RELIEF becomes the shinBaseZ value that clinging and
     * walking offset from.
     */
    private static final float THIGH_SPLAY = 0.55f;
    private static final float SHIN_RELIEF = 0.4f;
    /**
     * These per-pair tables are indexed by i / 2, where pair 0 is nearest the head. For example,
     * leg 5 (pair 2, right) sits at 2.1, 1.0, 2.2 with a fan value of 0.15.
     */
    private static final float[] LEG_X = {2.8f, 2.4f, 2.1f};
    private static final float[] LEG_Z = {-3.1f, -0.5f, 2.2f};
    private static final float[] LEG_FAN_X = {-0.15f, 0.0f, 0.15f};

    private final ModelPart root;
    private final ModelPart mesosoma;
    private final ModelPart head;
    private final ModelPart mandibleL;
    private final ModelPart mandibleR;
    private final ModelPart antennaL;
    private final ModelPart antennaR;
    private final ModelPart gaster;
    private final ModelPart spineL;
    private final ModelPart spineR;
    private final ModelPart tankShell;
    private final ModelPart tankCrest;
    private final ModelPart tankPlateL;
    private final ModelPart tankPlateR;
    /**
     * The order is fixed as forewingL, forewingR, hindwingL, hindwingR. wingBaseZ uses the same
     * index, and the index also staggers each wing's flutter.
     */
    private final List<ModelPart> wings;
    private final float[] wingBaseZ;
    /**
     * Index i in both lists is leg i and its knee: pair i / 2, right side when i is odd. The base
     * arrays hold values read once, so each call writes base plus offset rather than adding to the
     * previous call's value, which would drift.
     */
    private final List<ModelPart> upperLegs;
    private final List<ModelPart> lowerLegs;
    private final float[] upperBaseX;
    private final float[] lowerBaseX;
    private final float[] shinBaseZ;
    /**
     * Holds two entries, left then right, because the jaw offset is added to one and subtracted
     * from the other.
     */
    private final float[] mandibleBaseY;
    /**
     * This is read from antennaL only but applied to both antennae, which works because both were
     * built with -0.3 in that slot.
     */
    private final float antennaBaseX;

    /**
     * Parts are found by the names createBodyLayer gives them, so the argument must be a root
     * baked from that definition, and renaming a part there requires renaming it here. The
     * constructor also captures the resting values that m_6973_ animates around.
     */
    public ColonyAntModel(ModelPart bakedRoot) {
        this.root = bakedRoot;
        this.mesosoma = bakedRoot.m_171324_("mesosoma");
        this.head = mesosoma.m_171324_("head");
        this.mandibleL = head.m_171324_("mandibleL");
        this.mandibleR = head.m_171324_("mandibleR");
        this.antennaL = head.m_171324_("antennaL");
        this.antennaR = head.m_171324_("antennaR");
        this.gaster = mesosoma.m_171324_("gaster");
        this.spineL = mesosoma.m_171324_("spineL");
        this.spineR = mesosoma.m_171324_("spineR");
        this.tankShell = mesosoma.m_171324_("tankShell");
        this.tankCrest = head.m_171324_("tankCrest");
        this.tankPlateL = mesosoma.m_171324_("tankPlateL");
        this.tankPlateR = mesosoma.m_171324_("tankPlateR");
        this.wings = new ArrayList<>(4);
        wings.add(mesosoma.m_171324_("forewingL"));
        wings.add(mesosoma.m_171324_("forewingR"));
        wings.add(mesosoma.m_171324_("hindwingL"));
        wings.add(mesosoma.m_171324_("hindwingR"));
        // The array is sized after all four wings are added, so it lines up with the list index.
        this.wingBaseZ = new float[wings.size()];
        for (int i = 0; i < wings.size(); i++) {
            wingBaseZ[i] = wings.get(i).f_104205_;
        }
        this.upperLegs = new ArrayList<>(6);
        this.lowerLegs = new ArrayList<>(6);
        this.upperBaseX = new float[6];
        this.lowerBaseX = new float[6];
        this.shinBaseZ = new float[6];
        // Exactly six legs are looked up, matching the six created in createBodyLayer. Each knee
        // is fetched from its own thigh because it is defined as that thigh's child.
        for (int i = 0; i < 6; i++) {
            ModelPart upper = mesosoma.m_171324_("leg" + i);
            ModelPart lower = upper.m_171324_("knee" + i);
            upperLegs.add(upper);
            lowerLegs.add(lower);
            upperBaseX[i] = upper.f_104203_;
            lowerBaseX[i] = lower.f_104203_;
            shinBaseZ[i] = lower.f_104205_;
        }
        this.mandibleBaseY = new float[]{mandibleL.f_104204_, mandibleR.f_104204_};
        this.antennaBaseX = antennaL.f_104203_;
    }

    /**
     * Poses are relative to the parent part. mesosoma is placed at 0, 9, 0 and every other part
     * hangs below it, so moving mesosoma moves the whole ant.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition mesosoma = root.m_171599_("mesosoma",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 24).m_171481_(-2.6f, -2.6f, -4.2f, 5.2f, 5.2f, 2.6f)
                        .m_171514_(18, 24).m_171481_(-2.2f, -2.4f, -1.6f, 4.4f, 4.6f, 2.4f)
                        .m_171514_(18, 32).m_171481_(-1.9f, -2.2f, 0.8f, 3.8f, 4.2f, 2.6f)
                        .m_171514_(0, 34).m_171481_(-1.1f, -1.4f, 3.4f, 2.2f, 2.8f, 1.2f)
                        .m_171514_(0, 44).m_171481_(-2.1f, -3.3f, -4.0f, 4.2f, 1.6f, 2.2f),
                PartPose.m_171419_(0.0f, 9.0f, 0.0f));

        // The head sits at mesosoma's front face (z -4.2) and carries the eyes, mandibles,
        // antennae and tankCrest, so the head's per-call yaw, pitch and scale carry over to them.
        PartDefinition head = mesosoma.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-2.0f, -2.1f, -5.6f, 4.0f, 4.2f, 6.0f)
                        .m_171514_(0, 12).m_171481_(-1.9f, -1.9f, -0.2f, 3.8f, 3.8f, 1.4f),
                PartPose.m_171419_(0.0f, 0.5f, -4.2f));

        head.m_171599_("eyeL",
                CubeListBuilder.m_171558_().m_171514_(16, 12)
                        .m_171481_(-2.35f, -1.0f, -3.6f, 0.5f, 1.6f, 1.6f), PartPose.m_171419_(0.0f, 0.0f, 0.0f));
        head.m_171599_("eyeR",
                CubeListBuilder.m_171558_().m_171514_(16, 12)
                        .m_171481_(1.85f, -1.0f, -3.6f, 0.5f, 1.6f, 1.6f), PartPose.m_171419_(0.0f, 0.0f, 0.0f));

        // The mandibles are built mirrored. The left box extends toward negative x with -0.3, and
        // the right box extends toward positive x with 0.3. The constructor stores these as
        // mandibleBaseY.
        head.m_171599_("mandibleL",
                CubeListBuilder.m_171558_().m_171514_(0, 20).m_171481_(-1.5f, -0.7f, -3.2f, 1.5f, 1.4f, 3.2f),
                PartPose.m_171423_(-0.9f, 1.2f, -5.6f, 0.0f, -0.3f, 0.0f));
        head.m_171599_("mandibleR",
                CubeListBuilder.m_171558_().m_171514_(12, 20).m_171481_(0.0f, -0.7f, -3.2f, 1.5f, 1.4f, 3.2f),
                PartPose.m_171423_(0.9f, 1.2f, -5.6f, 0.0f, 0.3f, 0.0f));

        PartDefinition antennaL = head.m_171599_("antennaL",
                CubeListBuilder.m_171558_().m_171514_(40, 0).m_171481_(-0.5f, -0.5f, -5.5f, 1.0f, 1.0f, 5.5f),
                PartPose.m_171423_(-1.4f, -0.9f, -5.0f, -0.3f, 0.35f, 0.0f));
        // Each tip is a child of its antenna, so the tip keeps its extra 0.85 bend while following
        // the antenna's animated offset.
        antennaL.m_171599_("antennaLTip",
                CubeListBuilder.m_171558_().m_171514_(54, 0).m_171481_(-0.5f, -0.5f, -4.0f, 1.0f, 1.0f, 4.0f),
                PartPose.m_171423_(0.0f, 0.0f, -5.5f, 0.85f, -0.2f, 0.0f));

        PartDefinition antennaR = head.m_171599_("antennaR",
                CubeListBuilder.m_171558_().m_171514_(40, 8).m_171481_(-0.5f, -0.5f, -5.5f, 1.0f, 1.0f, 5.5f),
                PartPose.m_171423_(1.4f, -0.9f, -5.0f, -0.3f, -0.35f, 0.0f));
        antennaR.m_171599_("antennaRTip",
                CubeListBuilder.m_171558_().m_171514_(54, 8).m_171481_(-0.5f, -0.5f, -4.0f, 1.0f, 1.0f, 4.0f),
                PartPose.m_171423_(0.0f, 0.0f, -5.5f, 0.85f, 0.2f, 0.0f));

        mesosoma.m_171599_("petiole",
                CubeListBuilder.m_171558_().m_171514_(40, 20).m_171481_(-1.0f, -1.3f, 0.0f, 2.0f, 2.6f, 1.4f),
                PartPose.m_171419_(0.0f, 0.4f, 4.6f));
        mesosoma.m_171599_("postpetiole",
                CubeListBuilder.m_171558_().m_171514_(40, 28).m_171481_(-1.4f, -1.6f, 0.0f, 2.8f, 3.2f, 1.6f),
                PartPose.m_171419_(0.0f, 0.15f, 6.15f));

        // The spines mirror each other through the x position and the sign of the last value.
        // m_6973_ shows them for tanks, soldiers and destroyers.
        mesosoma.m_171599_("spineL",
                CubeListBuilder.m_171558_().m_171514_(96, 40).m_171481_(-0.4f, -0.4f, 0.0f, 0.8f, 0.8f, 3.6f),
                PartPose.m_171423_(-1.3f, -2.0f, 3.0f, -0.95f, 0.0f, -0.15f));
        mesosoma.m_171599_("spineR",
                CubeListBuilder.m_171558_().m_171514_(96, 40).m_171481_(-0.4f, -0.4f, 0.0f, 0.8f, 0.8f, 3.6f),
                PartPose.m_171423_(1.3f, -2.0f, 3.0f, -0.95f, 0.0f, 0.15f));

        // All four wings always exist in the mesh, and visibility is decided per call. The right
        // wings negate the left wings' x, second and third values.
        mesosoma.m_171599_("forewingL",
                CubeListBuilder.m_171558_().m_171514_(0, 96).m_171481_(-2.0f, -0.25f, 0.0f, 4.0f, 0.5f, 16.0f),
                PartPose.m_171423_(-1.2f, -2.8f, -1.4f, -0.14f, -0.30f, 0.10f));
        mesosoma.m_171599_("forewingR",
                CubeListBuilder.m_171558_().m_171514_(60, 53).m_171481_(-2.0f, -0.25f, 0.0f, 4.0f, 0.5f, 16.0f),
                PartPose.m_171423_(1.2f, -2.8f, -1.4f, -0.14f, 0.30f, -0.10f));
        mesosoma.m_171599_("hindwingL",
                CubeListBuilder.m_171558_().m_171514_(60, 72).m_171481_(-1.5f, -0.2f, 0.0f, 3.0f, 0.4f, 11.0f),
                PartPose.m_171423_(-1.5f, -2.9f, 1.4f, -0.12f, -0.55f, 0.06f));
        mesosoma.m_171599_("hindwingR",
                CubeListBuilder.m_171558_().m_171514_(88, 72).m_171481_(-1.5f, -0.2f, 0.0f, 3.0f, 0.4f, 11.0f),
                PartPose.m_171423_(1.5f, -2.9f, 1.4f, -0.12f, 0.55f, -0.06f));

        // The gaster starts at z 8.15, behind the petiole (4.6) and postpetiole (6.15). Because
        // sting is its child, the per-caste gaster scale stretches the sting as well.
        PartDefinition gaster = mesosoma.m_171599_("gaster",
                CubeListBuilder.m_171558_()
                        .m_171514_(72, 0).m_171481_(-2.2f, -2.4f, 0.0f, 4.4f, 4.8f, 2.2f) // waist
                        .m_171514_(72, 8).m_171481_(-3.4f, -3.6f, 2.0f, 6.8f, 7.2f, 6.5f) // abdomen
                        .m_171514_(100, 0).m_171481_(-2.6f, -2.8f, 8.3f, 5.2f, 5.6f, 3.4f) // rear
                        .m_171514_(100, 10).m_171481_(-1.4f, -1.5f, 11.5f, 2.8f, 3.0f, 2.4f), // tip
                PartPose.m_171419_(0.0f, 0.1f, 8.15f));
        gaster.m_171599_("sting",
                CubeListBuilder.m_171558_().m_171514_(96, 48).m_171481_(-0.4f, -0.4f, 0.0f, 0.8f, 0.8f, 2.6f),
                PartPose.m_171423_(0.0f, 0.9f, 13.4f, -0.35f, 0.0f, 0.0f));

        // The armor pieces use zero pose offsets and are positioned by their box corners alone.
        // tankCrest hangs on the head so that it follows head motion.
        mesosoma.m_171599_("tankShell",
                CubeListBuilder.m_171558_().m_171514_(0, 52).m_171481_(-3.0f, -3.5f, -4.0f, 6.0f, 1.8f, 8.2f),
                PartPose.m_171419_(0.0f, 0.0f, 0.0f));
        head.m_171599_("tankCrest",
                CubeListBuilder.m_171558_().m_171514_(0, 64).m_171481_(-2.2f, -3.1f, -5.2f, 4.4f, 1.6f, 5.0f),
                PartPose.m_171419_(0.0f, 0.0f, 0.0f));
        mesosoma.m_171599_("tankPlateL",
                CubeListBuilder.m_171558_().m_171514_(0, 74).m_171481_(-3.3f, -2.6f, -3.2f, 1.2f, 4.0f, 6.0f),
                PartPose.m_171419_(0.0f, 0.0f, 0.0f));
        mesosoma.m_171599_("tankPlateR",
                CubeListBuilder.m_171558_().m_171514_(0, 74).m_171481_(2.1f, -2.6f, -3.2f, 1.2f, 4.0f, 6.0f),
                PartPose.m_171419_(0.0f, 0.0f, 0.0f));

        // For example, i = 3 gives pair 1, right, side 1 and column 12. Its thigh uses offsets 52,
        // 70 and sits at 2.4, 1.0, -0.5. Leg i = 2 is its mirror at -2.4 with column 0.
        for (int i = 0; i < 6; i++) {
            int pair = i / 2;
            boolean right = i % 2 == 1;
            float side = right ? 1.0f : -1.0f;
            int column = right ? 12 : 0;

            PartDefinition thigh = mesosoma.m_171599_("leg" + i,
                    CubeListBuilder.m_171558_().m_171514_(40 + column, 60 + pair * 10)
                            .m_171481_(-0.75f, 0.0f, -0.75f, 1.5f, THIGH_LENGTH, 1.5f),
                    PartPose.m_171423_(side * LEG_X[pair], HIP_LOCAL_Y, LEG_Z[pair],
                            LEG_FAN_X[pair], 0.0f, -side * THIGH_SPLAY));
            PartDefinition shin = thigh.m_171599_("knee" + i,
                    CubeListBuilder.m_171558_().m_171514_(40 + column, 92 + pair * 12)
                            .m_171481_(-0.75f, 0.0f, -0.75f, 1.5f, SHIN_LENGTH, 1.5f),
                    PartPose.m_171423_(0.0f, THIGH_LENGTH, 0.0f, 0.0f, 0.0f, side * SHIN_RELIEF));
            shin.m_171599_("foot" + i,
                    CubeListBuilder.m_171558_().m_171514_(64, 40).m_171481_(-0.9f, -1.0f, -2.0f, 1.8f, 1.0f, 3.2f),
                    PartPose.m_171419_(0.0f, SHIN_LENGTH, -0.3f));
        }

        // The mesh is returned with sizes 128 and 128. Every offset passed to m_171514_ above
        // stays below that.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * Every value this method changes is assigned afresh on each call, never accumulated. That
     * matters because one model instance serves all castes, so anything left unset would carry
     * over from the previous entity.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // At most one of these casts is non-null for a single-caste entity. If an entity matched
        // several, the order of each conditional chain below would decide which caste's values
        // apply.
        SoldierEntity soldier = entity instanceof SoldierEntity s ? s : null;
        QueenEntity queen = entity instanceof QueenEntity q ? q : null;
        AntTankEntity tank = entity instanceof AntTankEntity t ? t : null;
        AntDestroyerEntity destroyer = entity instanceof AntDestroyerEntity d ? d : null;
        WingedGuardEntity wingedGuard = entity instanceof WingedGuardEntity w ? w : null;
        BomberEntity bomber = entity instanceof BomberEntity b ? b : null;
        // The test passes when there is no viewed entity or when m_20280_ is at most 1024 (32
        // squared). When it fails, `detailed` turns off the flutter, antenna, jaw, gaster sway and
        // leg swing.
        Entity viewed = Minecraft.m_91087_().m_91288_();
        boolean detailed = viewed == null || viewed.m_20280_(entity) <= 32.0 * 32.0;

        // Caste-specific proportions and armor visibility.
        float casteHeadScale = destroyer != null ? 1.30f : (soldier != null ? 1.32f : (queen != null ? 0.95f
                : (tank != null ? 1.16f : (wingedGuard != null ? 1.12f : 1.0f))));
        // The checks run in the order destroyer, soldier, queen, tank, winged guard, with 1.0 for
        // anything else. The other two head axes override this only for soldiers, destroyers and
        // tanks, so a queen ends up at 0.95 on all three.
        head.f_233553_ = casteHeadScale;
        head.f_233554_ = soldier != null ? 1.25f : (destroyer != null ? 1.22f : (tank != null ? 1.14f : casteHeadScale));
        head.f_233555_ = soldier != null ? 1.15f : (destroyer != null ? 1.18f : (tank != null ? 1.12f : casteHeadScale));
        // The final branch covers workers, winged guards, bombers and any other entity, giving
        // 0.90, 0.85, 0.92.
        if (destroyer != null) {
            gaster.f_233553_ = 1.55f; gaster.f_233554_ = 1.25f; gaster.f_233555_ = 1.05f;
        } else if (queen != null) {
            gaster.f_233553_ = 1.55f; gaster.f_233554_ = 1.60f; gaster.f_233555_ = 1.70f;
        } else if (soldier != null) {
            gaster.f_233553_ = 1.05f; gaster.f_233554_ = 1.05f; gaster.f_233555_ = 1.0f;
        } else if (tank != null) {
            gaster.f_233553_ = 1.34f; gaster.f_233554_ = 1.06f; gaster.f_233555_ = 0.96f;
        } else {
            gaster.f_233553_ = 0.90f; gaster.f_233554_ = 0.85f; gaster.f_233555_ = 0.92f;
        }

        // All six flags are reassigned on every call so that one caste's armor does not stay on
        // the next entity drawn. Spines show for tanks, soldiers and destroyers, and the armor
        // pieces only for tanks and destroyers.
        spineL.f_104207_ = tank != null || soldier != null || destroyer != null;
        spineR.f_104207_ = tank != null || soldier != null || destroyer != null;
        tankShell.f_104207_ = tank != null || destroyer != null;
        tankCrest.f_104207_ = tank != null || destroyer != null;
        tankPlateL.f_104207_ = tank != null || destroyer != null;
        tankPlateR.f_104207_ = tank != null || destroyer != null;

        // A queen's stage replaces the caste test, so her wings show only while she is WINGED or
        // SHEDDING.
        boolean wingsVisible = wingedGuard != null || bomber != null;
        if (queen != null) {
            QueenEntity.QueenStage stage = queen.stage();
            wingsVisible = stage == QueenEntity.QueenStage.WINGED || stage == QueenEntity.QueenStage.SHEDDING;
        }
        // Only visible wings are written, so hidden wings keep their last value. The flutter adds
        // up to 0.10 around wingBaseZ, shifted by 0.6 per wing index.
        for (int i = 0; i < wings.size(); i++) {
            ModelPart wing = wings.get(i);
            wing.f_104207_ = wingsVisible;
            if (wingsVisible) {
                wing.f_104205_ = wingBaseZ[i] + (detailed ? Mth.m_14031_(ageInTicks * 1.15f + i * 0.6f) * 0.10f : 0.0f);
            }
        }

        // The factor 0.017453292 (pi/180) turns degrees into radians. The result then goes through
        // m_14036_ with the listed bounds and is scaled down, so the head turns less than the
        // reported angle.
        head.f_104204_ = Mth.m_14036_(netHeadYaw * 0.017453292f, -0.75f, 0.75f) * 0.85f;
        head.f_104203_ = Mth.m_14036_(headPitch * 0.017453292f, -0.45f, 0.55f) * 0.60f;
        // The two antennae use different rates (0.19 and 0.16) and different functions, so they
        // drift out of step with an amplitude of 0.08.
        antennaL.f_104203_ = antennaBaseX + (detailed ? Mth.m_14031_(ageInTicks * 0.19f) * 0.08f : 0.0f);
        antennaR.f_104203_ = antennaBaseX + (detailed ? Mth.m_14089_(ageInTicks * 0.16f) * 0.08f : 0.0f);
        // The same jaw value is added to the left mandible and subtracted from the right, so the
        // pair opens and closes symmetrically.
        float jaw = detailed ? Mth.m_14031_(ageInTicks * 0.23f) * 0.05f : 0.0f;
        mandibleL.f_104204_ = mandibleBaseY[0] + jaw;
        mandibleR.f_104204_ = mandibleBaseY[1] - jaw;
        // These slow rates and small amplitudes produce a gentle gaster sway, which is zero when
        // not detailed.
        gaster.f_104204_ = detailed ? Mth.m_14089_(ageInTicks * 0.08f) * 0.05f : 0.0f;
        gaster.f_104203_ = detailed ? Mth.m_14031_(ageInTicks * 0.06f) * 0.04f : 0.0f;

        // Wing-visible ants never swing their legs. For others, the velocity term scaled by 9 and
        // capped at 1.0 takes over when it is larger: 0.05 gives 0.45, and anything from about
        // 0.111 upward gives 1.0.
        float desired = wingsVisible ? 0.0f : limbSwingAmount;
        if (!wingsVisible && entity instanceof AbstractColonyAntEntity locomotor) {
            // Use the entity's own horizontal velocity as well, since the eased
            // limbSwingAmount can stay near zero while the ant is moving.
            desired = Math.max(desired, (float) Math.min(1.0, locomotor.m_20184_().m_165924_() * 9.0));
        }
        float walk = detailed ? desired : 0.0f;
        // This is false for entities that are not colony ants, so only colony ants can cling.
        boolean clinging = entity instanceof AbstractColonyAntEntity ant && ant.isClinging();
        // Destroyers get 1.70 and tanks 1.50. Only the first and third scale fields of each
        // segment are set.
        float legScale = destroyer != null ? 1.70f : (tank != null ? 1.50f : 1.0f);

        for (int i = 0; i < upperLegs.size(); i++) {
            ModelPart upper = upperLegs.get(i);
            ModelPart lower = lowerLegs.get(i);
            upper.f_233553_ = legScale;
            upper.f_233555_ = legScale;
            lower.f_233553_ = legScale;
            lower.f_233555_ = legScale;
            // Scale is applied before this reset, so distant ants keep their caste proportions
            // while standing in the resting pose.
            if (!detailed) {
                upper.f_104203_ = upperBaseX[i];
                lower.f_104203_ = lowerBaseX[i];
                lower.f_104205_ = shinBaseZ[i];
                continue;
            }
            int pair = i / 2;
            boolean right = i % 2 == 1;
            float side = right ? 1.0f : -1.0f;
            // Alternating tripod gait: legs of one tripod run half a cycle behind the other.
            boolean firstTripod = ((pair + (right ? 1 : 0)) & 1) == 0;
            // The leg is in the first tripod when pair plus right is even, which gives legs 0, 3
            // and 4 versus 1, 2 and 5 (for i = 3, 1 + 1 = 2). The second tripod is shifted by
            // 3.1415927, half a cycle, and 0.6662 sets the step rate from limbSwing.
            float phase = limbSwing * 0.6662f + (firstTripod ? 0.0f : 3.1415927f);
            float forward = Mth.m_14031_(phase);
            // The thigh swings by up to 0.62 times walk around its base, so with walk at 0 it
            // rests at upperBaseX.
            upper.f_104203_ = upperBaseX[i] + forward * 0.62f * walk;
            // The shin lags the thigh by 0.70 in phase with a 0.42 amplitude. It is written
            // without lowerBaseX, which is the 0 the knee was built with.
            lower.f_104203_ = -Mth.m_14031_(phase - 0.70f) * 0.42f * walk;
            // Clinging overrides the walk offset with a fixed one. A left leg goes from -0.4 to
            // 0.55, and a right leg from 0.4 to -0.55.
            if (clinging) {
                // Press the tarsus toward the surface while clinging.
                lower.f_104205_ = shinBaseZ[i] - side * 0.95f;
            } else {
                // Walking adds a small side-mirrored offset of at most 0.16 times walk.
                lower.f_104205_ = shinBaseZ[i] + Mth.m_14089_(phase) * 0.16f * walk * side;
            }
        }
    }

    @Override
    public ModelPart m_142109_() {
        // Returns the baked part passed to the constructor, which is the parent of the whole
        // hierarchy.
        return root;
    }

    /** Moves the pose stack to the head, where carried items are held. */
    public void translateToMouth(PoseStack poseStack) {
        // mesosoma's transform must be applied before the head's, because head is its child. The
        // head values applied here are the ones last written by m_6973_.
        mesosoma.m_104299_(poseStack);
        head.m_104299_(poseStack);
    }
}
