package org.dravavex.server.container.screen;

import java.util.EnumMap;
import java.util.Map;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.inventory.InventoryScreen;
import org.dravavex.api.inventory.ScreenType;
import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.inventory.view.SlotGroupType;
import org.dravavex.api.item.ItemStack;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.data.inventory.ContainerType;
import org.dravavex.protocol.bedrock.data.inventory.FullContainerName;
import org.dravavex.protocol.bedrock.packet.ContainerOpenPacket;
import org.dravavex.protocol.bedrock.packet.InventorySlotPacket;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.mapping.ContainerMapping;
import org.dravavex.server.container.view.CloudSlotGroupBase;
import org.dravavex.server.player.CloudPlayer;

/**
 * What a player has open, with the mappings from the slots its client names, a slot type and a UI
 * slot, to the slot groups they are. The mappings are set up when first needed, once the fields of
 * the screen's class are set.
 */
public abstract class CloudInventoryScreen implements InventoryScreen {

    @Getter
    private final ScreenType<?> type;
    @Getter
    protected final CloudPlayer player;
    private final Map<ContainerSlotType, ContainerMapping> mappings = new EnumMap<>(ContainerSlotType.class);
    private boolean mapped;
    /**
     * The window the client shows the screen in, -1 until it opens one.
     */
    @Getter
    private int windowId = -1;
    /**
     * The container the window shows beside the player's own, whose slots go by the window id.
     */
    @Getter
    private @Nullable Container windowContainer;

    protected CloudInventoryScreen(ScreenType<?> type, CloudPlayer player) {
        this.type = type;
        this.player = player;
    }

    protected abstract void setupMappings();

    /**
     * A later mapping of a slot type takes the place of an earlier one.
     */
    protected void addMapping(ContainerMapping mapping) {
        this.mappings.put(mapping.getSlotType(), mapping);
    }

    private Map<ContainerSlotType, ContainerMapping> mappings() {
        if (!this.mapped) {
            this.mapped = true;
            this.setupMappings();
        }
        return this.mappings;
    }

    private ContainerMapping mapping(ContainerSlotType slotType) {
        ContainerMapping mapping = this.mappings().get(slotType);
        if (mapping == null) {
            throw new IllegalArgumentException("The " + this.type + " screen has no " + slotType + " slots");
        }
        return mapping;
    }

    /**
     * The mapped slot group of the type: a slot group base of that type, else any group of its view.
     */
    public <T extends SlotGroup> T getSlotsOrThrow(SlotGroupType<T> slotGroupType) {
        for (ContainerMapping mapping : this.mappings().values()) {
            SlotGroup slots = mapping.getSlots();
            if (slots instanceof CloudSlotGroupBase group ? group.getSlotGroupType() == slotGroupType
                    : slotGroupType.getViewClass().isInstance(slots)) {
                return slotGroupType.getViewClass().cast(slots);
            }
        }
        throw new IllegalStateException("The " + this.type + " screen has no " + slotGroupType + " slots");
    }

    public SlotGroup resolveSlotGroup(ContainerSlotType slotType) {
        return this.mapping(slotType).getSlots();
    }

    /**
     * The slot of the group the UI slot of the type is.
     */
    public int resolveInventorySlot(ContainerSlotType slotType, int slot) {
        return this.mapping(slotType).getSlot(slot);
    }

    /**
     * Puts the item in the UI slot of the type.
     */
    public void setSlot(ContainerSlotType slotType, int slot, ItemStack item) {
        this.resolveSlotGroup(slotType).setItem(this.resolveInventorySlot(slotType, slot), item);
    }

    /**
     * Sends the client the item of the UI slot of the type.
     */
    public void sendSlot(ContainerSlotType slotType, int slot) {
        SlotGroup group = this.resolveSlotGroup(slotType);
        ItemStack item = group.getItem(this.resolveInventorySlot(slotType, slot));
        InventorySlotPacket packet = new InventorySlotPacket();
        packet.setContainerId(this.player.getInventoryManager().getContainerId(this, group));
        packet.setSlot(slot);
        packet.setItem(this.player.getInventoryManager().toNetwork(item));
        packet.setContainerNameData(this.uiSlotContainerName(slotType));
        this.player.sendPacket(packet);
    }

    /**
     * The name a slot of the type goes by in the UI container; none for the slots a screen keeps
     * outside it.
     */
    protected @Nullable FullContainerName uiSlotContainerName(ContainerSlotType slotType) {
        return new FullContainerName(slotType, null);
    }

    public boolean canOpen() {
        return this.canKeepOpen();
    }

    /**
     * Whether what the screen shows may still be used; the HUD always may.
     */
    public boolean canKeepOpen() {
        return true;
    }

    /**
     * Shows the screen to the client; the HUD shows itself.
     */
    public void open() {
    }

    public void close() {
    }

    protected void openWindow(ContainerOpenPacket packet) {
        this.openWindow(packet, null);
    }

    /**
     * Opens the window of the screen in the client, the player's inventory in window 0, any other in
     * the next free window, with the container whose slots go by the window's id.
     */
    protected void openWindow(ContainerOpenPacket packet, @Nullable Container container) {
        this.windowId = packet.getType() == ContainerType.INVENTORY ? 0 : this.player.getInventoryManager().nextWindowId();
        this.windowContainer = container;
        packet.setId((byte) this.windowId);
        this.player.sendPacket(packet);
    }
}
