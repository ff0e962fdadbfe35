package org.dravavex.api.event.player;

/**
 * How a player interacts with a block: here, touching it with their body.
 */
public enum PlayerInteractAction {
    PHYSICAL
}
