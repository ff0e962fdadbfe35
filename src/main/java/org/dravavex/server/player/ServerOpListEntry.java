/*
 * Operator record validated on construction: it needs a UUID or a name, a non-blank name when one
 * is given, and a level from 0 to 4, e.g. level 5 throws. NON_NULL inclusion leaves a null UUID or
 * name out of the JSON, so a name-only reservation is written without a uuid field.
 */
package org.dravavex.server.player;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public record ServerOpListEntry(@Nullable UUID uuid, @Nullable String name, int level,
                                boolean bypassesPlayerLimit) implements StoredUserEntry {

    public ServerOpListEntry(@Nullable UUID uuid, @Nullable String name, int level, boolean bypassesPlayerLimit) {
        if (uuid == null && name == null) {
            throw new IllegalArgumentException("Entry needs a UUID or a name");
        }
        if (name != null && name.isBlank()) {
            throw new IllegalArgumentException("Player name must not be blank");
        }
        if (level < 0 || level > 4) {
            throw new IllegalArgumentException("Operator level must be between 0 and 4");
        }
        this.uuid = uuid;
        this.name = name;
        this.level = level;
        this.bypassesPlayerLimit = bypassesPlayerLimit;
    }
}
