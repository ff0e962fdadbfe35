// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.common;

/**
 * What a packet handler did with a packet.
 */
public enum PacketSignal {
    HANDLED,
    UNHANDLED
}
