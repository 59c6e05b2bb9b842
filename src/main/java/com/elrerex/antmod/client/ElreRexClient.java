/*
 * Registers client renderers for the colony ant entity types and fixes how each one draws: its
 * texture, shadow radius and body scaling. The two model layers are registered first, and each
 * renderer's constructor later bakes one of them from the renderer context. Every ant renderer
 * except the larva's extends a shared base that fixes the texture, adds a layer drawing the held
 * item at the mouth, and turns clinging ants upside down. Most subclasses differ only in how they
 * scale the pose stack: they either keep the model's own length or stretch it to a length in
 * blocks. The nurse also draws translucent by changing the global shader color around its body
 * draw.
 */
package com.elrerex.antmod.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.elrerex.antmod.client.model.AntLarvaModel;
import com.elrerex.antmod.client.model.ColonyAntModel;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import com.elrerex.antmod.entity.AntLarvaEntity;
import com.elrerex.antmod.entity.AntTankEntity;
import com.elrerex.antmod.entity.FrassPlastererEntity;
import com.elrerex.antmod.entity.NurseEntity;
import com.elrerex.antmod.entity.QueenEntity;
import com.elrerex.antmod.entity.ScoutEntity;
import com.elrerex.antmod.entity.SoldierEntity;
import com.elrerex.antmod.entity.SpongeBearerEntity;
import com.elrerex.antmod.entity.WorkerEntity;
import com.elrerex.antmod.registry.ModEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side wiring for rendering the custom ant entities:
 * layer definitions, EntityType -> renderer registrations, and textures.
 */
@Mod.EventBusSubscriber(modid = "elrerex_ant_mod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ElreRexClient {

    /**
     * All textures live in the elrerex_ant_mod namespace, the same id given as modid to the event
     * subscriber. Each renderer returns exactly one of these, whatever state its entity is in.
     */
    private static final ResourceLocation QUEEN_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/queen.png");
    private static final ResourceLocation WORKER_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/worker.png");
    private static final ResourceLocation SPONGE_BEARER_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/sponge_bearer.png");
    private static final ResourceLocation FRASS_PLASTERER_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/frass_plasterer.png");
    private static final ResourceLocation NURSE_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/nurse.png");
    private static final ResourceLocation SCOUT_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/scout.png");
    private static final ResourceLocation SOLDIER_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/soldier.png");
    private static final ResourceLocation LARVA_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/ant_larva.png");
    private static final ResourceLocation GARDENER_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/gardener.png");
    private static final ResourceLocation BREWER_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/brewer.png");
    private static final ResourceLocation TANK_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/ant_tank.png");
    private static final ResourceLocation TURRET_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/ant_turret.png");
    private static final ResourceLocation SPITTER_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/ant_spitter.png");
    private static final ResourceLocation CRUSHER_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/ant_crusher.png");
    private static final ResourceLocation HEALER_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/ant_healer.png");
    private static final ResourceLocation WARDEN_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/ant_warden.png");
    private static final ResourceLocation TRAINER_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/trainer.png");
    private static final ResourceLocation WINGED_GUARD_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/winged_guard.png");
    private static final ResourceLocation SUICIDE_BOMBER_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/suicide_bomber.png");
    private static final ResourceLocation BOMBER_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/bomber.png");
    private static final ResourceLocation DESTROYER_SKIN =
            new ResourceLocation("elrerex_ant_mod", "textures/entity/ant_destroyer.png");
    /**
     * Shader alpha applied to the nurse's body on a 0 to 1 scale, so 0.55 leaves it slightly more
     * than half opaque.
     */
    private static final float NURSE_ALPHA = 0.55F;

    /**
     * Holds only static members and nested renderer classes, so it is never instantiated.
     */
    private ElreRexClient() {
    }

    /**
     * The renderer constructors look up ColonyAntModel.LAYER and AntLarvaModel.LAYER from the
     * context, so each layer needs its definition registered here for those lookups to work.
     */
    @SubscribeEvent
    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ColonyAntModel.LAYER, ColonyAntModel::createBodyLayer);
        event.registerLayerDefinition(AntLarvaModel.LAYER, AntLarvaModel::createBodyLayer);
    }

    /**
     * Only factories are registered here; each renderer is built later from the context. The named
     * renderer classes hardcode their texture and scales, while the lambdas pass them in as
     * arguments.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.QUEEN.get(), QueenRenderer::new);
        event.registerEntityRenderer(ModEntities.WORKER.get(), WorkerRenderer::new);
        event.registerEntityRenderer(ModEntities.SCOUT.get(), ScoutRenderer::new);
        event.registerEntityRenderer(ModEntities.SOLDIER.get(), SoldierRenderer::new);
        event.registerEntityRenderer(ModEntities.SPONGE_BEARER.get(), SpongeBearerRenderer::new);
        event.registerEntityRenderer(ModEntities.FRASS_PLASTERER.get(), FrassPlastererRenderer::new);
        event.registerEntityRenderer(ModEntities.NURSE.get(), NurseRenderer::new);
        event.registerEntityRenderer(ModEntities.ANT_LARVA.get(), AntLarvaRenderer::new);

        // SpecialistRenderer takes the texture, shadow radius, width factor and height factor, and
        // keeps the model's own length. Gardener and brewer use identical numbers and differ only
        // in texture.
        event.registerEntityRenderer(ModEntities.GARDENER.get(), context ->
                new SpecialistRenderer<>(context, GARDENER_SKIN, 0.40F, 0.95F, 1.0F));
        event.registerEntityRenderer(ModEntities.BREWER.get(), context ->
                new SpecialistRenderer<>(context, BREWER_SKIN, 0.40F, 0.95F, 1.0F));
        // The tank gets its own class rather than a CasteRenderer because its length comes from
        // the entity rather than from a fixed number.
        event.registerEntityRenderer(ModEntities.ANT_TANK.get(), TankRenderer::new);
        event.registerEntityRenderer(ModEntities.ANT_TURRET.get(), context ->
                new SpecialistRenderer<>(context, TURRET_SKIN, 0.42F, 1.05F, 1.05F));
        event.registerEntityRenderer(ModEntities.ANT_SPITTER.get(), context ->
                new SpecialistRenderer<>(context, SPITTER_SKIN, 0.42F, 0.95F, 1.0F));
        event.registerEntityRenderer(ModEntities.ANT_CRUSHER.get(), context ->
                new SpecialistRenderer<>(context, CRUSHER_SKIN, 0.50F, 1.12F, 1.0F));
        event.registerEntityRenderer(ModEntities.ANT_HEALER.get(), context ->
                new SpecialistRenderer<>(context, HEALER_SKIN, 0.38F, 0.92F, 1.0F));
        event.registerEntityRenderer(ModEntities.ANT_WARDEN.get(), context ->
                new SpecialistRenderer<>(context, WARDEN_SKIN, 0.40F, 0.95F, 1.0F));
        event.registerEntityRenderer(ModEntities.TRAINER.get(), context ->
                new SpecialistRenderer<>(context, TRAINER_SKIN, 0.55F, 1.15F, 1.02F));
        event.registerEntityRenderer(ModEntities.WINGED_GUARD.get(), context ->
                new SpecialistRenderer<>(context, WINGED_GUARD_SKIN, 0.65F, 1.25F, 1.1F));
        event.registerEntityRenderer(ModEntities.SUICIDE_BOMBER.get(), context ->
                new SpecialistRenderer<>(context, SUICIDE_BOMBER_SKIN, 0.35F, 0.80F, 0.95F));
        // CasteRenderer adds a fixed length in blocks: the bomber is stretched to 5.2 blocks, with
        // width and height factors of 2.20 and 1.35 and a 1.10 shadow radius.
        event.registerEntityRenderer(ModEntities.BOMBER.get(), context ->
                new CasteRenderer<>(context, BOMBER_SKIN, 1.10F, 2.20F, 1.35F, 5.2F));
        // At 12.0 blocks, the destroyer has the largest fixed length registered here, so its Z
        // factor is 12.0 divided by ColonyAntModel.RIG_LENGTH_BLOCKS.
        event.registerEntityRenderer(ModEntities.ANT_DESTROYER.get(), context ->
                new CasteRenderer<>(context, DESTROYER_SKIN, 2.10F, 4.2F, 2.5F, 12.0F));
    }

    /** Rotates clinging ants 180° about Z so they hang upside down. */
    private static void flipIfClinging(AbstractColonyAntEntity ant, PoseStack poseStack) {
        // Only CLING mode flips; any other surface mode leaves the pose untouched. A half turn
        // about Z mirrors left and right as well as up and down.
        if (ant.surfaceMode() == AbstractColonyAntEntity.SurfaceMode.CLING) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
        }
    }

    /**
     * Scales width and height, and stretches the model's Z (long) axis so it spans {@code lengthBlocks},
     * taking 2.49 blocks as the model's base length.
     */
    private static void stretchToLength(PoseStack poseStack, float widthScale, float heightScale, float lengthBlocks) {
        // X and Y take the factors as given, while Z is the ratio of the target length to the rig
        // length. A target equal to RIG_LENGTH_BLOCKS gives 1, and twice it gives 2. A length of
        // zero flattens the model along Z.
        poseStack.m_85841_(widthScale, heightScale, lengthBlocks / ColonyAntModel.RIG_LENGTH_BLOCKS);
    }

    /** Scales width and height only; the model keeps its authored length. */
    private static void naturalProportions(PoseStack poseStack, float widthScale, float heightScale) {
        poseStack.m_85841_(widthScale, heightScale, 1.0F);
    }

    /**
     * Shared by every ant renderer except the larva's. It fixes one texture per renderer, attaches
     * the held-item layer and applies the cling flip. Subclasses supply only their own scaling
     * override.
     */
    private abstract static class ColonyAntRendererBase<T extends AbstractColonyAntEntity>
            extends MobRenderer<T, ColonyAntModel<T>> {
        private final ResourceLocation skin;

        ColonyAntRendererBase(EntityRendererProvider.Context context, ResourceLocation skin, float shadowRadius) {
            // Each renderer instance bakes its own ColonyAntModel from the shared colony layer, so
            // all castes share one rig and differ only in texture and scale.
            super(context, new ColonyAntModel<>(context.m_174023_(ColonyAntModel.LAYER)), shadowRadius);
            this.skin = skin;
            // The item renderer comes from the running client instance at construction time, not
            // from the context.
            this.m_115326_(new HeldItemLayer<>(this, Minecraft.m_91087_().m_91291_()));
        }

        @Override
        public ResourceLocation m_5478_(T entity) {
            return skin;
        }

        @Override
        protected void m_7523_(
                T entity,
                PoseStack poseStack,
                float ageInTicks,
                float rotationYaw,
                float partialTicks
        ) {
            // The flip is applied before the superclass's own transforms in this override, so
            // those transforms compose on top of the upside-down pose.
            flipIfClinging(entity, poseStack);
            super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTicks);
        }
    }

    /**
     * Every entity of a type drawn by this renderer gets the same fixed length. The queen, tank
     * and soldier renderers instead ask each entity for its length.
     */
    public static class CasteRenderer<T extends AbstractColonyAntEntity> extends ColonyAntRendererBase<T> {
        private final float bodyWidthScale;
        private final float bodyHeightScale;
        private final float lengthBlocks;

        CasteRenderer(EntityRendererProvider.Context context, ResourceLocation skin, float shadowRadius,
                      float bodyWidthScale, float bodyHeightScale, float lengthBlocks) {
            super(context, skin, shadowRadius);
            this.bodyWidthScale = bodyWidthScale;
            this.bodyHeightScale = bodyHeightScale;
            this.lengthBlocks = lengthBlocks;
        }

        @Override
        protected void m_7546_(T entity, PoseStack poseStack, float partialTickTime) {
            // The lengthBlocks value is fixed when the renderer is constructed; for the bomber,
            // 5.2 blocks becomes a Z factor of 5.2 / RIG_LENGTH_BLOCKS.
            stretchToLength(poseStack, bodyWidthScale, bodyHeightScale, lengthBlocks);
        }
    }

    /** Renders the ant's held item at its mouth. */
    private static final class HeldItemLayer<T extends AbstractColonyAntEntity>
            extends RenderLayer<T, ColonyAntModel<T>> {
        /**
         * Kept from construction and reused for every item draw by this layer.
         */
        private final ItemRenderer itemRenderer;

        HeldItemLayer(RenderLayerParent<T, ColonyAntModel<T>> parent, ItemRenderer itemRenderer) {
            super(parent);
            this.itemRenderer = itemRenderer;
        }

        @Override
        public void m_6494_(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                T entity,
                float limbSwing,
                float limbSwingAmount,
                float partialTicks,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            // The stack is read from the entity on every call, so a change in what the ant carries
            // shows on the next frame.
            ItemStack stack = entity.heldItem();
            // When the stack check is true, the method returns before anything is pushed, so no
            // pose state needs restoring on this path.
            if (stack.m_41619_()) {
                return;
            }
            poseStack.m_85836_();
            // Everything after this call is placed relative to the model's mouth, so the item
            // follows the head's pose rather than the body origin.
            this.m_117386_().translateToMouth(poseStack);
            // The offset is expressed in the mouth's frame: 0.14 along Y and -0.42 along Z.
            poseStack.m_85837_(0.0, 0.14, -0.42);
            // The two rotations, 78° and then 18° about a second axis, are applied after the
            // translation, so they turn the item about the offset point rather than swinging it
            // around the mouth.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(78.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(18.0F));
            // The uniform 0.42 scale comes last, so it shrinks only the item and not the offset or
            // rotations before it.
            poseStack.m_85841_(0.42F, 0.42F, 0.42F);

            // FIXED display context draws the item with the same packed light as the body and with
            // no hurt or white overlay.
            this.itemRenderer.m_269128_(stack, ItemDisplayContext.FIXED, packedLight, OverlayTexture.f_118083_,
                    poseStack, buffer, entity.m_9236_(), entity.m_19879_());
            // Matches the push above, so the mouth transforms do not carry over into any later
            // layer or draw.
            poseStack.m_85849_();
        }
    }

    public static class WorkerRenderer extends ColonyAntRendererBase<WorkerEntity> {
        public WorkerRenderer(EntityRendererProvider.Context context) {
            // Worker: shadow radius 0.40, width factor 0.95 and full height, with the model's own
            // length.
            super(context, WORKER_SKIN, 0.40F);
        }

        @Override
        protected void m_7546_(WorkerEntity ant, PoseStack poseStack, float partialTickTime) {
            naturalProportions(poseStack, 0.95F, 1.00F);
        }
    }

    public static class ScoutRenderer extends ColonyAntRendererBase<ScoutEntity> {
        public ScoutRenderer(EntityRendererProvider.Context context) {
            // The scout is the narrowest of the fixed-class castes that keep the model's length,
            // at 0.90 width, with a 0.38 shadow.
            super(context, SCOUT_SKIN, 0.38F);
        }

        @Override
        protected void m_7546_(ScoutEntity ant, PoseStack poseStack, float partialTickTime) {
            naturalProportions(poseStack, 0.90F, 1.00F);
        }
    }

    public static class SpongeBearerRenderer extends ColonyAntRendererBase<SpongeBearerEntity> {
        public SpongeBearerRenderer(EntityRendererProvider.Context context) {
            // The sponge bearer uses the same numbers as the worker and differs only in texture.
            super(context, SPONGE_BEARER_SKIN, 0.40F);
        }

        @Override
        protected void m_7546_(SpongeBearerEntity ant, PoseStack poseStack, float partialTickTime) {
            naturalProportions(poseStack, 0.95F, 1.00F);
        }
    }

    public static class FrassPlastererRenderer extends ColonyAntRendererBase<FrassPlastererEntity> {
        public FrassPlastererRenderer(EntityRendererProvider.Context context) {
            super(context, FRASS_PLASTERER_SKIN, 0.50F);
        }

        @Override
        protected void m_7546_(FrassPlastererEntity ant, PoseStack poseStack, float partialTickTime) {
            // A width factor of 1.12 makes the frass plasterer wider than the model's base,
            // matching its larger 0.50 shadow.
            naturalProportions(poseStack, 1.12F, 1.00F);
        }
    }

    /**
     * The nurse renders semi-transparent: a translucent render type plus a reduced shader alpha
     * while the body is drawn.
     */
    public static class NurseRenderer extends ColonyAntRendererBase<NurseEntity> {
        public NurseRenderer(EntityRendererProvider.Context context) {
            super(context, NURSE_SKIN, 0.35F);
        }

        @Override
        protected void m_7546_(NurseEntity ant, PoseStack poseStack, float partialTickTime) {
            // The nurse is slightly narrowed at 0.92 and has the smallest shadow of these classes,
            // 0.35.
            naturalProportions(poseStack, 0.92F, 1.00F);
        }

        @Override
        public RenderType m_7225_(
                NurseEntity ant, boolean bodyVisible, boolean translucent, boolean glowing) {
            // A visible or translucent body always takes the translucent type for the nurse's skin,
            // so the reduced shader alpha set below is never paired with an opaque body pass. A
            // hidden body draws only its glowing outline, if any.
            if (!bodyVisible && !translucent) return glowing ? RenderType.m_110491_(m_5478_(ant)) : null;
            return RenderType.m_110473_(m_5478_(ant));
        }

        @Override
        public void m_7392_(NurseEntity ant, float entityYaw, float partialTicks, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLight) {
            // The shader color is global render state and is read when a batch is drawn, so the
            // reduced alpha is set before the superclass fills the body and the body's batch is
            // drawn before it is put back to opaque, so that later draws do not inherit 0.55.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, NURSE_ALPHA);
            super.m_7392_(ant, entityYaw, partialTicks, poseStack, buffer, packedLight);
            // The early draw runs only when buffer is a BufferSource, and it draws exactly the
            // translucent type returned for the body above.
            if (buffer instanceof MultiBufferSource.BufferSource source) source.m_109912_(RenderType.m_110473_(m_5478_(ant)));
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * This renderer does not extend the shared base, so it gets no held-item layer, no cling flip
     * and no scaling override. It bakes its own larva model and casts a 0.15 shadow.
     */
    public static class AntLarvaRenderer extends MobRenderer<
            AntLarvaEntity, AntLarvaModel<AntLarvaEntity>> {
        public AntLarvaRenderer(EntityRendererProvider.Context context) {
            super(context, new AntLarvaModel<>(context.m_174023_(AntLarvaModel.LAYER)), 0.15F);
        }

        @Override
        public ResourceLocation m_5478_(AntLarvaEntity ant) {
            return LARVA_SKIN;
        }
    }

    public static class QueenRenderer extends ColonyAntRendererBase<QueenEntity> {
        public QueenRenderer(EntityRendererProvider.Context context) {
            super(context, QUEEN_SKIN, 2.5F);
        }

        @Override
        protected void m_7546_(QueenEntity ant, PoseStack poseStack, float partialTickTime) {
            // Width and height factors are fixed at 2.8 and 2.4, but the length is read from the
            // entity on every call, so two queens can draw at different lengths.
            stretchToLength(poseStack, 2.8F, 2.4F, ant.renderLengthBlocks());
        }
    }

    public static class TankRenderer extends ColonyAntRendererBase<AntTankEntity> {
        public TankRenderer(EntityRendererProvider.Context context) {
            super(context, TANK_SKIN, 1.3F);
        }

        @Override
        protected void m_7546_(AntTankEntity ant, PoseStack poseStack, float partialTickTime) {
            // Wider than it is tall, at 3.1 and 1.75, with the length again taken from each tank
            // entity.
            stretchToLength(poseStack, 3.1F, 1.75F, ant.renderLengthBlocks());
        }
    }

    public static class SoldierRenderer extends ColonyAntRendererBase<SoldierEntity> {
        public SoldierRenderer(EntityRendererProvider.Context context) {
            super(context, SOLDIER_SKIN, 0.85F);
        }

        @Override
        protected void m_7546_(SoldierEntity ant, PoseStack poseStack, float partialTickTime) {
            // Width 1.84 and height 1.49 are fixed, and the length comes from each soldier
            // entity's renderLengthBlocks().
            stretchToLength(poseStack, 1.84F, 1.49F, ant.renderLengthBlocks());
        }
    }

    /**
     * Generic renderer for the lambda-registered castes that keep the model's own length; only the
     * texture, shadow and two scale factors vary between them.
     */
    public static class SpecialistRenderer<T extends AbstractColonyAntEntity> extends ColonyAntRendererBase<T> {
        private final float bodyWidthScale;
        private final float bodyHeightScale;

        SpecialistRenderer(EntityRendererProvider.Context context, ResourceLocation skin, float shadowRadius,
                           float bodyWidthScale, float bodyHeightScale) {
            super(context, skin, shadowRadius);
            this.bodyWidthScale = bodyWidthScale;
            this.bodyHeightScale = bodyHeightScale;
        }

        @Override
        protected void m_7546_(T entity, PoseStack poseStack, float partialTickTime) {
            // Z stays at 1, so the visible length is whatever the colony model was built with.
            naturalProportions(poseStack, bodyWidthScale, bodyHeightScale);
        }
    }
}
