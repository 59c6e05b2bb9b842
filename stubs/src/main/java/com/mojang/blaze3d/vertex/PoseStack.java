// Plain stand-in for com.mojang.blaze3d.vertex.PoseStack (Minecraft 1.20.1), written from how this mod calls it.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    /**
     * Only the pose matrix is kept, unlike Minecraft's PoseStack, whose entries also carry a
     * normal matrix.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Matrix4f());
    }

    public Matrix4f pose() {
        return stack.peek();
    }

    public void m_85836_() {
        stack.push(new Matrix4f(pose()));
    }

    public void m_85849_() {
        if (stack.size() == 1) throw new IllegalStateException("pose stack underflow");
        stack.pop();
    }

    public void m_85837_(double x, double y, double z) {
        pose().translate((float) x, (float) y, (float) z);
    }

    public void m_252781_(Quaternionf rotation) {
        pose().rotate(rotation);
    }

    public void m_85841_(float x, float y, float z) {
        pose().scale(x, y, z);
    }
}
