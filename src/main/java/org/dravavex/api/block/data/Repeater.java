/*
 * Joins the facing and powered views and adds a delay with a minimum and a maximum.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Repeater extends Directional, Powerable {

    int getDelay();

    int getMinimumDelay();

    int getMaximumDelay();

    BlockState withDelay(int delay);
}
