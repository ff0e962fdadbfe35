package org.dravavex.server.level.provider.migration;

/**
 * The layout of a LevelDB world that a level is imported from.
 */
public enum LevelDBImportProfile {
    BEDROCK
}
