/*
 * A record of a player's unique id and name that answers OfflinePlayer queries from its
 * components. getPlayer looks the unique id up in the server's online players. A record without an
 * id, as for an unknown name, always gives an empty result.
 */
package org.dravavex.server.player;

import java.util.Optional;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.api.player.Player;
import org.dravavex.server.CloudServer;

/**
 * A player known from the profile cache, or an unknown name (with no unique id).
 */
public record CloudOfflinePlayer(CloudServer server, @Nullable UUID uniqueId, @Nullable String name)
        implements OfflinePlayer {

    @Override
    public @Nullable UUID getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public @Nullable String getName() {
        return this.name;
    }

    @Override
    public Optional<? extends Player> getPlayer() {
        return this.uniqueId == null ? Optional.empty() : Optional.ofNullable(this.server.getOnlinePlayers().get(this.uniqueId));
    }
}
