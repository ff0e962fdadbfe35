/*
 * Holds one whitelist entry identified by a UUID, a player name or both, and Jackson leaves out
 * whichever field is null when serializing it.
 */
package org.dravavex.server.player;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public record UserWhitelistEntry(@Nullable UUID uuid, @Nullable String name) implements StoredUserEntry {
    /**
     * Rejects an entry that has neither identifier, and a name that is empty or only whitespace; a
     * null name is accepted as long as a UUID is present.
     */
    public UserWhitelistEntry {
        if (uuid == null && name == null) {
            throw new IllegalArgumentException("Entry needs a UUID or a name");
        }
        if (name != null && name.isBlank()) {
            throw new IllegalArgumentException("Player name must not be blank");
        }
    }
}
