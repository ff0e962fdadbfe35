// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data;

/**
 * Input flags of a client tick.
 */
public enum PlayerAuthInputData {
    START_FLYING,
    STOP_FLYING,
    START_SNEAKING,
    STOP_SNEAKING,
    START_SPRINTING,
    STOP_SPRINTING,
    JUMPING
}
