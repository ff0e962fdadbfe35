package org.dravavex.server.configuration.type;

/**
 * The dimension a configured level is made as.
 */
public enum LevelDimension {
    OVERWORLD,
    NETHER,
    THE_END
}
