// Plain stand-in for com.mojang.blaze3d.systems.RenderSystem (Minecraft 1.20.1), written from how this mod calls it.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};

    private RenderSystem() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor = new float[]{r, g, b, a};
    }

    public static float[] getShaderColor() {
        return shaderColor.clone();
    }
}
