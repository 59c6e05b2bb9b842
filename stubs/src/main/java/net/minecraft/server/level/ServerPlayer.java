// Plain stand-in for net.minecraft.server.level.ServerPlayer (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** The console's stand-in player; every 10 ticks it starts/stops seeing entities within their tracking range. */
public class ServerPlayer extends Player {
    private final Set<Entity> seen = new HashSet<>();
    private final List<ServerBossEvent> bossBars = new ArrayList<>();

    /**
     * Built from a level and a bare name, while Minecraft's player takes the server, the level and
     * a game profile.
     */
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    List<ServerBossEvent> bossBars() {
        return bossBars;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ % 10 == 0) updateSeen();
    }

    private void updateSeen() {
        for (Entity e : m_9236_().entities()) {
            if (e != this && inSight(e) && seen.add(e)) e.m_6457_(this);
        }
        seen.removeIf(e -> {
            if (inSight(e)) return false;
            e.m_6452_(this);
            return true;
        });
    }

    private boolean inSight(Entity e) {
        double range = e.m_6095_().trackingRange();
        return !e.m_213877_() && e.m_9236_() == m_9236_() && m_20280_(e) <= range * range;
    }

    @Override
    public String describe() {
        StringBuilder text = new StringBuilder(super.describe());
        for (ServerBossEvent bar : bossBars) {
            text.append(String.format(Locale.ROOT, " bossbar=%s@%.0f%%", bar.name().getString(), bar.progress() * 100.0F));
        }
        return text.toString();
    }
}
