package org.dravavex.api;

import java.net.InetAddress;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.ban.BanList;
import org.dravavex.api.event.EventManager;
import org.dravavex.api.level.Level;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.api.player.Player;
import org.dravavex.api.registry.BlockRegistry;

/**
 * The running server as plugins and commands see it.
 */
public interface Server {

    /**
     * A player known by name; its unique id is null when no player of that name is known.
     */
    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID uniqueId);

    Map<UUID, ? extends Player> getOnlinePlayers();

    /**
     * The online player of the unique id, if any.
     */
    default Optional<Player> getPlayer(UUID uniqueId) {
        return Optional.ofNullable(getOnlinePlayers().get(uniqueId));
    }

    BanList<UUID> getPlayerBanList();

    BanList<InetAddress> getIpBanList();

    EventManager getEventManager();

    /**
     * The level of the id, or null.
     */
    @Nullable Level getLevel(String id);

    BlockRegistry getBlockRegistry();
}
