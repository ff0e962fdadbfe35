/*
 * Adds a honey level and its maximum to the facing view.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Beehive extends Directional {

    int getHoneyLevel();

    int getMaximumHoneyLevel();

    BlockState withHoneyLevel(int honeyLevel);
}
