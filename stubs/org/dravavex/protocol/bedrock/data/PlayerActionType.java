// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data;

/**
 * Actions a player reports, such as breaking a block.
 */
public enum PlayerActionType {
    START_BREAK,
    ABORT_BREAK,
    STOP_BREAK,
    CONTINUE_BREAK,
    BLOCK_PREDICT_DESTROY,
    START_SPRINT,
    STOP_SPRINT,
    START_SNEAK,
    STOP_SNEAK,
    JUMP,
    RESPAWN
}
