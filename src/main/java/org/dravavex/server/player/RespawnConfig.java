/*
 * Groups a respawn level, block position, yaw and spawn type; the SpawnType constant names are the
 * strings PlayerSaveData stores under SpawnType.
 */
package org.dravavex.server.player;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.CloudLevel;

public record RespawnConfig(@NonNull CloudLevel level, @NonNull Vector3i pos, float yaw, @NonNull SpawnType spawnType) {

    public enum SpawnType {
        BED,
        RESPAWN_ANCHOR,
        FORCED
    }
}
