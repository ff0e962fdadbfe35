/*
 * Caches UUID-to-name pairs in memory and mirrors them to a JSON file. The state is two maps in
 * Index, an access-ordered UUID map that tracks recency and a lowercased-name map pointing back to
 * UUIDs, and both change only while the monitor is held. Lookups drop expired profiles and add
 * refreshes one; either may schedule a save, which snapshots the index under the lock and hands it
 * to a single writer thread. flush and close wait for that write and rethrow a recorded failure.
 */
package org.dravavex.server.player;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dravavex.server.persistence.StoredJsonList;

/**
 * Persistent UUID/name cache.
 *
 * <p>Entries expire one calendar month after their last refresh. The JSON writer runs
 * asynchronously and coalesces repeated save requests.</p>
 */
public class UserProfileCache implements AutoCloseable {
    private static final Logger log = LogManager.getLogger(UserProfileCache.class);

    private final StoredJsonList<UUID, CachedProfile> storage;
    private final int savedProfileLimit;
    private final boolean saveOnStopOnly;
    private final Clock clock;
    private final ExecutorService writer;
    private final Index index;
    /**
     * Newest snapshot waiting for the writer; set to null once taken, and replaced rather than
     * queued when saves arrive faster than writes.
     */
    private List<CachedProfile> pendingSave;
    /**
     * Future of the writer run in progress, which keeps looping until pendingSave is empty, so it
     * also covers snapshots requested after it started.
     */
    private CompletableFuture<Void> saveCompletion = CompletableFuture.completedFuture(null);
    /**
     * Failure of the most recent write attempt; a later successful write clears it.
     */
    private RuntimeException saveFailure;
    private boolean saveScheduled;
    private boolean closed;

    public UserProfileCache(Path path, int savedProfileLimit, boolean saveOnStopOnly) {
        this(path, savedProfileLimit, saveOnStopOnly, Clock.systemDefaultZone());
    }

    UserProfileCache(Path path, int savedProfileLimit, boolean saveOnStopOnly, Clock clock) {
        if (savedProfileLimit < 0) {
            throw new IllegalArgumentException("Saved profile limit must not be negative");
        }
        this.storage = new StoredJsonList<>(path, CachedProfile[].class, CachedProfile::uuid);
        this.savedProfileLimit = savedProfileLimit;
        this.saveOnStopOnly = saveOnStopOnly;
        this.clock = Objects.requireNonNull(clock, "clock");
        // The file holds the most recent profiles first, so reversing puts them last in the
        // access-ordered map and restores the in-memory recency order.
        this.index = createIndex(storage.entries().reversed());
        this.writer = Executors.newSingleThreadExecutor(
                Thread.ofVirtual().name("Cloudburst User Cache Writer").factory());
    }

    public synchronized Optional<CachedProfile> find(UUID uuid) {
        CachedProfile profile = index.profiles().get(Objects.requireNonNull(uuid, "uuid"));
        if (profile == null) return Optional.empty();
        // A profile counts as expired from its expiresOn instant onward. No save is scheduled once
        // closed, since close shuts the writer down, or when saves wait for close.
        if (!clock.instant().isBefore(profile.expiresOn())) {
            index.profiles().remove(uuid);
            index.names().remove(profile.name().toLowerCase(Locale.ROOT));
            if (!closed && !saveOnStopOnly) requestSave();
            return Optional.empty();
        }
        return Optional.of(profile);
    }

    public synchronized Optional<UUID> find(String name) {
        UUID uuid = index.names().get(Objects.requireNonNull(name, "name").toLowerCase(Locale.ROOT));
        // Going through find(UUID) applies the same expiry check to name lookups.
        return uuid == null ? Optional.empty() : find(uuid).map(CachedProfile::uuid);
    }

    public synchronized void add(UUID uuid, String name) {
        requireOpen();
        // The profile is built before the index changes, so a null or blank name throws with the
        // index untouched. plusMonths clamps to the month's length, e.g. an add on January 31
        // expires on the last day of February.
        CachedProfile profile = new CachedProfile(
                uuid, name, ZonedDateTime.now(clock).plusMonths(1).toInstant());
        CachedProfile previous = index.profiles().remove(uuid);
        // The two-argument remove drops the old name only if it still points to this UUID.
        if (previous != null) index.names().remove(previous.name().toLowerCase(Locale.ROOT), uuid);

        UUID previousIdentity = index.names().put(name.toLowerCase(Locale.ROOT), uuid);
        // A name now taken by another UUID evicts that UUID's profile, so each name maps to a
        // single profile.
        if (previousIdentity != null && !previousIdentity.equals(uuid)) {
            index.profiles().remove(previousIdentity);
        }
        // Reinserting after the remove puts this UUID at the most-recently-used end.
        index.profiles().put(uuid, profile);

        if (!saveOnStopOnly) requestSave();
    }

    /**
     * Block until the newest cache snapshot has reached disk.
     *
     * @throws IllegalStateException if the cache is closed or the latest write failed.
     */
    public void flush() {
        CompletableFuture<Void> completion;
        // The join happens outside the lock because writePending needs the same monitor to take
        // its snapshot; joining inside would block the writer forever.
        synchronized (this) {
            requireOpen();
            requestSave();
            completion = saveCompletion;
        }
        completion.join();
        checkSaveFailure();
    }

    @Override
    public void close() {
        CompletableFuture<Void> completion;
        synchronized (this) {
            // Repeated close calls return at once; the final save runs even when saveOnStopOnly is
            // set.
            if (closed) return;
            closed = true;
            requestSave();
            completion = saveCompletion;
        }
        try {
            completion.join();
            checkSaveFailure();
        } finally {
            // The writer is shut down even when the final write failed and checkSaveFailure threw.
            writer.close();
        }
    }

    private void requireOpen() {
        if (closed) {
            throw new IllegalStateException("User profile cache is closed");
        }
    }

    private void requestSave() {
        Instant now = clock.instant();
        // Callers hold the monitor, and the values are copied so the writer never reads the live
        // maps. Reversing puts the most recent first, limit keeps the newest and expired profiles
        // are left out, e.g. a limit of 2 after using A, B, C writes [C, B].
        pendingSave = new ArrayList<>(index.profiles().values()).reversed().stream()
                .filter(entry -> now.isBefore(entry.expiresOn()))
                .limit(savedProfileLimit)
                .toList();
        // A running writer will pick up the new snapshot, so only the first request starts one.
        if (saveScheduled) return;
        saveScheduled = true;
        saveCompletion = CompletableFuture.runAsync(this::writePending, writer);
    }

    private void writePending() {
        while (true) {
            List<CachedProfile> snapshot;
            synchronized (this) {
                snapshot = pendingSave;
                pendingSave = null;
                if (snapshot == null) {
                    saveScheduled = false;
                    return;
                }
            }
            try {
                // Disk I/O runs outside the lock so lookups and adds are not blocked during the
                // write.
                storage.replace(snapshot);
                synchronized (this) {
                    saveFailure = null;
                }
            } catch (RuntimeException failure) {
                synchronized (this) {
                    saveFailure = failure;
                }
                log.error("Unable to save user profile cache", failure);
            }
        }
    }

    private synchronized void checkSaveFailure() {
        if (saveFailure != null) {
            throw new IllegalStateException("Unable to flush user profile cache", saveFailure);
        }
    }

    /**
     * Build query indexes while preserving the on-disk freshness order; lookups record access so
     * repeated identity resolutions make their profiles most-recently-used.
     */
    private static Index createIndex(List<CachedProfile> entries) {
        // The true flag makes iteration follow access order, so the map reads in find mark a
        // profile as recently used.
        Map<UUID, CachedProfile> profiles = new LinkedHashMap<>(entries.size(), 0.75f, true);
        Map<String, UUID> names = new HashMap<>();
        for (CachedProfile entry : entries) {
            String key = entry.name().toLowerCase(Locale.ROOT);
            if (names.putIfAbsent(key, entry.uuid()) != null) {
                // Duplicate names fail loading instead of silently dropping a stored profile.
                throw new IllegalArgumentException(
                        "Duplicate player name in identity cache: " + entry.name());
            }
            profiles.put(entry.uuid(), entry);
        }
        return new Index(profiles, names);
    }

    private record Index(Map<UUID, CachedProfile> profiles, Map<String, UUID> names) {
    }

    public record CachedProfile(
            UUID uuid,
            String name,
            @JsonFormat(shape = JsonFormat.Shape.STRING) Instant expiresOn) {

        public CachedProfile {
            Objects.requireNonNull(uuid, "uuid");
            Objects.requireNonNull(name, "name");
            if (name.isBlank()) {
                throw new IllegalArgumentException("Player name must not be blank");
            }
            Objects.requireNonNull(expiresOn, "expiresOn");
        }

        @Override
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        public Instant expiresOn() {
            return expiresOn;
        }
    }
}
