// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.command;

/**
 * Native parameter types of an advertised command.
 */
public enum CommandParam {
    INT,
    FLOAT,
    STRING,
    TARGET,
    POSITION,
    BLOCK_POSITION,
    MESSAGE,
    JSON
}
