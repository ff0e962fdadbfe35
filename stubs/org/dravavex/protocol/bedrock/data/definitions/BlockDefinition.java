// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.definitions;

/**
 * A block state as the network knows it: by its runtime id.
 */
public interface BlockDefinition {

    int getRuntimeId();
}
