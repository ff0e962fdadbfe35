/*
 * Adds a candle count with its minimum and maximum to the lit view.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Candle extends Lightable {

    int getCandles();

    int getMinimumCandles();

    int getMaximumCandles();

    BlockState withCandles(int candles);
}
