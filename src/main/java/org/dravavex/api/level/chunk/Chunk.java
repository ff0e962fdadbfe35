package org.dravavex.api.level.chunk;

import org.dravavex.api.level.Level;

/**
 * A column of 16 by 16 blocks of a level.
 */
public interface Chunk {

    Level getLevel();
}
