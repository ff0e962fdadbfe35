/*
 * Holds one shared ScreenType constant per built-in screen, each pairing an id string with the
 * screen interface its screens implement. The class argument fixes the generic type T. ScreenType
 * does not override equals, so compare getType() results with these constants by identity or
 * through getId.
 */
package org.dravavex.api.inventory;

/**
 * The built-in kinds of screen.
 */
public final class ScreenTypes {
    /**
     * Barrel, brewing stand and ender chest all share StorageScreen, so only the id tells them
     * apart.
     */
    public static final ScreenType<StorageScreen> BARREL = ScreenType.of("barrel", StorageScreen.class);
    public static final ScreenType<StorageScreen> BREWING_STAND = ScreenType.of("brewing_stand", StorageScreen.class);
    public static final ScreenType<CartographyScreen> CARTOGRAPHY = ScreenType.of("cartography", CartographyScreen.class);
    /**
     * Single and double chests share ChestScreen and are told apart by id.
     */
    public static final ScreenType<ChestScreen> CHEST = ScreenType.of("chest", ChestScreen.class);
    public static final ScreenType<DispenserScreen> DISPENSER = ScreenType.of("dispenser", DispenserScreen.class);
    public static final ScreenType<ChestScreen> DOUBLE_CHEST = ScreenType.of("double_chest", ChestScreen.class);
    public static final ScreenType<EnchantingScreen> ENCHANTING = ScreenType.of("enchanting", EnchantingScreen.class);
    public static final ScreenType<StorageScreen> ENDER_CHEST = ScreenType.of("ender_chest", StorageScreen.class);
    public static final ScreenType<EntityStorageScreen> ENTITY_STORAGE = ScreenType.of("entity_storage", EntityStorageScreen.class);
    public static final ScreenType<GrindstoneScreen> GRINDSTONE = ScreenType.of("grindstone", GrindstoneScreen.class);
    public static final ScreenType<HopperScreen> HOPPER = ScreenType.of("hopper", HopperScreen.class);
    /**
     * HUD, INVENTORY and LECTERN build on InventoryScreen directly, not ContainerScreen.
     */
    public static final ScreenType<HudScreen> HUD = ScreenType.of("hud", HudScreen.class);
    public static final ScreenType<PlayerInventoryScreen> INVENTORY = ScreenType.of("inventory", PlayerInventoryScreen.class);
    public static final ScreenType<LecternScreen> LECTERN = ScreenType.of("lectern", LecternScreen.class);
    public static final ScreenType<LoomScreen> LOOM = ScreenType.of("loom", LoomScreen.class);
    public static final ScreenType<StonecutterScreen> STONECUTTER = ScreenType.of("stonecutter", StonecutterScreen.class);

    /**
     * Private, so the class only holds constants.
     */
    private ScreenTypes() {
    }
}
