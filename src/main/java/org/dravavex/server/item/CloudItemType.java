package org.dravavex.server.item;

import org.dravavex.api.item.ItemType;
import org.dravavex.api.util.Identifier;

/**
 * An item type of the registry, made from its palette definition.
 */
public record CloudItemType(CloudItemDefinition definition) implements ItemType {

    @Override
    public Identifier getId() {
        return this.definition.getCloudIdentifier();
    }

    @Override
    public String toString() {
        return getId().toString();
    }
}
