// Plain stand-in for net.minecraft.server.level.ServerBossEvent (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar and the players who see it. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public void m_6543_(ServerPlayer player) {
        if (players.add(player)) player.bossBars().add(this);
    }

    public void m_6539_(ServerPlayer player) {
        if (players.remove(player)) player.bossBars().remove(this);
    }

    public void m_7706_() {
        for (ServerPlayer player : new ArrayList<>(players)) m_6539_(player);
    }
}
