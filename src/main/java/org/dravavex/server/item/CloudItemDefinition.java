package org.dravavex.server.item;

import lombok.Value;

import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.data.definitions.ItemDefinition;
import org.dravavex.protocol.bedrock.data.inventory.ItemVersion;

/**
 * An item of the palette: its id, the runtime id the client knows it by and its component data.
 */
@Value
public class CloudItemDefinition implements ItemDefinition {
    Identifier cloudIdentifier;
    int runtimeId;
    boolean componentBased;
    ItemVersion version;
    NbtMap componentData;

    @Override
    public String getIdentifier() {
        return this.cloudIdentifier.toString();
    }
}
