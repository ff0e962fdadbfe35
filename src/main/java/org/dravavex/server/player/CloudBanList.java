/*
 * Implements a ban list over a JSON-backed store keyed by strings. Subclasses supply three
 * conversions: target to key, entry to stored record, and stored record back to entry. Lookups
 * decode stored records and hide expired ones without removing them from storage. Adding encodes a
 * fresh entry, pardoning removes by key, and reload re-reads the store.
 */
package org.dravavex.server.player;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.ban.BanEntry;
import org.dravavex.api.ban.BanList;
import org.dravavex.server.persistence.StoredJsonList;

/**
 * A {@code BanList} backed by a {@code StoredJsonList}. Expired entries are filtered out on read.
 */
public abstract class CloudBanList<T, E> implements BanList<T> {
    private final StoredJsonList<String, E> storage;

    /**
     * The keys function extracts the key from a stored record. It must yield the same string that
     * key(T) gives for that record's target, or lookups and pardons would not find it.
     */
    protected CloudBanList(Path path, Class<E[]> type, Function<E, String> keys) {
        this.storage = new StoredJsonList<>(path, type, keys);
    }

    protected abstract String key(T target);

    protected abstract E encode(BanEntry<T> entry);

    protected abstract BanEntry<T> decode(E saved);

    @Override
    public @Nullable BanEntry<T> getBanEntry(T target) {
        // An expired entry is reported as absent but stays stored; only pardon removes it.
        return this.storage.get(key(target))
                .map(this::decode)
                .filter(entry -> !entry.isExpired())
                .orElse(null);
    }

    @Override
    public Set<BanEntry<T>> getBanEntries() {
        // LinkedHashSet keeps entries in the order the store returns them.
        Set<BanEntry<T>> result = new LinkedHashSet<>();
        for (E saved : this.storage.entries()) {
            BanEntry<T> entry = decode(saved);
            if (!entry.isExpired()) {
                result.add(entry);
            }
        }
        return Collections.unmodifiableSet(result);
    }

    @Override
    public BanEntry<T> addBan(T target, @Nullable String reason, @Nullable Instant expiration, @Nullable String source) {
        // The creation time is the moment of the call. A null source becomes "(Unknown)" and a
        // null reason becomes a fixed operator message.
        BanEntry<T> entry = new BanEntry<>(target, Instant.now(), source == null ? "(Unknown)" : source, expiration, reason == null ? "Banned by an operator." : reason);
        this.storage.add(encode(entry));
        return entry;
    }

    @Override
    public void pardon(T target) {
        this.storage.remove(key(target));
    }

    /**
     * Re-reads the stored entries.
     */
    public void reload() {
        this.storage.reload();
    }

    /**
     * Every stored entry, without the expiry filter.
     */
    protected List<E> storedEntries() {
        return this.storage.entries();
    }
}
