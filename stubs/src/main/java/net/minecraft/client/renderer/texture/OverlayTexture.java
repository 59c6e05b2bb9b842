// Plain stand-in for net.minecraft.client.renderer.texture.OverlayTexture (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Packed overlay coordinates (u 0, v 10): no hurt tint, no white flash. */
    public static final int f_118083_ = 10 << 16;
}
