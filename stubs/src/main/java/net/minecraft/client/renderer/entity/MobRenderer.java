// Plain stand-in for net.minecraft.client.renderer.entity.MobRenderer (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Mob;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Unlike the real renderer, limb swing and head angles stay zero and the body gets no light,
 * overlay or colour.
 */
public abstract class MobRenderer<T extends Mob, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected final M model;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    @Override
    public M model() {
        return model;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    /** Turns the model to face the body yaw. */
    protected void m_7523_(T entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180.0F - rotationYaw)));
    }

    protected void m_7546_(T entity, PoseStack poseStack, float partialTickTime) {
    }

    @Nullable
    protected RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // Always a cutout pass here; the real one consults the translucent and glowing flags when
        // the body is hidden.
        return bodyVisible ? RenderType.entityCutoutNoCull(m_5478_(entity)) : null;
    }

    /** Poses the model (pixels, y down, origin 24 pixels above the feet), animates it, draws it, then its layers. */
    @Override
    public void m_7392_(T entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
        poseStack.m_85836_();
        float age = entity.f_19797_ + partialTicks;
        m_7523_(entity, poseStack, age, entity.m_146908_(), partialTicks);
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(entity, poseStack, partialTicks);
        poseStack.m_85837_(0.0, -1.5, 0.0);
        model.m_6973_(entity, 0.0F, 0.0F, age, 0.0F, 0.0F);
        RenderType type = m_7225_(entity, true, false, false);
        if (type != null) model.renderToBuffer(poseStack, buffer.getBuffer(type));
        for (RenderLayer<T, M> layer : layers) {
            layer.m_6494_(poseStack, buffer, packedLight, entity, 0.0F, 0.0F, partialTicks, age, 0.0F, 0.0F);
        }
        poseStack.m_85849_();
    }
}
