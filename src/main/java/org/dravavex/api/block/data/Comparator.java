/*
 * Joins the facing and powered views and adds a comparator mode read from the state.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.data.ComparatorMode;

public interface Comparator extends Directional, Powerable {

    ComparatorMode getMode();

    BlockState withMode(ComparatorMode mode);
}
