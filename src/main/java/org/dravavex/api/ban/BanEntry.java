package org.dravavex.api.ban;

import java.time.Instant;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * One ban: what is banned, when, by whom, until when (null for ever) and why.
 */
public record BanEntry<T>(T target, Instant created, String source, @Nullable Instant expiration, String reason) {

    public boolean isExpired() {
        return this.expiration != null && !Instant.now().isBefore(this.expiration);
    }
}
