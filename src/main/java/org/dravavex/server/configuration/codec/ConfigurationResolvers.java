package org.dravavex.server.configuration.codec;

import java.util.UUID;
import java.util.function.Function;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.level.Level;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.api.util.Identifier;

/**
 * The lookups configuration codecs resolve stored ids with: levels by id and blocks by type id
 * (null when unknown), players by unique id and by name.
 */
public record ConfigurationResolvers(
        Function<String, Level> levels,
        Function<Identifier, BlockState> blocks,
        Function<UUID, OfflinePlayer> playersById,
        Function<String, OfflinePlayer> playersByName) {
}
