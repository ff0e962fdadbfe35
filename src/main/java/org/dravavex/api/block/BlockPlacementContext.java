package org.dravavex.api.block;

/**
 * Where and how a player places a block.
 */
public interface BlockPlacementContext {
}
