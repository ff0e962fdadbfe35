package org.dravavex.server.player;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.event.inventory.InventoryCloseReason;
import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.item.ItemStack;
import org.dravavex.protocol.bedrock.data.inventory.ItemData;
import org.dravavex.protocol.bedrock.packet.ContainerClosePacket;
import org.dravavex.protocol.bedrock.packet.InventoryContentPacket;
import org.dravavex.protocol.bedrock.packet.InventorySlotPacket;
import org.dravavex.server.blockentity.ContainerBlockEntity;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.screen.CloudHudScreen;
import org.dravavex.server.container.screen.CloudInventoryScreen;
import org.dravavex.server.container.view.CloudArmorView;
import org.dravavex.server.container.view.CloudOffhandView;
import org.dravavex.server.container.view.CloudPlayerInventory;
import org.dravavex.server.container.view.CloudSlotGroupBase;
import org.dravavex.server.item.ItemStackPacketCodec;
import org.dravavex.server.network.inventory.InventoryRequestQueue;
import org.dravavex.server.network.inventory.ItemStackNetworkIds;

/**
 * The screens of a player: the HUD while it has no window open, else the one it has. It opens and
 * closes them, numbers their windows, keeps the network ids of the stacks the client was sent and
 * sends the client its containers: its inventory in window 0, off hand 119, armor 120, the UI
 * container (the cursor, crafting grid and created output) 124, and the open window's container.
 */
public class PlayerInventoryManager {

    public static final int INVENTORY_WINDOW = 0;
    public static final int OFFHAND_WINDOW = 119;
    public static final int ARMOR_WINDOW = 120;
    public static final int UI_WINDOW = 124;
    private static final int LAST_WINDOW = 99;

    private final CloudPlayer player;
    private final CloudHudScreen hud;
    @Getter
    private CloudInventoryScreen screen;
    @Getter
    private final ItemStackNetworkIds netIds = new ItemStackNetworkIds();
    @Getter
    private final InventoryRequestQueue requests;
    /**
     * The windows of the player's own containers, which every screen shows.
     */
    private final Map<Container, Integer> windows = new LinkedHashMap<>();
    private int lastWindowId;

    public PlayerInventoryManager(CloudPlayer player) {
        this.player = player;
        this.hud = new CloudHudScreen(player);
        this.screen = this.hud;
        this.requests = new InventoryRequestQueue(player);
        this.windows.put(player.getContainer(), INVENTORY_WINDOW);
        this.windows.put(((CloudOffhandView) player.getOffhand()).getContainer(), OFFHAND_WINDOW);
        this.windows.put(((CloudArmorView) player.getArmor()).getContainer(), ARMOR_WINDOW);
        this.windows.put(player.getUiContainer(), UI_WINDOW);
    }

    /**
     * Opens the screen in place of the one open; false when it cannot open.
     */
    public boolean openScreen(CloudInventoryScreen screen) {
        if (!screen.canOpen()) {
            return false;
        }
        this.closeScreen(InventoryCloseReason.CANT_USE);
        this.screen = screen;
        screen.open();
        return true;
    }

    /**
     * Closes the open window, if any, and gives back what the cursor and crafting grid held; the
     * client is told unless it closed the window itself.
     */
    public void closeScreen(InventoryCloseReason reason) {
        CloudInventoryScreen closing = this.screen;
        if (closing == this.hud) {
            return;
        }
        this.screen = this.hud;
        closing.close();
        if (closing.getWindowId() >= 0) {
            ContainerClosePacket packet = new ContainerClosePacket();
            packet.setId((byte) closing.getWindowId());
            packet.setServerInitiated(reason != InventoryCloseReason.PLAYER);
            this.player.sendPacket(packet);
        }
        CloudContainer ui = this.player.getUiContainer();
        for (int slot = 0; slot < ui.size(); slot++) {
            ItemStack item = ui.getItem(slot);
            if (!item.isEmpty()) {
                ui.setItem(slot, ItemStack.EMPTY);
                for (ItemStack leftover : this.player.getContainer().addItem(item)) {
                    this.player.dropItem(leftover);
                }
            }
        }
    }

    /**
     * Closes the open window when what it shows can no longer be used; true when it did.
     */
    public boolean closeUnavailableScreen() {
        if (this.screen == this.hud || this.screen.canKeepOpen()) {
            return false;
        }
        this.closeScreen(InventoryCloseReason.CANT_USE);
        return true;
    }

    /**
     * The id of the next window opened, from 1 to 99 and round again.
     */
    public int nextWindowId() {
        this.lastWindowId = this.lastWindowId % LAST_WINDOW + 1;
        return this.lastWindowId;
    }

    /**
     * The window the slots of the group go by on the screen: that of their container, else the UI
     * container's.
     */
    public int getContainerId(CloudInventoryScreen screen, SlotGroup group) {
        Container container = switch (group) {
            case CloudSlotGroupBase slots -> slots.getContainer();
            case CloudPlayerInventory ignored -> this.player.getContainer();
            case ContainerBlockEntity blockEntity -> blockEntity.getContainer();
            default -> null;
        };
        Integer window = container == null ? null : this.window(screen, container);
        return window == null || window < 0 ? UI_WINDOW : window;
    }

    /**
     * The window the container goes by on the screen: the screen's own for its container, else the
     * player's for theirs, else null.
     */
    private @Nullable Integer window(CloudInventoryScreen screen, Container container) {
        return container == screen.getWindowContainer() ? Integer.valueOf(screen.getWindowId()) : this.windows.get(container);
    }

    /**
     * Sends the client the slot of a container it is shown.
     */
    public void sendSlot(Container container, int slot) {
        Integer window = this.window(this.screen, container);
        if (window != null) {
            InventorySlotPacket packet = new InventorySlotPacket();
            packet.setContainerId(window);
            packet.setSlot(slot);
            packet.setItem(this.toNetwork(container.getItem(slot)));
            this.player.sendPacket(packet);
        }
    }

    /**
     * Sends the client every slot of the containers it is shown.
     */
    public void sendAllInventories() {
        Map<Container, Integer> windows = new LinkedHashMap<>(this.windows);
        if (this.screen.getWindowContainer() != null) {
            windows.put(this.screen.getWindowContainer(), this.screen.getWindowId());
        }
        windows.forEach((container, window) -> {
            InventoryContentPacket packet = new InventoryContentPacket();
            packet.setContainerId(window);
            for (ItemStack item : container.getContents()) {
                packet.getContents().add(this.toNetwork(item));
            }
            this.player.sendPacket(packet);
        });
    }

    /**
     * The item as the client is sent it, with the network id of the stack.
     */
    public ItemData toNetwork(ItemStack item) {
        return ItemStackPacketCodec.toNetwork(item, this.netIds.get(item));
    }
}
