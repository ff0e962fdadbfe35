/*
 * Adds an egg count with its minimum and maximum to the hatch view.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface TurtleEgg extends Hatchable {

    int getEggs();

    int getMinimumEggs();

    int getMaximumEggs();

    BlockState withEggs(int eggs);
}
