// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.definitions;

import lombok.Value;

/**
 * An item definition that holds only its identifier and runtime id, as read off the wire.
 */
@Value
public class SimpleItemDefinition implements ItemDefinition {

    String identifier;
    int runtimeId;
}
