// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory;

import lombok.Value;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.data.definitions.BlockDefinition;
import org.dravavex.protocol.bedrock.data.definitions.ItemDefinition;
import org.dravavex.protocol.bedrock.data.definitions.SimpleItemDefinition;

import tools.jackson.databind.annotation.JsonDeserialize;
import tools.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * An item stack as the network sends it. Immutable; made through its builder.
 */
@Value
@lombok.Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = ItemData.Builder.class)
public class ItemData {

    public static final ItemData AIR = ItemData.builder()
            .definition(new SimpleItemDefinition("minecraft:air", 0))
            .build();

    ItemDefinition definition;
    int damage;
    int count;
    @Nullable NbtMap tag;
    @lombok.Builder.Default
    String[] canPlace = new String[0];
    @lombok.Builder.Default
    String[] canBreak = new String[0];
    @Nullable BlockDefinition blockDefinition;
    int netId;
    boolean usingNetId;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
