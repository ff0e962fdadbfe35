// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data;

/**
 * Why a client was disconnected.
 */
public enum DisconnectFailReason {
    UNKNOWN,
    KICKED,
    NOT_ALLOWED,
    SERVER_FULL,
    RESOURCE_PACK_PROBLEM
}
