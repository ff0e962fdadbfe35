package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;

/**
 * Reacts to an entity acting on the block.
 */
@FunctionalInterface
public interface EntityBlockHandler {

    void execute(Block block, Entity entity);
}
