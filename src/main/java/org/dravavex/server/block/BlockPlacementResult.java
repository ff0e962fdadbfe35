package org.dravavex.server.block;

import org.dravavex.api.item.ItemStack;
import org.dravavex.math.vector.Vector3i;

/**
 * Final block coordinates and residual item returned by one complete placement operation.
 */
public record BlockPlacementResult(Vector3i position, ItemStack remainingItem) {
}
