/*
 * Keeps UUID bans in a JSON file, each stored under the UUID's string form, with the player's name
 * saved beside it so bans can be looked up by name. The name comes from the names function when a
 * ban is encoded, or else from a ban already stored for that UUID. Decoding drops the name, so a
 * BanEntry carries only the UUID.
 */
package org.dravavex.server.player;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.ban.BanEntry;

/** Durable UUID-keyed user ban list. */
public class UserBanList extends CloudBanList<UUID, UserBanList.SavedBan> {
    private final Function<UUID, String> names;

    public UserBanList(Path path, Function<UUID, String> names) {
        super(path, SavedBan[].class, entry -> entry.uuid().toString());
        this.names = Objects.requireNonNull(names, "names");
    }

    /**
     * Returns the first non-null name among stored bans for this UUID, or empty.
     */
    public Optional<String> findName(UUID uuid) {
        return storedEntries().stream()
                .filter(entry -> entry.uuid().equals(uuid))
                .map(SavedBan::name)
                .filter(Objects::nonNull)
                .findFirst();
    }

    /**
     * Matches names case-insensitively and may return several UUIDs, since more than one stored
     * ban can carry the same name; no match gives an empty set.
     */
    public Set<UUID> findIdentities(String name) {
        return storedEntries().stream()
                .filter(entry -> entry.name() != null && entry.name().equalsIgnoreCase(name))
                .map(SavedBan::uuid)
                .collect(Collectors.toUnmodifiableSet());
    }

    @Override
    protected String key(UUID target) {
        return target.toString();
    }

    @Override
    protected SavedBan encode(BanEntry<UUID> entry) {
        String name = names.apply(entry.target());
        // A null from names falls back to the stored name, so re-encoding a ban does not erase a
        // known name.
        if (name == null) name = findName(entry.target()).orElse(null);
        return new SavedBan(entry.target(), name, entry.created(), entry.source(), entry.expiration(), entry.reason());
    }

    @Override
    protected BanEntry<UUID> decode(SavedBan entry) {
        return new BanEntry<>(entry.uuid(), entry.created(), entry.source(), entry.expires(), entry.reason());
    }

    public record SavedBan(
            UUID uuid,
            @Nullable String name,
            @JsonFormat(shape = JsonFormat.Shape.STRING) Instant created,
            String source,
            @JsonFormat(shape = JsonFormat.Shape.STRING) @Nullable Instant expires,
            String reason) {

        public SavedBan {
            Objects.requireNonNull(uuid, "uuid");
            Objects.requireNonNull(created, "created");
            Objects.requireNonNull(source, "source");
            Objects.requireNonNull(reason, "reason");
        }

        @Override
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        public Instant created() {
            return created;
        }

        @Override
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        public @Nullable Instant expires() {
            return expires;
        }
    }
}
