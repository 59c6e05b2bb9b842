// Plain stand-in for net.minecraft.server.players.PlayerList (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

/** The stand-in players joined through the console's /player command. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    @Nullable
    public ServerPlayer byName(String name) {
        for (ServerPlayer player : players) {
            if (player.getScoreboardName().equals(name)) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public void m_240416_(Component message, boolean overlay) {
        // Prints the text to standard output and ignores the overlay flag, while Minecraft sends
        // it to every player.
        System.out.println(message.getString());
    }
}
