/*
 * Builds the disconnect component shown to a banned player or address. It has a translatable
 * heading, a newline and the translated ban reason. Only when the entry has an expiration does it
 * add one more line, with that instant written in the JVM's default time zone. The two public
 * entry points share one private builder and differ only in the heading key.
 */
package org.dravavex.server.player;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import lombok.experimental.UtilityClass;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.dravavex.api.ban.BanEntry;

/**
 * Formats a {@code BanEntry} as a disconnect component.
 */
@UtilityClass
public final class BanMessages {

    /**
     * Pattern gives year-month-day, then hours:minutes:seconds, then the zone name, with English
     * names. withZone is required because an Instant carries no zone of its own, and this pattern
     * could not format one without it.
     */
    private static final DateTimeFormatter EXPIRATION = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH).withZone(ZoneId.systemDefault());

    public static Component player(BanEntry<?> entry) {
        return message("cloudburst.disconnect.banned", entry);
    }

    public static Component address(BanEntry<?> entry) {
        return message("cloudburst.disconnect.bannedIp", entry);
    }

    private static Component message(String key, BanEntry<?> entry) {
        TextComponent.Builder message = Component.text()
                .append(Component.translatable(key))
                .append(Component.newline())
                .append(Component.translatable("cloudburst.disconnect.banReason",
                        Component.text(entry.reason())));

        Instant expiration = entry.expiration();
        // A null expiration marks a permanent ban, so the message then ends after the reason line.
        if (expiration != null) {
            message.append(Component.newline())
                    .append(Component.translatable("cloudburst.disconnect.banExpiration",
                            Component.text(EXPIRATION.format(expiration))));
        }
        return message.build();
    }

}
