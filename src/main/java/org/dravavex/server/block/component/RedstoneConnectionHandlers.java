package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.RedstoneConnectionHandler;

/**
 * Sides on which blocks accept redstone connections. Every handler except WIRE refuses a null
 * direction.
 */
@UtilityClass
public class RedstoneConnectionHandlers {

    /**
     * Connects on every side that is given.
     */
    public static final RedstoneConnectionHandler ALL_SIDES = (block, direction) -> direction != null;
    // A repeater connects on both sides along the axis of its cardinal direction.
    public static final RedstoneConnectionHandler REPEATER = (block, direction) -> {
        if (direction == null) return false;
        var cardinal = block.getState().ensureTrait(BlockTraits.CARDINAL_DIRECTION);
        // For example, a repeater facing north connects on its north and south sides.
        return cardinal.toDirection().getAxis() == direction.getAxis();
    };

    /**
     * An observer connects only on the side matching its facing direction.
     */
    public static final RedstoneConnectionHandler OBSERVER = (block, direction) ->
            direction != null && block.getState().ensureTrait(BlockTraits.FACING_DIRECTION) == direction;

    /**
     * Wire connects on every side, even when no direction is given.
     */
    public static final RedstoneConnectionHandler WIRE = (block, direction) -> true;
}
