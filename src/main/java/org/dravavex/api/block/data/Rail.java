/*
 * Reads a rail's shape as a rail direction and a set of shapes, and derives a state with another
 * shape.
 */
package org.dravavex.api.block.data;

import java.util.Set;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.data.RailDirection;

public interface Rail extends BlockData {

    RailDirection getShape();

    Set<RailDirection> getShapes();

    BlockState withShape(RailDirection shape);
}
