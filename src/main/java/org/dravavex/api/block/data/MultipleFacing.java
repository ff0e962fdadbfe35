/*
 * Tracks several faces at once: test one face, list the faces that are set or allowed, and switch
 * one face on or off.
 */
package org.dravavex.api.block.data;

import java.util.Set;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.Direction;

public interface MultipleFacing extends BlockData {

    boolean hasFace(Direction face);

    Set<Direction> getFaces();

    Set<Direction> getAllowedFaces();

    BlockState withFace(Direction face, boolean enabled);
}
