/*
 * Queues a player's item stack requests and runs them in one pass, sending every collected
 * response in a single packet and then resending the slots whose updates were held back meanwhile.
 * While processingRequests is set, slot and content updates go into a set instead of being sent. A
 * nested processQueue call returns at once, so requests offered during a pass are drained by the
 * outer loop. Server-side armor uses are remembered for two seconds, so a matching client request
 * is answered with the current state instead of being executed.
 */
package org.dravavex.server.network.inventory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.ItemStackRequest;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.ItemStackRequestSlotData;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.ConsumeAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.DestroyAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.DropAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.ItemStackRequestAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.SwapAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.TransferItemStackRequestAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.response.ItemStackResponse;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.response.ItemStackResponseStatus;
import org.dravavex.protocol.bedrock.data.inventory.transaction.LegacySetItemSlotData;
import org.dravavex.protocol.bedrock.packet.ItemStackRequestPacket;
import org.dravavex.protocol.bedrock.packet.ItemStackResponsePacket;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.screen.CloudEnchantingContainerScreen;
import org.dravavex.server.container.screen.CloudInventoryScreen;
import org.dravavex.server.container.view.CloudSlotGroupBase;
import org.dravavex.server.player.CloudPlayer;

@Log4j2
public class InventoryRequestQueue {
    private final CloudPlayer player;
    private final InventoryResponses acknowledgements;
    /**
     * Requests are handled in arrival order, including any offered while a pass is running.
     */
    private final Queue<ItemStackRequest> requests = new ArrayDeque<>();
    /**
     * Deadlines are added in increasing order, so the oldest and soonest to expire is always at
     * the front.
     */
    private final Deque<ArmorUseAcknowledgement> pendingArmorUses = new ArrayDeque<>();
    /**
     * Set semantics merge repeated container and slot pairs into one resend, and insertion order
     * fixes the order of the resends.
     */
    private final LinkedHashSet<InventorySlotUpdate> slotsToResend = new LinkedHashSet<>();
    @Getter
    private boolean processingRequests;

    public InventoryRequestQueue(CloudPlayer player) {
        this.player = player;
        this.acknowledgements = new InventoryResponses(player);
    }

    public void handlePacket(ItemStackRequestPacket packet) {
        for (ItemStackRequest request : packet.getRequests()) {
            this.requests.offer(request);
        }
        this.processQueue();
    }

    public void handleSingleRequest(ItemStackRequest request) {
        this.requests.offer(request);
        this.processQueue();
    }

    /**
     * Queued whether or not a pass is running, and sent at the end of the next processQueue call;
     * addLast moves an existing entry to the end.
     */
    public void resendSlotAfterResponse(CloudInventoryScreen screen, ContainerSlotType container, int slot) {
        if (screen.resolveSlotGroup(container) instanceof CloudSlotGroupBase group) {
            int inventorySlot = screen.resolveInventorySlot(container, slot);
            this.slotsToResend.addLast(new InventorySlotUpdate(group.getContainer(), group.getContainerSlot(inventorySlot)));
        }
    }

    /**
     * False means no pass is running and the caller should send the update itself; true means it
     * will be sent after the response packet.
     */
    public boolean deferInventorySlotUpdate(Container inventory, int slot) {
        if (!this.processingRequests) {
            return false;
        }
        this.slotsToResend.add(new InventorySlotUpdate(inventory, slot));
        return true;
    }

    /**
     * Adds one entry for each slot from 0 to size minus one.
     */
    public boolean deferInventoryContentsUpdate(Container inventory) {
        if (!this.processingRequests) {
            return false;
        }
        for (int slot = 0; slot < inventory.size(); slot++) {
            this.slotsToResend.add(new InventorySlotUpdate(inventory, slot));
        }
        return true;
    }

    public void acknowledgeLegacyTransaction(int requestId, List<LegacySetItemSlotData> legacySlots) {
        // A zero request id or an empty slot list leaves nothing to acknowledge, so no packet is
        // sent.
        if (requestId == 0 || legacySlots.isEmpty()) {
            return;
        }
        ItemStackResponse response = this.acknowledgements.acknowledgeLegacyCurrentState(requestId, legacySlots);
        ItemStackResponsePacket packet = new ItemStackResponsePacket();
        packet.getEntries().add(response);
        this.player.sendPacket(packet);
    }

    public void recordServerAuthoritativeArmorUse(int armorSlot) {
        this.pendingArmorUses.addLast(ArmorUseAcknowledgement.forSlot(armorSlot));
        // Keeps only the newest eight; recording a ninth use drops the first.
        while (this.pendingArmorUses.size() > 8) {
            this.pendingArmorUses.removeFirst();
        }
    }

    private void processQueue() {
        if (this.processingRequests) {
            return;
        }

        List<ItemStackResponse> responses = new ArrayList<>();

        // Set before draining so that deferral calls and nested processQueue calls made by request
        // handling see a pass in progress.
        this.processingRequests = true;
        try {
            ItemStackRequest request;
            while ((request = this.requests.poll()) != null) {
                this.handleRequest(request, responses);
            }

            if (!responses.isEmpty()) {
                ItemStackResponsePacket packet = new ItemStackResponsePacket();
                packet.getEntries().addAll(responses);
                this.player.sendPacket(packet);
            }
        } finally {
            // Reset even when a request throws, so later updates are not deferred forever.
            this.processingRequests = false;
        }

        // The copy lets the set be cleared and refilled during the loop without disturbing
        // iteration; anything added then waits for the next pass.
        List<InventorySlotUpdate> updates = List.copyOf(this.slotsToResend);
        this.slotsToResend.clear();
        for (InventorySlotUpdate update : updates) {
            this.player.onInventorySlotChange(update.container(), update.slot());
        }
        // Enchanting offers are re-sent after every pass, since the handled requests may have
        // changed the enchanting slots.
        if (this.player.getInventoryManager().getScreen() instanceof CloudEnchantingContainerScreen enchanting) {
            enchanting.sendOffers();
        }
    }

    private void handleRequest(ItemStackRequest request, List<ItemStackResponse> responses) {
        // An invalid id gets no response at all.
        if (!NetIds.isValid(request.getRequestId())) {
            return;
        }

        // If the open screen had to be closed, the request fails with an empty error response.
        if (this.player.getInventoryManager().closeUnavailableScreen()) {
            responses.add(new ItemStackResponse(ItemStackResponseStatus.ERROR, request.getRequestId(), List.of()));
            return;
        }

        CloudInventoryScreen screen = this.player.getInventoryManager().getScreen();
        try {
            ItemStackResponse acknowledgement = this.acknowledgeArmorUse(request, screen);
            // A matching armor use takes precedence, and the request is then not executed.
            responses.add(acknowledgement != null ? acknowledgement : new InventoryRequest(this.player, screen, request).execute());
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            log.debug("Rejected inventory request {} from {}", request.getRequestId(), this.player.getName(), e);
            responses.add(new ItemStackResponse(ItemStackResponseStatus.ERROR, request.getRequestId(), List.of()));
        }
    }

    private ItemStackResponse acknowledgeArmorUse(ItemStackRequest request, CloudInventoryScreen screen) {
        // Only the front is pruned, which is enough because entries expire in the order they were
        // added.
        while (!this.pendingArmorUses.isEmpty() && this.pendingArmorUses.getFirst().isExpired()) {
            this.pendingArmorUses.removeFirst();
        }

        Iterator<ArmorUseAcknowledgement> iterator = this.pendingArmorUses.iterator();
        while (iterator.hasNext()) {
            ArmorUseAcknowledgement update = iterator.next();
            // Removing the match means each armor use answers at most one request.
            if (update.matches(request)) {
                iterator.remove();
                return this.acknowledgements.acknowledgeCurrentState(request, screen);
            }
        }
        return null;
    }

    private record ArmorUseAcknowledgement(int armorSlot, long deadline) {
        /**
         * Two seconds in nanoseconds.
         */
        private static final long RESPONSE_WINDOW_NANOS = 2_000_000_000L;

        private static ArmorUseAcknowledgement forSlot(int armorSlot) {
            return new ArmorUseAcknowledgement(armorSlot, System.nanoTime() + RESPONSE_WINDOW_NANOS);
        }

        private boolean isExpired() {
            // Comparing the difference to zero stays correct when nanoTime wraps around.
            return System.nanoTime() - this.deadline >= 0;
        }

        private boolean matches(ItemStackRequest request) {
            for (var action : request.getActions()) {
                if (this.matches(action)) {
                    return true;
                }
            }
            return false;
        }

        private boolean matches(ItemStackRequestAction action) {
            // Only actions with a source or destination slot can match; every other action kind
            // returns false.
            return switch (action) {
                case TransferItemStackRequestAction transfer -> this.matches(transfer.getSource()) || this.matches(transfer.getDestination());
                case SwapAction swap -> this.matches(swap.getSource()) || this.matches(swap.getDestination());
                case DropAction drop -> this.matches(drop.getSource());
                case DestroyAction destroy -> this.matches(destroy.getSource());
                case ConsumeAction consume -> this.matches(consume.getSource());
                default -> false;
            };
        }

        private boolean matches(ItemStackRequestSlotData slotData) {
            // A slot matches only when both the index and the ARMOR container agree; a null
            // container name never matches.
            return slotData.getSlot() == this.armorSlot &&
                    slotData.getContainerName() != null &&
                    slotData.getContainerName().getContainer() == ContainerSlotType.ARMOR;
        }
    }

    private record InventorySlotUpdate(Container container, int slot) {
    }
}
