/*
 * Both no-argument state getters call getState(BlockLayer) with PRIMARY or SECONDARY, so an
 * implementation supplies only that layered lookup.
 */
package org.dravavex.api.block;

import java.util.Optional;

import org.dravavex.api.block.data.BlockData;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.data.BlockMirror;
import org.dravavex.api.util.data.BlockRotation;
import org.dravavex.math.vector.Vector3i;

/**
 * The states of both layers of a position at one moment.
 */
public interface BlockSnapshot {

    BlockState getState(BlockLayer layer);

    default BlockState getState() {
        return getState(BlockLayer.PRIMARY);
    }

    default BlockState getSecondaryState() {
        return getState(BlockLayer.SECONDARY);
    }

    <D extends BlockData> Optional<D> getData(Class<D> dataType);

    /**
     * Takes the level and position as arguments, so one snapshot can be checked against any place.
     */
    boolean isSupported(Level level, Vector3i position);

    BlockSnapshot rotate(BlockRotation rotation);

    BlockSnapshot mirror(BlockMirror mirror);
}
