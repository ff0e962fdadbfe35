// Stand-in for the NBT library: only the members this server calls.
package org.dravavex.nbt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Value rules shared by maps and lists: arrays compare, hash and copy by content.
 */
final class NbtValues {

    private NbtValues() {
    }

    static boolean equal(Object a, Object b) {
        if (a instanceof byte[] x && b instanceof byte[] y) return Arrays.equals(x, y);
        if (a instanceof int[] x && b instanceof int[] y) return Arrays.equals(x, y);
        if (a instanceof long[] x && b instanceof long[] y) return Arrays.equals(x, y);
        return a == null ? b == null : a.equals(b);
    }

    static int hash(Object value) {
        if (value instanceof byte[] x) return Arrays.hashCode(x);
        if (value instanceof int[] x) return Arrays.hashCode(x);
        if (value instanceof long[] x) return Arrays.hashCode(x);
        return value == null ? 0 : value.hashCode();
    }

    /** Checks that a value can be stored as NBT and returns it. */
    static Object check(Object value) {
        if (value == null) {
            throw new NullPointerException("NBT values cannot be null");
        }
        NbtType.byClass(value.getClass());
        return value;
    }

    /** Deep copy: arrays are cloned, maps and lists are rebuilt from copied values. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object copy(Object value) {
        return switch (value) {
            case byte[] x -> x.clone();
            case int[] x -> x.clone();
            case long[] x -> x.clone();
            case NbtMap map -> {
                NbtMapBuilder builder = NbtMap.builder();
                map.forEach((key, item) -> builder.put(key, copy(item)));
                yield builder.build();
            }
            case NbtList<?> list -> {
                List<Object> items = new ArrayList<>(list.size());
                list.forEach(item -> items.add(copy(item)));
                yield new NbtList(list.getType(), items);
            }
            default -> value;
        };
    }

    /** Text in the usual stringified-NBT style, e.g. {@code {name: "stone", count: 3b}}. */
    static String format(Object value) {
        StringBuilder out = new StringBuilder();
        format(value, out);
        return out.toString();
    }

    private static void format(Object value, StringBuilder out) {
        switch (value) {
            case Byte b -> out.append(b).append('b');
            case Short s -> out.append(s).append('s');
            case Integer i -> out.append(i);
            case Long l -> out.append(l).append('L');
            case Float f -> out.append(f).append('f');
            case Double d -> out.append(d).append('d');
            case String s -> quote(s, out);
            case byte[] array -> {
                out.append("[B;");
                for (int i = 0; i < array.length; i++) out.append(i == 0 ? " " : ", ").append(array[i]).append('b');
                out.append(']');
            }
            case int[] array -> {
                out.append("[I;");
                for (int i = 0; i < array.length; i++) out.append(i == 0 ? " " : ", ").append(array[i]);
                out.append(']');
            }
            case long[] array -> {
                out.append("[L;");
                for (int i = 0; i < array.length; i++) out.append(i == 0 ? " " : ", ").append(array[i]).append('L');
                out.append(']');
            }
            case NbtMap map -> {
                out.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (!first) out.append(", ");
                    first = false;
                    String key = entry.getKey();
                    if (!key.isEmpty() && key.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-' || c == '+')) {
                        out.append(key);
                    } else {
                        quote(key, out);
                    }
                    out.append(": ");
                    format(entry.getValue(), out);
                }
                out.append('}');
            }
            case List<?> list -> {
                out.append('[');
                for (int i = 0; i < list.size(); i++) {
                    if (i > 0) out.append(", ");
                    format(list.get(i), out);
                }
                out.append(']');
            }
            default -> out.append(value);
        }
    }

    private static void quote(String text, StringBuilder out) {
        out.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') out.append('\\');
            out.append(c);
        }
        out.append('"');
    }
}
