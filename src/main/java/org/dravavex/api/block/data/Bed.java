/*
 * Adds to the facing view which bed part the state is and whether it is occupied.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.data.BedPart;

public interface Bed extends Directional {

    BedPart getPart();

    BlockState withPart(BedPart part);

    boolean isOccupied();

    BlockState withOccupied(boolean occupied);
}
