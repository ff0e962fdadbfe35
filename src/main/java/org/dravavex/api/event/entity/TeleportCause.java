package org.dravavex.api.event.entity;

/**
 * Why an entity is moved to another place at once.
 */
public enum TeleportCause {
    COMMAND,
    PLUGIN,
    UNKNOWN
}
