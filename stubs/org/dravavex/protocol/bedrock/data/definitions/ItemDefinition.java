// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.definitions;

/**
 * An item as the network knows it: by its identifier and runtime id.
 */
public interface ItemDefinition {

    String getIdentifier();

    int getRuntimeId();
}
