package org.dravavex.api.event.player;

/**
 * Why a player is disconnected by the server.
 */
public enum KickCause {
    BANNED,
    IP_BANNED
}
