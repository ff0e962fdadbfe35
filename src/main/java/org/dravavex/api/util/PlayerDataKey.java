package org.dravavex.api.util;

/**
 * What a player's stored data is filed under.
 */
@FunctionalInterface
public interface PlayerDataKey {

    String getStorageId();
}
