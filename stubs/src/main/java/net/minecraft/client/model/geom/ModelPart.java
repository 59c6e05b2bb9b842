// Plain stand-in for net.minecraft.client.model.geom.ModelPart (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Quaternionf;

public final class ModelPart {
    /** A box in model pixels with its texture offset; the unfolded box must fit the texture sheet. */
    public record Cube(int u, int v, float x, float y, float z, float w, float h, float d) {
        public boolean fitsIn(int texWidth, int texHeight) {
            // Check the real Cube lacks: a 4x6x2 box at u 0, v 0 needs a 12 by 8 sheet.
            return u + 2 * (d + w) <= texWidth && v + d + h <= texHeight;
        }
    }

    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    public float x, y, z;
    public float f_104203_, f_104204_, f_104205_;
    public float f_233553_ = 1.0F, f_233554_ = 1.0F, f_233555_ = 1.0F;
    public boolean f_104207_ = true;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children, PartPose pose) {
        this.cubes = cubes;
        this.children = children;
        x = pose.x(); y = pose.y(); z = pose.z();
        f_104203_ = pose.xRot(); f_104204_ = pose.yRot(); f_104205_ = pose.zRot();
    }

    public List<Cube> cubes() {
        return cubes;
    }

    public Map<String, ModelPart> children() {
        return children;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void m_104299_(PoseStack poseStack) {
        poseStack.m_85837_(x / 16.0F, y / 16.0F, z / 16.0F);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1 || f_233554_ != 1 || f_233555_ != 1) {
            poseStack.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    /** Draws every cube of this part and its visible children; a hidden part hides its subtree. */
    public void render(PoseStack poseStack, VertexConsumer buffer) {
        if (!f_104207_) return;
        poseStack.m_85836_();
        m_104299_(poseStack);
        // Whole cubes go to the consumer with no light or overlay; the real part emits each face's
        // vertices.
        for (Cube cube : cubes) buffer.addCube(poseStack.pose(), cube);
        for (ModelPart child : children.values()) child.render(poseStack, buffer);
        poseStack.m_85849_();
    }
}
