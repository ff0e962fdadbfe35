/*
 * Implements the player's own inventory window. open sends a container-open packet of the
 * INVENTORY type and then pushes every inventory to the client. setupMappings ties each client
 * slot type to a server view: main inventory, hotbar, cursor, crafting input and output, armor and
 * offhand. The cursor and the crafting grid are views owned by this screen. Armor and offhand come
 * from the player.
 */
package org.dravavex.server.container.screen;

import org.dravavex.api.inventory.PlayerInventoryScreen;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.view.ArmorView;
import org.dravavex.api.inventory.view.CraftingView;
import org.dravavex.api.inventory.view.CursorView;
import org.dravavex.api.inventory.view.OffhandView;
import org.dravavex.api.inventory.view.PlayerInventoryView;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.data.inventory.ContainerType;
import org.dravavex.protocol.bedrock.packet.ContainerOpenPacket;
import org.dravavex.server.container.mapping.ContainerMapping;
import org.dravavex.server.container.mapping.LimitedContainerMapping;
import org.dravavex.server.container.mapping.SimpleContainerMapping;
import org.dravavex.server.container.mapping.UIContainerMapping;
import org.dravavex.server.container.view.CloudCraftingView;
import org.dravavex.server.container.view.CloudCreatedOutputView;
import org.dravavex.server.container.view.CloudCursorView;
import org.dravavex.server.container.view.CloudPlayerInventory;
import org.dravavex.server.player.CloudPlayer;

public class CloudPlayerInventoryScreen extends CloudInventoryScreen implements PlayerInventoryScreen {

    private final CloudCursorView cursor;
    private final CloudCraftingView craftingGrid;

    public CloudPlayerInventoryScreen(CloudPlayer player) {
        super(ScreenTypes.INVENTORY, player);
        this.cursor = new CloudCursorView(player);
        this.craftingGrid = new CloudCraftingView(player);
    }

    @Override
    public void open() {
        ContainerOpenPacket packet = new ContainerOpenPacket();
        packet.setType(ContainerType.INVENTORY);
        // Tied to the player's own entity; the window is placed at the player's own block position.
        packet.setUniqueEntityId(this.player.getUniqueId());
        packet.setBlockPosition(this.player.getPosition().toInt());
        // The window is opened first and the inventory contents are sent after it, so the contents
        // follow the open packet.
        this.openWindow(packet);
        this.player.getInventoryManager().sendAllInventories();
    }

    @Override
    protected void setupMappings() {
        CloudPlayerInventory inventoryView = this.player.getInventory();

        // Every inventory-related slot type below maps onto one inventoryView, so writes through
        // any of them land in the same player inventory.
        this.addMapping(SimpleContainerMapping.forPlayerInventory(inventoryView));
        // HOTBAR is capped at 9 slots and HOTBAR_AND_INVENTORY at 36 of the same view. A hotbar
        // slot can therefore be reached under either type.
        this.addMapping(new LimitedContainerMapping(ContainerSlotType.HOTBAR, inventoryView, 9));
        this.addMapping(new LimitedContainerMapping(ContainerSlotType.HOTBAR_AND_INVENTORY, inventoryView, 36));
        this.addMapping(new UIContainerMapping(ContainerSlotType.CURSOR, this.cursor));
        // CREATED_OUTPUT gets a fresh output view covering one slot, and CRAFTING_INPUT gets the
        // screen's crafting grid covering four. Each mapping also passes its own negative value as
        // the last argument.
        this.addMapping(new ContainerMapping(ContainerSlotType.CREATED_OUTPUT, new CloudCreatedOutputView(this.player), 1, -50));
        this.addMapping(new ContainerMapping(ContainerSlotType.CRAFTING_INPUT, this.craftingGrid, 4, -28));
        this.addMapping(SimpleContainerMapping.armorView(this.player.getArmor()));
        this.addMapping(ContainerMapping.offhandView(this.player.getOffhand()));
    }

    @Override
    public PlayerInventoryView getInventory() {
        // Inventory and cursor are resolved through registered slot groups and throw if absent.
        // The crafting grid, armor and offhand come directly from fields or the player.
        return this.getSlotsOrThrow(SlotGroupTypes.INVENTORY);
    }

    @Override
    public CraftingView getCraftingGrid() {
        return this.craftingGrid;
    }

    @Override
    public ArmorView getArmor() {
        return this.player.getArmor();
    }

    @Override
    public OffhandView getOffhand() {
        return this.player.getOffhand();
    }

    @Override
    public CursorView getCursor() {
        return this.getSlotsOrThrow(SlotGroupTypes.CURSOR);
    }
}
