// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory;

/**
 * How an item is defined, by its index in the item palette data.
 */
public enum ItemVersion {
    LEGACY,
    DATA_DRIVEN,
    NONE;

    private static final ItemVersion[] VALUES = values();

    public static ItemVersion from(int id) {
        return VALUES[id];
    }
}
