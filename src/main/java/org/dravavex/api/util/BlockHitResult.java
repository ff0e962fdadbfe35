package org.dravavex.api.util;

import org.dravavex.api.block.Block;
import org.dravavex.math.vector.Vector3f;

/**
 * Where a ray met a block: the block, the face it entered through and the point.
 */
public record BlockHitResult(Block block, Direction face, Vector3f position) {
}
