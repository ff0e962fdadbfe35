package org.dravavex.api.inventory.view;

import org.dravavex.api.blockentity.Jukebox;

/**
 * The built-in kinds of slot group.
 */
public final class SlotGroupTypes {
    public static final SlotGroupType<BlockStorageView> BARREL = SlotGroupType.of("barrel", BlockStorageView.class);
    public static final SlotGroupType<BlockStorageView> CHEST = SlotGroupType.of("chest", BlockStorageView.class);
    public static final SlotGroupType<ComposterView> COMPOSTER = SlotGroupType.of("composter", ComposterView.class);
    public static final SlotGroupType<BlockStorageView> DOUBLE_CHEST = SlotGroupType.of("double_chest", BlockStorageView.class);
    public static final SlotGroupType<BlockDispenserView> DISPENSER = SlotGroupType.of("dispenser", BlockDispenserView.class);
    public static final SlotGroupType<StorageView> ENTITY_STORAGE = SlotGroupType.of("entity_storage", StorageView.class);
    public static final SlotGroupType<BlockFurnaceView> FURNACE = SlotGroupType.of("furnace", BlockFurnaceView.class);
    public static final SlotGroupType<BlockHopperView> HOPPER = SlotGroupType.of("hopper", BlockHopperView.class);
    public static final SlotGroupType<Jukebox> JUKEBOX = SlotGroupType.of("jukebox", Jukebox.class);
    public static final SlotGroupType<BlockLecternView> LECTERN = SlotGroupType.of("lectern", BlockLecternView.class);

    private SlotGroupTypes() {
    }
}
