// Plain stand-in for net.minecraft.network.chat.Component (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }

    /** Plain text, translatable keys resolved through the language table. */
    String getString();
}
