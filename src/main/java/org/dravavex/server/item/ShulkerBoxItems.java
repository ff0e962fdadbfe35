package org.dravavex.server.item;

import java.util.Set;

import lombok.experimental.UtilityClass;

import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.util.Identifier;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * Shulker box classification and recoloring by item type. Shulker boxes are a family of items:
 * one per color plus the undyed box.
 */
@UtilityClass
public class ShulkerBoxItems {

    /**
     * Every shulker box item type: the undyed box and one per dye color.
     */
    public final Set<ItemType> TYPES = Set.of(
            ItemTypes.UNDYED_SHULKER_BOX,
            ItemTypes.WHITE_SHULKER_BOX,
            ItemTypes.ORANGE_SHULKER_BOX,
            ItemTypes.MAGENTA_SHULKER_BOX,
            ItemTypes.LIGHT_BLUE_SHULKER_BOX,
            ItemTypes.YELLOW_SHULKER_BOX,
            ItemTypes.LIME_SHULKER_BOX,
            ItemTypes.PINK_SHULKER_BOX,
            ItemTypes.GRAY_SHULKER_BOX,
            ItemTypes.LIGHT_GRAY_SHULKER_BOX,
            ItemTypes.CYAN_SHULKER_BOX,
            ItemTypes.PURPLE_SHULKER_BOX,
            ItemTypes.BLUE_SHULKER_BOX,
            ItemTypes.BROWN_SHULKER_BOX,
            ItemTypes.GREEN_SHULKER_BOX,
            ItemTypes.RED_SHULKER_BOX,
            ItemTypes.BLACK_SHULKER_BOX
    );

    /**
     * Returns whether the given identifier names a shulker box item type.
     */
    public boolean isBox(Identifier id) {
        // A linear scan comparing identifiers across all 17 box types.
        return TYPES.stream().anyMatch(type -> type.getId().equals(id));
    }

    /**
     * Returns whether the stack is empty or not a shulker box, so boxes never nest.
     */
    public boolean accepts(ItemStack item) {
        return item.isEmpty() || !TYPES.contains(item.getType());
    }

    /**
     * Recolors a box to another shulker box item type. The stack becomes a single item of the
     * new type, takes the block state that the target type's GET_BLOCK handler yields, and
     * loses its COLOR component; all other data carries over.
     *
     * @param box     any shulker box stack
     * @param recolor another shulker box item type
     * @return the recolored box
     */
    public ItemStack recolor(ItemStack box, ItemType recolor) {
        // The state comes from a fresh one-item stack of the target type, so the box's own data
        // never affects it. orElseThrow fails if GET_BLOCK yields no state.
        var probe = CloudItemRegistry.get().requireComponent(recolor, ItemBehaviors.GET_BLOCK);
        var state = probe.execute(ItemStack.from(recolor)).orElseThrow();
        // The count is forced to 1 whatever the input amount. Only BLOCK_STATE and COLOR change
        // among the data components.
        return box.toBuilder()
                .itemType(recolor)
                .amount(1)
                .setData(ItemDataComponents.BLOCK_STATE, state)
                .removeData(ItemDataComponents.COLOR)
                .build();
    }
}
