package org.dravavex.api.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

@FunctionalInterface
public interface PlaceBlockHandler {

    /**
     * Places the state at the position, clicked on the face at the point; true when it was placed.
     */
    boolean execute(BlockState state, @Nullable Player player, Vector3i position, Direction face, Vector3f clickPosition);
}
