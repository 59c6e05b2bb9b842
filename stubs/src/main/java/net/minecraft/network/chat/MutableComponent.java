// Plain stand-in for net.minecraft.network.chat.MutableComponent (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;
import java.util.Locale;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    private final @Nullable String text, key;
    private final Object[] args;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** Styles do not show in plain text. */
    public MutableComponent m_130940_(ChatFormatting style) { return this; }

    public @Nullable String key() { return key; }
    public Object[] args() { return args; }

    @Override public String getString() {
        if (key == null) return text;
        String pattern = Language.getInstance().getOrDefault(key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            // Minecraft's translator supports only %s, %n$s and %% conversions; String.format here
            // also takes others, such as %d.
            return String.format(Locale.ROOT, pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override public String toString() { return getString(); }
}
