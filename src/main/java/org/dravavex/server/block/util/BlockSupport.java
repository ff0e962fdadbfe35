package org.dravavex.server.block.util;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.SupportType;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;

/**
 * Whether a block's face can hold another block against it.
 */
@UtilityClass
public class BlockSupport {

    /**
     * Whether the face of the block at the position, on the side given, is sturdy all over.
     */
    public static boolean isFaceSturdy(Level level, Vector3i position, Direction face) {
        return level.getBlock(position).isFaceSturdy(face, SupportType.FULL);
    }

    /**
     * Whether the face of the block at the position, on the side given, is sturdy at its centre.
     */
    public static boolean canSupportCenter(Level level, Vector3i position, Direction face) {
        return level.getBlock(position).isFaceSturdy(face, SupportType.CENTER);
    }
}
