// Plain stand-in for net.minecraft.commands.CommandSourceStack (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Who runs a command: the console (permission 4, overworld spawn). Feedback goes to standard output. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final float yRot;
    private final float xRot;
    @Nullable
    private final Entity entity;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, float yRot, float xRot,
                              @Nullable Entity entity, int permission) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
        this.entity = entity;
        this.permission = permission;
    }

    /** The server console. */
    public CommandSourceStack(MinecraftServer server) {
        this(server, server.m_129783_(), spawn(server.m_129783_()), 0.0F, 0.0F, null, 4);
    }

    private static Vec3 spawn(ServerLevel level) {
        BlockPos pos = level.m_220360_();
        return new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    public Vec3 m_81371_() {
        return position;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    /**
     * Prints plainly; the real method styles the text red and sends it to the source.
     */
    public void m_81352_(Component message) {
        System.out.println(message.getString());
    }

    /**
     * The broadcast flag is ignored here; the real method also tells online operators when it is
     * set.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        System.out.println(message.get().getString());
    }
}
