// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.itemstack.response;

/**
 * Whether an item stack request was carried out.
 */
public enum ItemStackResponseStatus {
    OK,
    ERROR
}
