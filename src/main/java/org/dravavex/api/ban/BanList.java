package org.dravavex.api.ban;

import java.time.Instant;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Bans of players or addresses; expired entries read as not banned.
 */
public interface BanList<T> {

    @Nullable BanEntry<T> getBanEntry(T target);

    Set<BanEntry<T>> getBanEntries();

    BanEntry<T> addBan(T target, @Nullable String reason, @Nullable Instant expiration, @Nullable String source);

    void pardon(T target);

    default boolean isBanned(T target) {
        return getBanEntry(target) != null;
    }
}
