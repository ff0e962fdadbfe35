package org.dravavex.server.item;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.data.definitions.BlockDefinition;
import org.dravavex.protocol.bedrock.data.definitions.ItemDefinition;
import org.dravavex.protocol.bedrock.data.inventory.ItemData;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * Converts {@link ItemStack}s to and from the Bedrock wire format: the palette definition, the
 * damage metadata, the block definition and the network id, plus the can_place_on and
 * can_destroy block lists taken from the stack's item data.
 */
@UtilityClass
public class ItemStackPacketCodec {

    /**
     * A stack network id of 0 means no net id is used.
     */
    public ItemData toNetwork(ItemStack item) {
        return toNetwork(item, 0);
    }

    public ItemData toNetwork(ItemStack item, int stackNetworkId) {
        // Null and empty stacks both encode as AIR.
        if (item == null || item.isEmpty()) {
            return ItemData.AIR;
        }

        return toNetworkBuilder(item)
                .netId(stackNetworkId)
                .usingNetId(stackNetworkId != 0)
                .build();
    }

    /**
     * Encoder that lets callers supply an already-resolved palette entry and a custom damage
     * value.
     */
    public ItemData.Builder encode(ItemStack item, ItemDefinition definition, int damage,
                                   @Nullable BlockDefinition blockDefinition) {
        // Block lists go out as identifier strings. A missing component sends an empty array.
        var canPlace = item.getOrDefault(ItemDataComponents.CAN_PLACE_ON, List.<BlockType>of()).stream()
                .map(BlockType::getId)
                .map(Object::toString)
                .toArray(String[]::new);
        var canBreak = item.getOrDefault(ItemDataComponents.CAN_DESTROY, List.<BlockType>of()).stream()
                .map(BlockType::getId)
                .map(Object::toString)
                .toArray(String[]::new);

        var tag = ItemStackNbtCodec.getSerializedTag(item);

        return ItemData.builder()
                .definition(definition)
                .damage(damage)
                .count(item.getCount())
                .tag(tag.isEmpty() ? null : tag)
                .canPlace(canPlace)
                .canBreak(canBreak)
                .blockDefinition(blockDefinition);
    }

    /**
     * Rebuilds a server {@link ItemStack} from a packet's wire data. The NBT tag is parsed into
     * component storage, and the can_destroy and can_place_on block lists are resolved back onto
     * item data.
     */
    public ItemStack fromNetwork(ItemData data) {
        // A count of 0 or less yields EMPTY before the definition is read.
        if (data.getCount() <= 0) {
            return ItemStack.EMPTY;
        }

        var id = Identifier.parse(data.getDefinition().getIdentifier());
        var tag = data.getTag();
        // Damage is narrowed to short, so values outside that range wrap.
        var item = ItemStackNbtCodec.deserializeItem(id, (short) data.getDamage(), data.getCount(),
                tag == null ? NbtMap.EMPTY : tag);

        var canBreak = data.getCanBreak();
        var canPlace = data.getCanPlace();
        // The stack is returned as is when it came back empty or carries no block lists.
        if (item.isEmpty() || (canBreak.length == 0 && canPlace.length == 0)) {
            return item;
        }

        var builder = item.toBuilder();
        if (canBreak.length != 0) {
            builder.setData(ItemDataComponents.CAN_DESTROY, decodeBlockTypes(canBreak));
        }
        if (canPlace.length != 0) {
            builder.setData(ItemDataComponents.CAN_PLACE_ON, decodeBlockTypes(canPlace));
        }
        return builder.build();
    }

    private ItemData.Builder toNetworkBuilder(ItemStack item) {
        var identifier = item.getType().getId();
        // The serializer's aux value picks the palette definition and is also sent as the damage.
        int damage = CloudItemRegistry.get().getSerializer(item.getType()).getAuxValue(item);
        var definition = CloudItemRegistry.get().getDefinition(identifier, damage);

        BlockDefinition blockDefinition = null;
        var blockState = item.getBlockState().orElse(null);
        if (blockState != null) {
            try {
                blockDefinition = BlockPalette.INSTANCE.getDefinition(blockState);
            } catch (IllegalArgumentException ignored) {
                // The palette has no definition for this state; send the item without one.
            }
        }

        return encode(item, definition, damage, blockDefinition);
    }

    /**
     * Resolves block identifiers to server block types. Malformed and unknown identifiers are
     * dropped, as are duplicates.
     */
    private List<BlockType> decodeBlockTypes(String[] names) {
        // A LinkedHashSet drops duplicates and keeps first-seen order. For example, ["a","b","a"]
        // gives [a, b].
        var types = new LinkedHashSet<BlockType>();
        for (var name : names) {
            Identifier id;
            try {
                id = Identifier.parse(name);
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            ItemStackNbtCodec.findBlockType(id).ifPresent(types::add);
        }
        return new ArrayList<>(types);
    }
}
