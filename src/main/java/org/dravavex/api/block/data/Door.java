/*
 * Joins the facing, half and open views and adds a hinge side.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.data.DoorHinge;

public interface Door extends Directional, Bisected, Openable {

    DoorHinge getHinge();

    BlockState withHinge(DoorHinge hinge);
}
