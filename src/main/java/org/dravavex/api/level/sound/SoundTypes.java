/*
 * Constants naming each sound the server plays by its client identifier. Each one wraps a single
 * string in a SoundType, which as a record compares by that string, so a SoundType built elsewhere
 * from the same text equals the constant. The constant names mostly spell the identifier in upper
 * case with dots as underscores; where they differ, only the string counts.
 */
package org.dravavex.api.level.sound;

/**
 * The sounds the server plays, by the names the game client knows them by.
 */
public final class SoundTypes {
    /**
     * Nine equip sounds that differ only in the segment after armor.equip_, one per material plus
     * a generic and an elytra variant.
     */
    public static final SoundType ARMOR_EQUIP_CHAIN = new SoundType("armor.equip_chain");
    public static final SoundType ARMOR_EQUIP_COPPER = new SoundType("armor.equip_copper");
    public static final SoundType ARMOR_EQUIP_DIAMOND = new SoundType("armor.equip_diamond");
    public static final SoundType ARMOR_EQUIP_ELYTRA = new SoundType("armor.equip_elytra");
    public static final SoundType ARMOR_EQUIP_GENERIC = new SoundType("armor.equip_generic");
    public static final SoundType ARMOR_EQUIP_GOLD = new SoundType("armor.equip_gold");
    public static final SoundType ARMOR_EQUIP_IRON = new SoundType("armor.equip_iron");
    public static final SoundType ARMOR_EQUIP_LEATHER = new SoundType("armor.equip_leather");
    public static final SoundType ARMOR_EQUIP_NETHERITE = new SoundType("armor.equip_netherite");
    /**
     * Four beacon sounds under the beacon. prefix: activate, ambient, deactivate and power.
     */
    public static final SoundType BEACON_ACTIVATE = new SoundType("beacon.activate");
    public static final SoundType BEACON_AMBIENT = new SoundType("beacon.ambient");
    public static final SoundType BEACON_DEACTIVATE = new SoundType("beacon.deactivate");
    public static final SoundType BEACON_POWER = new SoundType("beacon.power");
    /**
     * These block sounds carry the block. prefix, which the other groups here do not.
     */
    public static final SoundType BLOCK_BELL_HIT = new SoundType("block.bell.hit");
    /**
     * Copper chest sounds come in open and closed pairs for the plain, oxidized and weathered
     * stages, and the closing identifiers say closed, not close.
     */
    public static final SoundType BLOCK_COPPER_CHEST_CLOSED = new SoundType("block.copper_chest.closed");
    public static final SoundType BLOCK_COPPER_CHEST_OPEN = new SoundType("block.copper_chest.open");
    public static final SoundType BLOCK_COPPER_CHEST_OXIDIZED_CLOSED = new SoundType("block.copper_chest.oxidized_closed");
    public static final SoundType BLOCK_COPPER_CHEST_OXIDIZED_OPEN = new SoundType("block.copper_chest.oxidized_open");
    public static final SoundType BLOCK_COPPER_CHEST_WEATHERED_CLOSED = new SoundType("block.copper_chest.weathered_closed");
    public static final SoundType BLOCK_COPPER_CHEST_WEATHERED_OPEN = new SoundType("block.copper_chest.weathered_open");
    /**
     * Two dried ghast sounds share the block.dried_ghast. prefix.
     */
    public static final SoundType BLOCK_DRIED_GHAST_PLACE_IN_WATER = new SoundType("block.dried_ghast.place_in_water");
    public static final SoundType BLOCK_DRIED_GHAST_STATE_CHANGE = new SoundType("block.dried_ghast.state_change");
    /**
     * Five item frame sounds cover adding, removing and rotating the held item as well as placing
     * and breaking the frame.
     */
    public static final SoundType BLOCK_ITEMFRAME_ADD_ITEM = new SoundType("block.itemframe.add_item");
    public static final SoundType BLOCK_ITEMFRAME_BREAK = new SoundType("block.itemframe.break");
    public static final SoundType BLOCK_ITEMFRAME_PLACE = new SoundType("block.itemframe.place");
    public static final SoundType BLOCK_ITEMFRAME_REMOVE_ITEM = new SoundType("block.itemframe.remove_item");
    public static final SoundType BLOCK_ITEMFRAME_ROTATE_ITEM = new SoundType("block.itemframe.rotate_item");
    /**
     * Scaffolding has only break and fall sounds.
     */
    public static final SoundType BLOCK_SCAFFOLDING_BREAK = new SoundType("block.scaffolding.break");
    public static final SoundType BLOCK_SCAFFOLDING_FALL = new SoundType("block.scaffolding.fall");
    /**
     * Bucket sounds pair empty and fill for lava and powder snow, joining the action and the
     * content with an underscore.
     */
    public static final SoundType BUCKET_EMPTY_LAVA = new SoundType("bucket.empty_lava");
    public static final SoundType BUCKET_EMPTY_POWDER_SNOW = new SoundType("bucket.empty_powder_snow");
    public static final SoundType BUCKET_FILL_LAVA = new SoundType("bucket.fill_lava");
    public static final SoundType BUCKET_FILL_POWDER_SNOW = new SoundType("bucket.fill_powder_snow");
    /**
     * Cauldron identifiers run words together, as in adddye with three d's, so keep the strings
     * exactly as written.
     */
    public static final SoundType CAULDRON_ADDDYE = new SoundType("cauldron.adddye");
    public static final SoundType CAULDRON_CLEANARMOR = new SoundType("cauldron.cleanarmor");
    public static final SoundType CAULDRON_CLEANBANNER = new SoundType("cauldron.cleanbanner");
    /**
     * Despite the CAULDRON_ name prefix, the two drip sounds sit under cauldron_drip, with the
     * liquid and then pointed_dripstone as further segments.
     */
    public static final SoundType CAULDRON_DRIP_LAVA_POINTED_DRIPSTONE = new SoundType("cauldron_drip.lava.pointed_dripstone");
    public static final SoundType CAULDRON_DRIP_WATER_POINTED_DRIPSTONE = new SoundType("cauldron_drip.water.pointed_dripstone");
    public static final SoundType CAULDRON_DYEARMOR = new SoundType("cauldron.dyearmor");
    public static final SoundType CAULDRON_EXPLODE = new SoundType("cauldron.explode");
    public static final SoundType CAULDRON_FILLPOTION = new SoundType("cauldron.fillpotion");
    public static final SoundType CAULDRON_FILLWATER = new SoundType("cauldron.fillwater");
    public static final SoundType CAULDRON_TAKEPOTION = new SoundType("cauldron.takepotion");
    public static final SoundType CAULDRON_TAKEWATER = new SoundType("cauldron.takewater");
    /**
     * Five conduit sounds under the conduit. prefix.
     */
    public static final SoundType CONDUIT_ACTIVATE = new SoundType("conduit.activate");
    public static final SoundType CONDUIT_AMBIENT = new SoundType("conduit.ambient");
    public static final SoundType CONDUIT_ATTACK = new SoundType("conduit.attack");
    public static final SoundType CONDUIT_DEACTIVATE = new SoundType("conduit.deactivate");
    public static final SoundType CONDUIT_SHORT = new SoundType("conduit.short");
    public static final SoundType FIRE_IGNITE = new SoundType("fire.ignite");
    /**
     * The constant name reverses the identifier's order: the string is block.frog_spawn.hatch, so
     * search by the string, not the name.
     */
    public static final SoundType HATCH_FROG_SPAWN = new SoundType("block.frog_spawn.hatch");
    /**
     * The shulker sound nests bullet.hit under mob.shulker, giving four segments.
     */
    public static final SoundType MOB_GHASTLING_SPAWN = new SoundType("mob.ghastling.spawn");
    public static final SoundType MOB_SHULKER_BULLET_HIT = new SoundType("mob.shulker.bullet.hit");
    public static final SoundType MOB_SILVERFISH_HIT = new SoundType("mob.silverfish.hit");
    /**
     * Note sounds sit under note. and run multiword names together, as in enderdragon and
     * witherskeleton.
     */
    public static final SoundType NOTE_CREEPER = new SoundType("note.creeper");
    public static final SoundType NOTE_ENDERDRAGON = new SoundType("note.enderdragon");
    public static final SoundType NOTE_PIGLIN = new SoundType("note.piglin");
    public static final SoundType NOTE_SKELETON = new SoundType("note.skeleton");
    public static final SoundType NOTE_TRUMPET = new SoundType("note.trumpet");
    /**
     * Trumpet notes come in four stages, plain, exposed, oxidized and weathered, with the stage as
     * an underscore suffix.
     */
    public static final SoundType NOTE_TRUMPET_EXPOSED = new SoundType("note.trumpet_exposed");
    public static final SoundType NOTE_TRUMPET_OXIDIZED = new SoundType("note.trumpet_oxidized");
    public static final SoundType NOTE_TRUMPET_WEATHERED = new SoundType("note.trumpet_weathered");
    public static final SoundType NOTE_WITHERSKELETON = new SoundType("note.witherskeleton");
    public static final SoundType NOTE_ZOMBIE = new SoundType("note.zombie");
    public static final SoundType OMINOUS_ITEM_SPAWNER_ABOUT_TO_SPAWN_ITEM = new SoundType("ominous_item_spawner.about_to_spawn_item");
    public static final SoundType PICK_BERRIES_CAVE_VINES = new SoundType("pick_berries.cave_vines");
    /**
     * Chest and ender chest sounds sit under random. and run words together, as in chestclosed and
     * enderchestopen.
     */
    public static final SoundType RANDOM_CHESTCLOSED = new SoundType("random.chestclosed");
    public static final SoundType RANDOM_CHESTOPEN = new SoundType("random.chestopen");
    public static final SoundType RANDOM_ENDERCHESTCLOSED = new SoundType("random.enderchestclosed");
    public static final SoundType RANDOM_ENDERCHESTOPEN = new SoundType("random.enderchestopen");
    public static final SoundType RANDOM_GLASS = new SoundType("random.glass");
    public static final SoundType RANDOM_FIZZ = new SoundType("random.fizz");
    /**
     * Big dripleaf tilt sounds put the direction first, tilt_down or tilt_up, and the block
     * second.
     */
    public static final SoundType TILT_DOWN_BIG_DRIPLEAF = new SoundType("tilt_down.big_dripleaf");
    public static final SoundType TILT_UP_BIG_DRIPLEAF = new SoundType("tilt_up.big_dripleaf");
    /**
     * The one sound here under the ui. prefix.
     */
    public static final SoundType UI_CARTOGRAPHY_TABLE_TAKE_RESULT = new SoundType("ui.cartography_table.take_result");

    /**
     * Private constructor: the class only holds constants and is not created from outside.
     */
    private SoundTypes() {
    }
}
