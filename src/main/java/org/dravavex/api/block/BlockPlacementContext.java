package org.dravavex.api.block;

import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;

/**
 * Where a block is placed from: the block clicked, its face and the point clicked on the face.
 */
public record BlockPlacementContext(Block clickedBlock, Direction clickedFace, Vector3f clickPosition) {
}
