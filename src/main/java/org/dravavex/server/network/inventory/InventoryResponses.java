/*
 * Builds item stack responses that report the current contents of slots back to the client. The
 * two acknowledge methods collect slot numbers grouped by container slot type. The legacy one maps
 * legacy slot data by window id, and the other takes the slots named by a request's actions. Both
 * pass that map to respond, which looks up each slot's item through a screen and reports its
 * count, net id and custom name. Every response carries OK status, so the client takes the
 * reported contents as confirmed.
 */
package org.dravavex.server.network.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.data.inventory.FullContainerName;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.ItemStackRequest;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.ItemStackRequestSlotData;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.ConsumeAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.DestroyAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.DropAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.ItemStackRequestAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.SwapAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.TransferItemStackRequestAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.response.ItemStackResponse;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.response.ItemStackResponseContainer;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.response.ItemStackResponseSlot;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.response.ItemStackResponseStatus;
import org.dravavex.protocol.bedrock.data.inventory.transaction.LegacySetItemSlotData;
import org.dravavex.server.container.screen.CloudInventoryScreen;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.player.PlayerInventoryManager;

/**
 * Answers requests with the slots the client is to show, as the player's screen now has them.
 */
public class InventoryResponses {

    /**
     * The player whose inventory manager supplies the open screen for legacy replies and the net
     * id of each reported item.
     */
    private final CloudPlayer player;

    public InventoryResponses(CloudPlayer player) {
        this.player = player;
    }

    /**
     * The slots a legacy transaction changed, each container named by its window: the inventory,
     * the off hand, the armor, the UI container (its cursor) or the open window.
     */
    public ItemStackResponse acknowledgeLegacyCurrentState(int requestId, List<LegacySetItemSlotData> legacySlots) {
        // A LinkedHashMap keeps container types in the order first met, and each LinkedHashSet
        // drops repeats, so a slot named twice is reported once.
        Map<ContainerSlotType, Set<Integer>> slots = new LinkedHashMap<>();
        for (LegacySetItemSlotData data : legacySlots) {
            // Any window id other than the four player windows is taken to be the open window and
            // reported under LEVEL_ENTITY.
            ContainerSlotType slotType = switch (data.getContainerId()) {
                case PlayerInventoryManager.INVENTORY_WINDOW -> ContainerSlotType.HOTBAR_AND_INVENTORY;
                case PlayerInventoryManager.OFFHAND_WINDOW -> ContainerSlotType.OFFHAND;
                case PlayerInventoryManager.ARMOR_WINDOW -> ContainerSlotType.ARMOR;
                case PlayerInventoryManager.UI_WINDOW -> ContainerSlotType.CURSOR;
                default -> ContainerSlotType.LEVEL_ENTITY;
            };
            for (byte slot : data.getSlots()) {
                // A type's set is made only when it gets its first slot, so an empty legacy list
                // gives an empty map and a response with no containers.
                slots.computeIfAbsent(slotType, type -> new LinkedHashSet<>()).add((int) slot);
            }
        }
        // Legacy replies always read the player's current screen, since no screen comes with the
        // legacy data.
        return this.respond(requestId, this.player.getInventoryManager().getScreen(), slots);
    }

    /**
     * The slots the request names, left as they are.
     */
    public ItemStackResponse acknowledgeCurrentState(ItemStackRequest request, CloudInventoryScreen screen) {
        Map<ContainerSlotType, Set<Integer>> slots = new LinkedHashMap<>();
        for (ItemStackRequestAction action : request.getActions()) {
            // Only these five action types name slots; any other action adds nothing. For example,
            // a swap between hotbar slot 0 and chest slot 5 adds 0 under the hotbar type and 5
            // under the chest type.
            List<ItemStackRequestSlotData> named = switch (action) {
                case TransferItemStackRequestAction transfer -> List.of(transfer.getSource(), transfer.getDestination());
                case SwapAction swap -> List.of(swap.getSource(), swap.getDestination());
                case DropAction drop -> List.of(drop.getSource());
                case DestroyAction destroy -> List.of(destroy.getSource());
                case ConsumeAction consume -> List.of(consume.getSource());
                default -> List.of();
            };
            for (ItemStackRequestSlotData slot : named) {
                // A slot without a container name has no type to group it under, so it is left out
                // of the response.
                if (slot.getContainerName() == null) {
                    continue;
                }
                slots.computeIfAbsent(slot.getContainerName().getContainer(), type -> new LinkedHashSet<>()).add(slot.getSlot());
            }
        }
        return this.respond(request.getRequestId(), screen, slots);
    }

    /**
     * A response that the request was carried out, with the items of the UI slots of each type.
     */
    public ItemStackResponse respond(int requestId, CloudInventoryScreen screen, Map<ContainerSlotType, Set<Integer>> slots) {
        List<ItemStackResponseContainer> containers = new ArrayList<>();
        // Each map entry becomes one response container, in the map's iteration order.
        slots.forEach((slotType, uiSlots) -> {
            List<ItemStackResponseSlot> items = new ArrayList<>();
            for (int slot : uiSlots) {
                // The UI slot number is resolved through the screen to the backing slot group and
                // its own index, but the UI number is what gets reported.
                ItemStack item = screen.resolveSlotGroup(slotType).getItem(screen.resolveInventorySlot(slotType, slot));
                // The UI slot number fills both of the first two fields, and an item without a
                // custom name sends an empty string.
                items.add(new ItemStackResponseSlot(slot, slot, item.getCount(),
                        this.player.getInventoryManager().getNetIds().get(item), item.getOrDefault(ItemDataComponents.CUSTOM_NAME, "")));
            }
            // The container is named by its type alone, with no dynamic id.
            containers.add(new ItemStackResponseContainer(new FullContainerName(slotType, null), items));
        });
        // The status is OK whatever the slots hold; this method never reports a failure.
        return new ItemStackResponse(ItemStackResponseStatus.OK, requestId, containers);
    }
}
