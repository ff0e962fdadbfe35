/*
 * Adds to the analogue power view a connection kind for each face, read and set one face at a
 * time.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.RedstoneSide;

public interface RedstoneWire extends AnaloguePowerable {

    RedstoneSide getFace(Direction face);

    BlockState withFace(Direction face, RedstoneSide connection);
}
