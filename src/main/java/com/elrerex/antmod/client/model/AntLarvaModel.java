package com.elrerex.antmod.client.model;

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
 * Larva: a legless, segmented grub lying on the ground. The body carries a small head at the
 * front (negative z) and a tapering tail at the back; both sway gently while it lives.
 */
public class AntLarvaModel<T extends Entity> extends HierarchicalModel<T> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("elrerex_ant_mod", "ant_larva"), "main");

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart tail;

    /**
     * Every child name looked up here must match a name created in createBodyLayer exactly.
     */
    public AntLarvaModel(ModelPart bakedRoot) {
        this.root = bakedRoot;
        this.body = bakedRoot.m_171324_("body");
        this.head = body.m_171324_("head");
        this.tail = body.m_171324_("tail");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The body's lowest face sits at y 24, which is ground level for the model.
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-2.5f, -2.5f, -2.5f, 5.0f, 5.0f, 5.0f),
                PartPose.m_171419_(0.0f, 21.5f, 0.0f));

        body.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 10).m_171481_(-1.5f, -1.5f, -3.0f, 3.0f, 3.0f, 3.0f)
                        .m_171514_(12, 10).m_171481_(-1.0f, 0.5f, -4.0f, 2.0f, 1.0f, 1.0f),
                PartPose.m_171419_(0.0f, 0.5f, -2.5f));

        body.m_171599_("tail",
                CubeListBuilder.m_171558_()
                        .m_171514_(20, 0).m_171481_(-2.0f, -2.0f, 0.0f, 4.0f, 4.0f, 3.0f)
                        .m_171514_(20, 7).m_171481_(-1.5f, -1.5f, 3.0f, 3.0f, 3.0f, 2.0f),
                PartPose.m_171419_(0.0f, 0.5f, 2.5f));

        // Texture sheet is 64 by 32. The unfolded boxes above use at most 34 by 16 of it.
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    /**
     * Every rotation touched here is written on every call, since one model instance draws every
     * larva.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        float sway = Mth.m_14031_(ageInTicks * 0.2f);
        body.f_104204_ = sway * 0.08f;
        head.f_104203_ = Mth.m_14031_(ageInTicks * 0.15f) * 0.1f;
        // Crawling adds a slow lift of the tail on top of the idle sway.
        tail.f_104204_ = -sway * 0.2f;
        tail.f_104203_ = Mth.m_14089_(limbSwing * 0.6662f) * 0.2f * limbSwingAmount;
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }
}
