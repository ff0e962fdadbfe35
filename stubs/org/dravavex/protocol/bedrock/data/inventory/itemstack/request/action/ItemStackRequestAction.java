// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * One action of an item stack request; on the wire an object naming its class in "type".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.SIMPLE_NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(TransferItemStackRequestAction.class),
        @JsonSubTypes.Type(SwapAction.class),
        @JsonSubTypes.Type(DropAction.class),
        @JsonSubTypes.Type(DestroyAction.class),
        @JsonSubTypes.Type(ConsumeAction.class),
        @JsonSubTypes.Type(CraftRecipeAction.class),
        @JsonSubTypes.Type(CraftLoomAction.class),
        @JsonSubTypes.Type(CraftRecipeOptionalAction.class)
})
public interface ItemStackRequestAction {
}
