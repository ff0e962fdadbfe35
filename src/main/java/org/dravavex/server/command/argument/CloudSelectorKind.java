package org.dravavex.server.command.argument;

/**
 * The supported command selector kinds.
 */
public enum CloudSelectorKind {
    /**
     * A non-selector player name.
     */
    NAME,
    /**
     * The nearest player selector.
     */
    NEAREST_PLAYER,
    /**
     * The all players selector.
     */
    ALL_PLAYERS,
    /**
     * The random player selector.
     */
    RANDOM_PLAYER,
    /**
     * The command source as a selector.
     */
    SELF,
    /**
     * The all entities selector.
     */
    ALL_ENTITIES,
    /**
     * The nearest entity selector.
     */
    NEAREST_ENTITY
}
