package org.dravavex.api.util;

import java.io.IOException;
import java.util.Optional;

import org.dravavex.nbt.NbtMap;

/**
 * Reads and writes the data a player keeps between joins.
 */
public interface PlayerDataSerializer {

    /**
     * The stored data, or empty for a player never stored.
     */
    Optional<NbtMap> read(PlayerDataKey key) throws IOException;

    void write(PlayerDataKey key, NbtMap data) throws IOException;
}
