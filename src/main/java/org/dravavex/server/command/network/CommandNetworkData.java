package org.dravavex.server.command.network;

/**
 * Flags sent to clients with an advertised command.
 */
public enum CommandNetworkData {
    NOT_CHEAT
}
