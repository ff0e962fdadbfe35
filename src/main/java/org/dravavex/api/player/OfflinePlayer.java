package org.dravavex.api.player;

import java.util.Optional;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A player who may or may not be online.
 */
public interface OfflinePlayer {

    /**
     * Null when no player of the name asked for is known.
     */
    @Nullable UUID getUniqueId();

    @Nullable String getName();

    Optional<? extends Player> getPlayer();
}
