// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.adventure;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.flattener.ComponentFlattener;
import net.kyori.adventure.text.flattener.FlattenerListener;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Writes a component as legacy text: its text with section-sign codes for colours (0-f, the
 * nearest named colour) and decorations (k obfuscated, l bold, m strikethrough, n underlined,
 * o italic), and r to reset. Translatable components are written as their keys.
 */
public final class BedrockLegacyTextSerializer {

    private static final BedrockLegacyTextSerializer INSTANCE = new BedrockLegacyTextSerializer();
    private static final char SECTION = '\u00a7';
    private static final List<NamedTextColor> COLORS = List.of(
            NamedTextColor.BLACK, NamedTextColor.DARK_BLUE, NamedTextColor.DARK_GREEN, NamedTextColor.DARK_AQUA,
            NamedTextColor.DARK_RED, NamedTextColor.DARK_PURPLE, NamedTextColor.GOLD, NamedTextColor.GRAY,
            NamedTextColor.DARK_GRAY, NamedTextColor.BLUE, NamedTextColor.GREEN, NamedTextColor.AQUA,
            NamedTextColor.RED, NamedTextColor.LIGHT_PURPLE, NamedTextColor.YELLOW, NamedTextColor.WHITE);
    private static final String COLOR_CODES = "0123456789abcdef";

    private BedrockLegacyTextSerializer() {
    }

    public static BedrockLegacyTextSerializer getInstance() {
        return INSTANCE;
    }

    public String serialize(Component component) {
        Writer writer = new Writer();
        ComponentFlattener.basic().flatten(component, writer);
        return writer.out.toString();
    }

    private static char decorationCode(TextDecoration decoration) {
        return switch (decoration) {
            case OBFUSCATED -> 'k';
            case BOLD -> 'l';
            case STRIKETHROUGH -> 'm';
            case UNDERLINED -> 'n';
            case ITALIC -> 'o';
        };
    }

    private record Format(@Nullable NamedTextColor color, Set<TextDecoration> decorations) {

        private static final Format PLAIN = new Format(null, EnumSet.noneOf(TextDecoration.class));

        private Format with(Style style) {
            TextColor color = style.color();
            Set<TextDecoration> decorations = EnumSet.noneOf(TextDecoration.class);
            decorations.addAll(this.decorations);
            for (TextDecoration decoration : TextDecoration.values()) {
                switch (style.decoration(decoration)) {
                    case TRUE -> decorations.add(decoration);
                    case FALSE -> decorations.remove(decoration);
                    case NOT_SET -> {
                    }
                }
            }
            return new Format(color == null ? this.color : NamedTextColor.nearestTo(color), decorations);
        }
    }

    private static final class Writer implements FlattenerListener {

        private final StringBuilder out = new StringBuilder();
        private final Deque<Format> formats = new ArrayDeque<>(List.of(Format.PLAIN));
        private Format written = Format.PLAIN;

        @Override
        public void pushStyle(Style style) {
            this.formats.push(this.formats.peek().with(style));
        }

        @Override
        public void popStyle(Style style) {
            this.formats.pop();
        }

        @Override
        public void component(String text) {
            if (text.isEmpty()) {
                return;
            }
            Format format = this.formats.peek();
            if (!format.equals(this.written)) {
                Set<TextDecoration> added = EnumSet.noneOf(TextDecoration.class);
                added.addAll(format.decorations());
                if (format.color() == this.written.color() && format.decorations().containsAll(this.written.decorations())) {
                    added.removeAll(this.written.decorations());
                } else {
                    if (!this.written.equals(Format.PLAIN)) {
                        this.out.append(SECTION).append('r');
                    }
                    if (format.color() != null) {
                        this.out.append(SECTION).append(COLOR_CODES.charAt(COLORS.indexOf(format.color())));
                    }
                }
                added.forEach(decoration -> this.out.append(SECTION).append(decorationCode(decoration)));
                this.written = format;
            }
            this.out.append(text);
        }
    }
}
