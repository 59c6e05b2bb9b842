// Plain stand-in for net.minecraft.world.BossEvent (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }

    private final Component name;
    private float progress = 1.0F;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        // Color and overlay are dropped here, while Minecraft's boss event stores both.
        this.name = name;
    }

    public Component name() {
        return name;
    }

    public float progress() {
        return progress;
    }

    public void m_142711_(float progress) {
        this.progress = progress;
    }
}
