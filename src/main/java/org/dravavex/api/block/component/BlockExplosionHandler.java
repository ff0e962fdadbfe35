package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.level.ExplosionSettings;
import org.dravavex.math.vector.Vector3f;

@FunctionalInterface
public interface BlockExplosionHandler {
    /**
     * An explosion from {@code origin} reaches the block; false spares it.
     */
    boolean execute(Block block, ExplosionSettings explosion, Vector3f origin);
}
