/*
 * Adds player lookups to a stored JSON list whose entries are keyed by UUID when they have one and
 * otherwise by lowercased name. The UUID methods address the first kind and the Reserved methods
 * the second. claim turns a name reservation into a UUID entry through the subclass's Identifier.
 */
package org.dravavex.server.player;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.server.persistence.StoredJsonList;

/** Shared lookup, reservation, and claim behavior for UUID/name keyed JSON lists. */
public abstract class StoredUserList<E extends StoredUserEntry> extends StoredJsonList<StoredUserList.Key, E> {
    private final Identifier<E> identifier;

    protected StoredUserList(Path path, Class<E[]> entryType, Identifier<E> identifier) {
        // An entry with both a UUID and a name is keyed by UUID only, so getReserved cannot find
        // it.
        super(path, entryType, StoredUserList::key);
        this.identifier = Objects.requireNonNull(identifier, "identifier");
    }

    public boolean contains(UUID uuid) {
        return contains(Key.of(uuid));
    }

    public Optional<E> get(UUID uuid) {
        return get(Key.of(uuid));
    }

    public void remove(UUID uuid) {
        remove(Key.of(uuid));
    }

    public Optional<E> getReserved(String name) {
        return get(Key.of(name));
    }

    public void removeReserved(String name) {
        remove(Key.of(name));
    }

    /**
     * If the UUID already has an entry, putIfAbsent keeps it and only the reservation is dropped,
     * yet claim still returns true; without a reservation nothing changes and it returns false.
     */
    public synchronized boolean claim(UUID uuid, String name) {
        Key reservedKey = Key.of(name);
        Optional<E> reserved = get(reservedKey);
        if (reserved.isEmpty()) return false;
        E claimed = identifier.identify(reserved.get(), uuid, name);
        update(entries -> {
            entries.remove(reservedKey);
            entries.putIfAbsent(Key.of(uuid), claimed);
        });
        return true;
    }

    private static Key key(StoredUserEntry entry) {
        if (entry.uuid() != null) return Key.of(entry.uuid());
        return Key.of(Objects.requireNonNull(entry.name(), "Entry needs a UUID or a name"));
    }

    public record Key(@Nullable UUID uuid, @Nullable String name) {
        static Key of(UUID uuid) {
            return new Key(Objects.requireNonNull(uuid, "uuid"), null);
        }

        /**
         * Lowercasing with Locale.ROOT makes "Alex" and "ALEX" the same key whatever the default
         * locale. A UUID key has a null name, so it never equals a name key.
         */
        static Key of(String name) {
            return new Key(null, Objects.requireNonNull(name, "name").toLowerCase(Locale.ROOT));
        }
    }

    @FunctionalInterface
    protected interface Identifier<E> {
        E identify(E reserved, UUID uuid, String name);
    }
}
