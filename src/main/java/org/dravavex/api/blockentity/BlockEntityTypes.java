/*
 * Holds one constant for each built-in block entity kind, all created when the class is first
 * loaded. The type argument of each constant names the interface callers can expect of its block
 * entities; kinds with no richer interface use BlockEntity itself. BlockEntityType does not
 * override equals, so two types made from the same id are different objects, and code should
 * compare against these constants rather than build new ones.
 */
package org.dravavex.api.blockentity;

/**
 * The built-in block entity types.
 */
public final class BlockEntityTypes {
    public static final BlockEntityType<Banner> BANNER = BlockEntityType.of("banner", Banner.class);
    /**
     * Barrels, like the other kinds typed as plain BlockEntity here, offer no members beyond the
     * common ones.
     */
    public static final BlockEntityType<BlockEntity> BARREL = BlockEntityType.of("barrel", BlockEntity.class);
    public static final BlockEntityType<Beacon> BEACON = BlockEntityType.of("beacon", Beacon.class);
    public static final BlockEntityType<Bell> BELL = BlockEntityType.of("bell", Bell.class);
    public static final BlockEntityType<BlockEntity> BREWING_STAND = BlockEntityType.of("brewing_stand", BlockEntity.class);
    public static final BlockEntityType<Campfire> CAMPFIRE = BlockEntityType.of("campfire", Campfire.class);
    public static final BlockEntityType<Cauldron> CAULDRON = BlockEntityType.of("cauldron", Cauldron.class);
    public static final BlockEntityType<Chest> CHEST = BlockEntityType.of("chest", Chest.class);
    public static final BlockEntityType<BlockEntity> COMPARATOR = BlockEntityType.of("comparator", BlockEntity.class);
    public static final BlockEntityType<Conduit> CONDUIT = BlockEntityType.of("conduit", Conduit.class);
    public static final BlockEntityType<BlockEntity> DAYLIGHT_DETECTOR = BlockEntityType.of("daylight_detector", BlockEntity.class);
    public static final BlockEntityType<BlockEntity> DISPENSER = BlockEntityType.of("dispenser", BlockEntity.class);
    public static final BlockEntityType<BlockEntity> ENCHANTING_TABLE = BlockEntityType.of("enchanting_table", BlockEntity.class);
    public static final BlockEntityType<EnderChest> ENDER_CHEST = BlockEntityType.of("ender_chest", EnderChest.class);
    public static final BlockEntityType<FlowerPot> FLOWER_POT = BlockEntityType.of("flower_pot", FlowerPot.class);
    public static final BlockEntityType<Furnace> FURNACE = BlockEntityType.of("furnace", Furnace.class);
    /**
     * Glow item frames and item frames share the ItemFrame interface and differ only in their id.
     */
    public static final BlockEntityType<ItemFrame> GLOW_ITEM_FRAME = BlockEntityType.of("glow_item_frame", ItemFrame.class);
    public static final BlockEntityType<BlockEntity> HOPPER = BlockEntityType.of("hopper", BlockEntity.class);
    public static final BlockEntityType<ItemFrame> ITEM_FRAME = BlockEntityType.of("item_frame", ItemFrame.class);
    public static final BlockEntityType<Jukebox> JUKEBOX = BlockEntityType.of("jukebox", Jukebox.class);
    public static final BlockEntityType<Lectern> LECTERN = BlockEntityType.of("lectern", Lectern.class);
    public static final BlockEntityType<NoteBlock> NOTE_BLOCK = BlockEntityType.of("note_block", NoteBlock.class);
    public static final BlockEntityType<BlockEntity> SHULKER_BOX = BlockEntityType.of("shulker_box", BlockEntity.class);
    /**
     * Typed as plain BlockEntity, so this type gives callers no skull-specific members.
     */
    public static final BlockEntityType<BlockEntity> SKULL = BlockEntityType.of("skull", BlockEntity.class);

    /**
     * Private, so the class only serves as a holder of constants.
     */
    private BlockEntityTypes() {
    }
}
