package org.dravavex.api.event.player;

/**
 * What a player does to the item in an item frame.
 */
public enum ItemFrameChangeAction {
    PLACE,
    ROTATE,
    REMOVE
}
