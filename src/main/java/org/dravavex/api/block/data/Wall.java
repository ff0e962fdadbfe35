/*
 * Reads an up flag and a connection height for each face, and derives a new state by changing one
 * of them.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.WallConnectionType;

public interface Wall extends BlockData {

    boolean isUp();

    BlockState withUp(boolean up);

    WallConnectionType getHeight(Direction face);

    BlockState withHeight(Direction face, WallConnectionType height);
}
