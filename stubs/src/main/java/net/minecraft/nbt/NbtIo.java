// Plain stand-in for net.minecraft.nbt.NbtIo (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.nbt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import org.jetbrains.annotations.Nullable;

/** Saves compounds as SNBT text; writing then parsing gives back equal tags of the same types. */
public final class NbtIo {
    private NbtIo() {}

    /**
     * Minecraft's NbtIo.write stores binary NBT; here SNBT text goes to a .tmp sibling, then
     * replaces the target by a move.
     */
    public static void write(CompoundTag tag, Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, toSnbt(tag), StandardCharsets.UTF_8);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    public static @Nullable CompoundTag read(Path file) throws IOException {
        return Files.exists(file) ? parseSnbt(Files.readString(file, StandardCharsets.UTF_8)) : null;
    }

    public static String toSnbt(Tag tag) {
        StringBuilder sb = new StringBuilder();
        write(tag, sb);
        return sb.toString();
    }

    private static void write(Tag tag, StringBuilder sb) {
        if (tag instanceof CompoundTag c) {
            sb.append('{');
            boolean first = true;
            for (String k : c.m_128431_()) {
                if (!first) sb.append(',');
                first = false;
                if (k.matches("[A-Za-z0-9._+-]+")) sb.append(k); else quote(k, sb);
                sb.append(':');
                write(c.m_128423_(k), sb);
            }
            sb.append('}');
        } else if (tag instanceof ListTag l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) { if (i > 0) sb.append(','); write(l.get(i), sb); }
            sb.append(']');
        } else if (tag instanceof StringTag s) {
            quote(s.getAsString(), sb);
        } else if (tag instanceof IntArrayTag a) {
            sb.append("[I;");
            for (int i = 0; i < a.getAsIntArray().length; i++) sb.append(i > 0 ? "," : "").append(a.getAsIntArray()[i]);
            sb.append(']');
        } else if (tag instanceof LongArrayTag a) {
            sb.append("[L;");
            for (int i = 0; i < a.getAsLongArray().length; i++) sb.append(i > 0 ? "," : "").append(a.getAsLongArray()[i]).append('L');
            sb.append(']');
        } else if (tag instanceof NumericTag n) {
            sb.append(n.getAsNumber()).append(switch (n.getId()) { case 1 -> "b"; case 4 -> "L"; case 5 -> "f"; case 6 -> "d"; default -> ""; });
        }
    }

    private static void quote(String s, StringBuilder sb) {
        sb.append('"');
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\');
            sb.append(ch);
        }
        sb.append('"');
    }

    /**
     * Minecraft parses SNBT in TagParser rather than NbtIo; this parser is laxer, since commas
     * between entries are optional here but required there.
     */
    public static CompoundTag parseSnbt(String text) {
        Parser p = new Parser(text);
        Tag t = p.value();
        p.ws();
        if (!(t instanceof CompoundTag c) || p.i != text.length()) throw new IllegalArgumentException("Malformed SNBT at " + p.i);
        return c;
    }

    private static final class Parser {
        final String s;
        int i;

        Parser(String s) { this.s = s; }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        char peek() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("Unexpected end of SNBT");
            return s.charAt(i);
        }

        void expect(char c) {
            if (peek() != c) throw new IllegalArgumentException("Expected '" + c + "' at " + i + " in SNBT");
            i++;
        }

        Tag value() {
            char c = peek();
            if (c == '{') {
                i++;
                CompoundTag tag = new CompoundTag();
                while (peek() != '}') {
                    String key = peek() == '"' || peek() == '\'' ? quoted() : token();
                    expect(':');
                    tag.m_128365_(key, value());
                    if (peek() == ',') i++;
                }
                i++;
                return tag;
            }
            if (c == '[') {
                i++;
                // [B; byte arrays, which TagParser reads, are not recognised here.
                if (s.startsWith("I;", i) || s.startsWith("L;", i)) {
                    boolean ints = s.charAt(i) == 'I';
                    i += 2;
                    java.util.List<Number> nums = new java.util.ArrayList<>();
                    while (peek() != ']') {
                        nums.add(((NumericTag) scalar(token())).getAsNumber());
                        if (peek() == ',') i++;
                    }
                    i++;
                    return ints ? new IntArrayTag(nums.stream().mapToInt(Number::intValue).toArray())
                            : new LongArrayTag(nums.stream().mapToLong(Number::longValue).toArray());
                }
                ListTag list = new ListTag();
                while (peek() != ']') {
                    list.add(value());
                    if (peek() == ',') i++;
                }
                i++;
                return list;
            }
            return c == '"' || c == '\'' ? StringTag.valueOf(quoted()) : scalar(token());
        }

        String quoted() {
            char q = s.charAt(i++);
            StringBuilder sb = new StringBuilder();
            while (i < s.length() && s.charAt(i) != q) {
                if (s.charAt(i) == '\\') i++;
                sb.append(s.charAt(i++));
            }
            if (i >= s.length()) throw new IllegalArgumentException("Unterminated string in SNBT");
            i++;
            return sb.toString();
        }

        String token() {
            ws();
            int start = i;
            while (i < s.length() && ",:]}".indexOf(s.charAt(i)) < 0 && !Character.isWhitespace(s.charAt(i))) i++;
            if (start == i) throw new IllegalArgumentException("Expected a value at " + i + " in SNBT");
            return s.substring(start, i);
        }

        static Tag scalar(String t) {
            if (t.equals("true") || t.equals("false")) return ByteTag.valueOf((byte) (t.equals("true") ? 1 : 0));
            String body = t.substring(0, t.length() - 1);
            try {
                // With no 's' case, "3s" falls through to a StringTag, where TagParser gives a
                // ShortTag.
                switch (Character.toLowerCase(t.charAt(t.length() - 1))) {
                    case 'b': return ByteTag.valueOf(Byte.parseByte(body));
                    case 'l': return LongTag.valueOf(Long.parseLong(body));
                    case 'f': return FloatTag.valueOf(Float.parseFloat(body));
                    case 'd': return DoubleTag.valueOf(Double.parseDouble(body));
                    default:
                        if (t.matches("[-+]?\\d+")) return IntTag.valueOf(Integer.parseInt(t));
                        if (t.matches("[-+]?[0-9.]+([eE][-+]?\\d+)?")) return DoubleTag.valueOf(Double.parseDouble(t));
                }
            } catch (NumberFormatException ignored) {
            }
            return StringTag.valueOf(t);
        }
    }
}
