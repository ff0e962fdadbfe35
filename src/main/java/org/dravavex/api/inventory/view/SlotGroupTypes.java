/*
 * Holds one shared SlotGroupType per built-in slot group, each naming its identifier and the view
 * interface that groups of that kind implement. SlotGroupType keeps identity equality, so these
 * constants are the instances to compare against, and getViewClass on each gives the interface to
 * cast a matching group to.
 */
package org.dravavex.api.inventory.view;

import org.dravavex.api.blockentity.Jukebox;

/**
 * The built-in kinds of slot group.
 */
public final class SlotGroupTypes {
    public static final SlotGroupType<ArmorView> ARMOR = SlotGroupType.of("armor", ArmorView.class);
    /**
     * Barrel, brewing stand, chest, double chest and ender chest all map to BlockStorageView, so
     * only the id distinguishes them.
     */
    public static final SlotGroupType<BlockStorageView> BARREL = SlotGroupType.of("barrel", BlockStorageView.class);
    public static final SlotGroupType<BlockStorageView> BREWING_STAND = SlotGroupType.of("brewing_stand", BlockStorageView.class);
    public static final SlotGroupType<CartographyView> CARTOGRAPHY = SlotGroupType.of("cartography", CartographyView.class);
    public static final SlotGroupType<BlockStorageView> CHEST = SlotGroupType.of("chest", BlockStorageView.class);
    /**
     * ComposterView and BlockFurnaceView declare getSlotGroupType with exactly this constant's
     * type parameter.
     */
    public static final SlotGroupType<ComposterView> COMPOSTER = SlotGroupType.of("composter", ComposterView.class);
    public static final SlotGroupType<CraftingView> CRAFTING = SlotGroupType.of("crafting", CraftingView.class);
    /**
     * Uses plain SlotGroup as its view class, so groups of this kind offer only size, getItem and
     * setItem.
     */
    public static final SlotGroupType<SlotGroup> CREATED_OUTPUT = SlotGroupType.of("created_output", SlotGroup.class);
    public static final SlotGroupType<CursorView> CURSOR = SlotGroupType.of("cursor", CursorView.class);
    public static final SlotGroupType<BlockStorageView> DOUBLE_CHEST = SlotGroupType.of("double_chest", BlockStorageView.class);
    public static final SlotGroupType<BlockDispenserView> DISPENSER = SlotGroupType.of("dispenser", BlockDispenserView.class);
    public static final SlotGroupType<EnchantingView> ENCHANTING = SlotGroupType.of("enchanting", EnchantingView.class);
    public static final SlotGroupType<BlockStorageView> ENDER_CHEST = SlotGroupType.of("ender_chest", BlockStorageView.class);
    /**
     * BlockStorageView extends StorageView, and entity storage takes the wider StorageView.
     */
    public static final SlotGroupType<StorageView> ENTITY_STORAGE = SlotGroupType.of("entity_storage", StorageView.class);
    public static final SlotGroupType<BlockFurnaceView> FURNACE = SlotGroupType.of("furnace", BlockFurnaceView.class);
    public static final SlotGroupType<GrindstoneView> GRINDSTONE = SlotGroupType.of("grindstone", GrindstoneView.class);
    public static final SlotGroupType<BlockHopperView> HOPPER = SlotGroupType.of("hopper", BlockHopperView.class);
    public static final SlotGroupType<HotbarView> HOTBAR = SlotGroupType.of("hotbar", HotbarView.class);
    public static final SlotGroupType<PlayerInventoryView> INVENTORY = SlotGroupType.of("inventory", PlayerInventoryView.class);
    /**
     * The view class is Jukebox from the block entity package. The bound T extends SlotGroup means
     * Jukebox is itself a SlotGroup.
     */
    public static final SlotGroupType<Jukebox> JUKEBOX = SlotGroupType.of("jukebox", Jukebox.class);
    public static final SlotGroupType<BlockLecternView> LECTERN = SlotGroupType.of("lectern", BlockLecternView.class);
    public static final SlotGroupType<BlockLoomView> LOOM = SlotGroupType.of("loom", BlockLoomView.class);
    public static final SlotGroupType<OffhandView> OFFHAND = SlotGroupType.of("offhand", OffhandView.class);
    public static final SlotGroupType<SmithingView> SMITHING = SlotGroupType.of("smithing", SmithingView.class);
    public static final SlotGroupType<BlockStonecutterView> STONECUTTER = SlotGroupType.of("stonecutter", BlockStonecutterView.class);

    /**
     * Private, so the class only holds constants.
     */
    private SlotGroupTypes() {
    }
}
