package org.dravavex.server.level;

/**
 * The stages of respawning the dragon on the End island.
 */
public enum EndDragonRespawnStage {

    START,
    PREPARING_TO_SUMMON_PILLARS,
    SUMMONING_PILLARS,
    SUMMONING_DRAGON,
    END

}
