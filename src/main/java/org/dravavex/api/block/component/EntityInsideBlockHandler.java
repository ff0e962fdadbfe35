package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;

@FunctionalInterface
public interface EntityInsideBlockHandler {
    /**
     * The entity is inside the block's inside shape; {@code precise} when that was found along the
     * path it moved, not only where it stands.
     */
    void execute(Block block, Entity entity, boolean precise);
}
