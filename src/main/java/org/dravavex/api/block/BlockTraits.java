/*
 * Builds each trait once, when the class is first loaded, and hands it out as a shared constant
 * that BlockState's withTrait, incrementTrait, decrementTrait, toggleTrait, ensureTrait and
 * copyTraits take as a key. Three factories are used: IntegerBlockTrait.from with a name and two
 * bounds, BooleanBlockTrait.of with a name alone, and EnumBlockTrait.of with a name, an enum class
 * and sometimes an explicit list of values. Since every string equals its constant's name in lower
 * case, no two traits here share a name. The constants run in alphabetical order of that name, and
 * a new trait keeps that order by going in at its place.
 */
package org.dravavex.api.block;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.trait.BooleanBlockTrait;
import org.dravavex.api.block.trait.EnumBlockTrait;
import org.dravavex.api.block.trait.IntegerBlockTrait;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.AttachmentType;
import org.dravavex.api.util.data.Bucket;
import org.dravavex.api.util.data.CardinalDirection;
import org.dravavex.api.util.data.CrackedState;
import org.dravavex.api.util.data.CrafterOrientation;
import org.dravavex.api.util.data.DripleafTilt;
import org.dravavex.api.util.data.DripstoneThickness;
import org.dravavex.api.util.data.LeverDirection;
import org.dravavex.api.util.data.RailDirection;
import org.dravavex.api.util.data.RedstoneSide;
import org.dravavex.api.util.data.SeaGrassType;
import org.dravavex.api.util.data.SlabSlot;
import org.dravavex.api.util.data.StairShape;
import org.dravavex.api.util.data.TurtleEggCount;
import org.dravavex.api.util.data.WallConnectionType;

/**
 * The block traits. Each trait is named after its constant; the first listed value is the default.
 */
@UtilityClass
public class BlockTraits {
    /**
     * The from call passes the name and the bounds 0 and 15. The bounds travel with this trait
     * object, not with any block type, so every type whose states hold AGE shares them, and
     * incrementTrait or decrementTrait step a state's value of this one trait.
     */
    public static final IntegerBlockTrait AGE = IntegerBlockTrait.from("age", 0, 15);
    /**
     * Only the class is passed, with no list, so which AttachmentType values the trait holds and
     * which comes first are decided inside EnumBlockTrait.of, not on this line.
     */
    public static final EnumBlockTrait<AttachmentType> ATTACHMENT = EnumBlockTrait.of("attachment", AttachmentType.class);
    /**
     * The explicit list puts Y first, so a state of a type with this trait defaults to the Y axis.
     * PORTAL_AXIS repeats the same enum and list under another name and is still a separate trait.
     */
    public static final EnumBlockTrait<Direction.Axis> AXIS = EnumBlockTrait.of("axis", Direction.Axis.class,
            Direction.Axis.Y, Direction.Axis.X, Direction.Axis.Z);
    public static final IntegerBlockTrait BAMBOO_LEAF_SIZE = IntegerBlockTrait.from("bamboo_leaf_size", 0, 2);
    /**
     * Bounds 0 and 1 give a two-valued integer trait rather than a BooleanBlockTrait, so a state
     * changes it through the int overload of withTrait or through incrementTrait and
     * decrementTrait, not toggleTrait.
     */
    public static final IntegerBlockTrait BAMBOO_STALK_THICKNESS = IntegerBlockTrait.from("bamboo_stalk_thickness", 0, 1);
    public static final IntegerBlockTrait BITE_COUNTER = IntegerBlockTrait.from("bite_counter", 0, 6);
    public static final EnumBlockTrait<Direction> BLOCK_FACE = EnumBlockTrait.of("block_face", Direction.class);
    /**
     * With bounds 0 and 63 this trait and MULTI_FACE_DIRECTION have the widest range in the class.
     * A state is one combination of trait values, so every value a type can take here multiplies
     * its states by the combinations of its other traits.
     */
    public static final IntegerBlockTrait BOOKS_STORED = IntegerBlockTrait.from("books_stored", 0, 63);
    public static final IntegerBlockTrait BRUSHED_PROGRESS = IntegerBlockTrait.from("brushed_progress", 0, 3);
    public static final IntegerBlockTrait CANDLES = IntegerBlockTrait.from("candles", 0, 3);
    /**
     * Boolean traits take only a name. toggleTrait flips them, and withTrait(BooleanBlockTrait,
     * boolean) sets one from a plain boolean.
     */
    public static final BooleanBlockTrait CAN_SUMMON = BooleanBlockTrait.of("can_summon");
    /**
     * The list makes SOUTH the default. SIGN_DIRECTION uses the same enum but passes only the
     * class, so the two traits need not agree in default or in value order.
     */
    public static final EnumBlockTrait<CardinalDirection> CARDINAL_DIRECTION = EnumBlockTrait.of("cardinal_direction", CardinalDirection.class,
            CardinalDirection.SOUTH, CardinalDirection.WEST, CardinalDirection.NORTH, CardinalDirection.EAST);
    /**
     * The values come from Bucket, with no list given, so the order and default follow whatever
     * EnumBlockTrait.of makes of that class.
     */
    public static final EnumBlockTrait<Bucket> CAULDRON_TYPE = EnumBlockTrait.of("cauldron_type", Bucket.class);
    /**
     * It has the same bounds of 0 and 25 as KELP_AGE, TWISTING_VINES_AGE and WEEPING_VINES_AGE,
     * yet each is its own object. So copyTraits from a kelp-age state to a type holding only this
     * trait carries no age value over.
     */
    public static final IntegerBlockTrait CAVE_VINE_AGE = IntegerBlockTrait.from("cave_vine_age", 0, 25);
    /**
     * Kept as an integer from 0 to 15 rather than a Direction, so code that needs a face from it
     * must map the number itself; CHEMISTRY_TABLE_DIRECTION does the same with bounds 0 and 3.
     */
    public static final IntegerBlockTrait CHALKBOARD_DIRECTION = IntegerBlockTrait.from("chalkboard_direction", 0, 15);
    public static final IntegerBlockTrait CHEMISTRY_TABLE_DIRECTION = IntegerBlockTrait.from("chemistry_table_direction", 0, 3);
    public static final IntegerBlockTrait CLUSTER_COUNT = IntegerBlockTrait.from("cluster_count", 0, 3);
    public static final IntegerBlockTrait COMPOSTER_FILL_LEVEL = IntegerBlockTrait.from("composter_fill_level", 0, 8);
    /**
     * The six CONNECTION traits are separate booleans, so a type holding all of them has 2 × 2 × 2
     * × 2 × 2 × 2 = 64 combinations of these alone, before its other traits.
     */
    public static final BooleanBlockTrait CONNECTION_DOWN = BooleanBlockTrait.of("connection_down");
    public static final BooleanBlockTrait CONNECTION_EAST = BooleanBlockTrait.of("connection_east");
    public static final BooleanBlockTrait CONNECTION_NORTH = BooleanBlockTrait.of("connection_north");
    public static final BooleanBlockTrait CONNECTION_SOUTH = BooleanBlockTrait.of("connection_south");
    public static final BooleanBlockTrait CONNECTION_UP = BooleanBlockTrait.of("connection_up");
    public static final BooleanBlockTrait CONNECTION_WEST = BooleanBlockTrait.of("connection_west");
    /**
     * The list starts with WEST and names no UP or DOWN, so its default differs from DIRECTION's,
     * which starts at SOUTH.
     */
    public static final EnumBlockTrait<Direction> CORAL_DIRECTION = EnumBlockTrait.of("coral_direction", Direction.class,
            Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH);
    /**
     * Like BAMBOO_STALK_THICKNESS, its bounds of 0 and 1 make a two-valued integer, changed
     * through the int overloads rather than toggleTrait.
     */
    public static final IntegerBlockTrait CORAL_FAN_DIRECTION = IntegerBlockTrait.from("coral_fan_direction", 0, 1);
    public static final EnumBlockTrait<CrackedState> CRACKED_STATE = EnumBlockTrait.of("cracked_state", CrackedState.class);
    public static final BooleanBlockTrait CRAFTER_CRAFTING = BooleanBlockTrait.of("crafter_crafting");
    public static final EnumBlockTrait<CrafterOrientation> CRAFTER_ORIENTATION = EnumBlockTrait.of("crafter_orientation", CrafterOrientation.class);
    public static final BooleanBlockTrait CRAFTER_TRIGGERED = BooleanBlockTrait.of("crafter_triggered");
    public static final IntegerBlockTrait CREAKING_HEART_STATE = IntegerBlockTrait.from("creaking_heart_state", 0, 2);
    public static final IntegerBlockTrait DEPRECATED = IntegerBlockTrait.from("deprecated", 0, 3);
    /**
     * The list leaves out UP and DOWN and puts SOUTH first. FACING_DIRECTION passes the whole
     * Direction class with no list instead.
     */
    public static final EnumBlockTrait<Direction> DIRECTION = EnumBlockTrait.of("direction", Direction.class,
            Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST);
    public static final BooleanBlockTrait DRIPLEAF_HEAD = BooleanBlockTrait.of("dripleaf_head");
    public static final EnumBlockTrait<DripleafTilt> DRIPLEAF_TILT = EnumBlockTrait.of("dripleaf_tilt", DripleafTilt.class);
    public static final EnumBlockTrait<DripstoneThickness> DRIPSTONE_THICKNESS = EnumBlockTrait.of("dripstone_thickness", DripstoneThickness.class);
    public static final BooleanBlockTrait EXPLODE = BooleanBlockTrait.of("explode");
    /**
     * No list is given, so unlike DIRECTION, CORAL_DIRECTION and TORCH_DIRECTION, the values and
     * default here are whatever EnumBlockTrait.of takes from the Direction class.
     */
    public static final EnumBlockTrait<Direction> FACING_DIRECTION = EnumBlockTrait.of("facing_direction", Direction.class);
    /**
     * The bounds are 0 and 6, narrower than COMPOSTER_FILL_LEVEL's 0 and 8. Separate traits keep
     * separate bounds even where the names look alike.
     */
    public static final IntegerBlockTrait FILL_LEVEL = IntegerBlockTrait.from("fill_level", 0, 6);
    public static final IntegerBlockTrait GROWTH = IntegerBlockTrait.from("growth", 0, 7);
    public static final BooleanBlockTrait HAS_AGE = BooleanBlockTrait.of("has_age");
    public static final BooleanBlockTrait HAS_DRAG_DOWN = BooleanBlockTrait.of("has_drag_down");
    public static final BooleanBlockTrait HAS_END_PORTAL_EYE = BooleanBlockTrait.of("has_end_portal_eye");
    public static final BooleanBlockTrait HAS_INFINIBURN = BooleanBlockTrait.of("has_infiniburn");
    public static final BooleanBlockTrait HAS_MAP = BooleanBlockTrait.of("has_map");
    public static final BooleanBlockTrait HAS_PHOTO = BooleanBlockTrait.of("has_photo");
    public static final BooleanBlockTrait HAS_POST = BooleanBlockTrait.of("has_post");
    public static final BooleanBlockTrait HAS_STABILITY_CHECK = BooleanBlockTrait.of("has_stability_check");
    public static final BooleanBlockTrait HAS_UPDATE = BooleanBlockTrait.of("has_update");
    public static final IntegerBlockTrait HEIGHT = IntegerBlockTrait.from("height", 0, 7);
    public static final IntegerBlockTrait HONEY_LEVEL = IntegerBlockTrait.from("honey_level", 0, 5);
    public static final IntegerBlockTrait HUGE_MUSHROOM_BITS = IntegerBlockTrait.from("huge_mushroom_bits", 0, 15);
    public static final BooleanBlockTrait IS_ACTIVE = BooleanBlockTrait.of("is_active");
    public static final BooleanBlockTrait IS_ATTACHED = BooleanBlockTrait.of("is_attached");
    public static final BooleanBlockTrait IS_BLOOMING = BooleanBlockTrait.of("is_blooming");
    /**
     * IS_BREWING_A, IS_BREWING_B and IS_BREWING_C are three independent flags, so any mix of them
     * can be set at once. A type with all three has 2 × 2 × 2 = 8 combinations of them.
     */
    public static final BooleanBlockTrait IS_BREWING_A = BooleanBlockTrait.of("is_brewing_a");
    public static final BooleanBlockTrait IS_BREWING_B = BooleanBlockTrait.of("is_brewing_b");
    public static final BooleanBlockTrait IS_BREWING_C = BooleanBlockTrait.of("is_brewing_c");
    public static final BooleanBlockTrait IS_BUTTON_PRESSED = BooleanBlockTrait.of("is_button_pressed");
    public static final BooleanBlockTrait IS_CONDITIONAL = BooleanBlockTrait.of("is_conditional");
    public static final BooleanBlockTrait IS_COVERED = BooleanBlockTrait.of("is_covered");
    public static final BooleanBlockTrait IS_DEAD = BooleanBlockTrait.of("is_dead");
    public static final BooleanBlockTrait IS_DISARMED = BooleanBlockTrait.of("is_disarmed");
    public static final BooleanBlockTrait IS_DOOR_HINGE = BooleanBlockTrait.of("is_door_hinge");
    public static final BooleanBlockTrait IS_EXTINGUISHED = BooleanBlockTrait.of("is_extinguished");
    public static final BooleanBlockTrait IS_HANGING = BooleanBlockTrait.of("is_hanging");
    public static final BooleanBlockTrait IS_HEAD_PIECE = BooleanBlockTrait.of("is_head_piece");
    public static final BooleanBlockTrait IS_IN_WALL = BooleanBlockTrait.of("is_in_wall");
    /**
     * IS_OUTPUT_LIT and EXTINGUISHED have other names, so each is a separate key from this one. A
     * state holding one flag answers ensureTrait for another only if its type has that one too.
     */
    public static final BooleanBlockTrait IS_LIT = BooleanBlockTrait.of("is_lit");
    public static final BooleanBlockTrait IS_OCCUPIED = BooleanBlockTrait.of("is_occupied");
    public static final BooleanBlockTrait IS_OMINOUS = BooleanBlockTrait.of("is_ominous");
    public static final BooleanBlockTrait IS_OPEN = BooleanBlockTrait.of("is_open");
    public static final BooleanBlockTrait IS_OUTPUT_LIT = BooleanBlockTrait.of("is_output_lit");
    public static final BooleanBlockTrait IS_OUTPUT_SUBTRACT = BooleanBlockTrait.of("is_output_subtract");
    public static final BooleanBlockTrait IS_PERSISTENT = BooleanBlockTrait.of("is_persistent");
    public static final BooleanBlockTrait IS_POWERED = BooleanBlockTrait.of("is_powered");
    public static final BooleanBlockTrait IS_SUSPENDED = BooleanBlockTrait.of("is_suspended");
    public static final BooleanBlockTrait IS_TOGGLED = BooleanBlockTrait.of("is_toggled");
    public static final BooleanBlockTrait IS_TRIGGERED = BooleanBlockTrait.of("is_triggered");
    public static final BooleanBlockTrait IS_UPPER_BLOCK = BooleanBlockTrait.of("is_upper_block");
    public static final BooleanBlockTrait IS_UPSIDE_DOWN = BooleanBlockTrait.of("is_upside_down");
    public static final IntegerBlockTrait JIGSAW_ROTATION = IntegerBlockTrait.from("jigsaw_rotation", 0, 3);
    public static final IntegerBlockTrait KELP_AGE = IntegerBlockTrait.from("kelp_age", 0, 25);
    public static final EnumBlockTrait<LeverDirection> LEVER_DIRECTION = EnumBlockTrait.of("lever_direction", LeverDirection.class);
    /**
     * The bounds match AGE and REDSTONE_SIGNAL, 0 and 15, but sharing bounds links nothing.
     * copyTraits from a state with AGE never sets LIQUID_DEPTH.
     */
    public static final IntegerBlockTrait LIQUID_DEPTH = IntegerBlockTrait.from("liquid_depth", 0, 15);
    public static final IntegerBlockTrait MOISTURIZED_AMOUNT = IntegerBlockTrait.from("moisturized_amount", 0, 7);
    /**
     * It has the same bounds of 0 and 63 as BOOKS_STORED and the same effect on the number of
     * states of any type holding it.
     */
    public static final IntegerBlockTrait MULTI_FACE_DIRECTION = IntegerBlockTrait.from("multi_face_direction", 0, 63);
    public static final BooleanBlockTrait NATURAL = BooleanBlockTrait.of("natural");
    /**
     * The four PALE_MOSS_CARPET_SIDE traits use the WallConnectionType enum that the four
     * WALL_CONNECTION traits use. Their names differ, so a state holding both kinds keeps a
     * separate value for each.
     */
    public static final EnumBlockTrait<WallConnectionType> PALE_MOSS_CARPET_SIDE_EAST = EnumBlockTrait.of("pale_moss_carpet_side_east", WallConnectionType.class);
    public static final EnumBlockTrait<WallConnectionType> PALE_MOSS_CARPET_SIDE_NORTH = EnumBlockTrait.of("pale_moss_carpet_side_north", WallConnectionType.class);
    public static final EnumBlockTrait<WallConnectionType> PALE_MOSS_CARPET_SIDE_SOUTH = EnumBlockTrait.of("pale_moss_carpet_side_south", WallConnectionType.class);
    public static final EnumBlockTrait<WallConnectionType> PALE_MOSS_CARPET_SIDE_WEST = EnumBlockTrait.of("pale_moss_carpet_side_west", WallConnectionType.class);
    /**
     * It has the same enum and list as AXIS, with Y first. Because it is a separate trait,
     * ensureTrait(PORTAL_AXIS) on a state of a type that has only AXIS is refused.
     */
    public static final EnumBlockTrait<Direction.Axis> PORTAL_AXIS = EnumBlockTrait.of("portal_axis", Direction.Axis.class,
            Direction.Axis.Y, Direction.Axis.X, Direction.Axis.Z);
    public static final IntegerBlockTrait POTENT_SULFUR_STATE = IntegerBlockTrait.from("potent_sulfur_state", 0, 2);
    public static final IntegerBlockTrait POWERED_SHELF_TYPE = IntegerBlockTrait.from("powered_shelf_type", 0, 3);
    public static final IntegerBlockTrait PROPAGULE_STAGE = IntegerBlockTrait.from("propagule_stage", 0, 4);
    public static final EnumBlockTrait<RailDirection> RAIL_DIRECTION = EnumBlockTrait.of("rail_direction", RailDirection.class);
    /**
     * The four REDSTONE side traits take their values from RedstoneSide, not from the
     * WallConnectionType that the wall and carpet side traits use.
     */
    public static final EnumBlockTrait<RedstoneSide> REDSTONE_EAST = EnumBlockTrait.of("redstone_east", RedstoneSide.class);
    public static final EnumBlockTrait<RedstoneSide> REDSTONE_NORTH = EnumBlockTrait.of("redstone_north", RedstoneSide.class);
    /**
     * An integer trait with bounds 0 and 15. incrementTrait and decrementTrait change it one step
     * at a time, and the int overload of withTrait sets it directly.
     */
    public static final IntegerBlockTrait REDSTONE_SIGNAL = IntegerBlockTrait.from("redstone_signal", 0, 15);
    public static final EnumBlockTrait<RedstoneSide> REDSTONE_SOUTH = EnumBlockTrait.of("redstone_south", RedstoneSide.class);
    public static final EnumBlockTrait<RedstoneSide> REDSTONE_WEST = EnumBlockTrait.of("redstone_west", RedstoneSide.class);
    public static final IntegerBlockTrait REHYDRATION_LEVEL = IntegerBlockTrait.from("rehydration_level", 0, 4);
    /**
     * The bounds are 0 and 3, the same as BRUSHED_PROGRESS, CANDLES and VAULT_STATE, which are
     * unrelated traits that only share a range.
     */
    public static final IntegerBlockTrait REPEATER_DELAY = IntegerBlockTrait.from("repeater_delay", 0, 3);
    public static final IntegerBlockTrait RESPAWN_ANCHOR_CHARGE = IntegerBlockTrait.from("respawn_anchor_charge", 0, 4);
    public static final IntegerBlockTrait SCULK_SENSOR_PHASE = IntegerBlockTrait.from("sculk_sensor_phase", 0, 2);
    public static final EnumBlockTrait<SeaGrassType> SEA_GRASS_TYPE = EnumBlockTrait.of("sea_grass_type", SeaGrassType.class);
    public static final IntegerBlockTrait SHELF_MUSHROOM_GROWTH = IntegerBlockTrait.from("shelf_mushroom_growth", 0, 3);
    /**
     * Only the CardinalDirection class is passed, unlike CARDINAL_DIRECTION's explicit list that
     * starts at SOUTH.
     */
    public static final EnumBlockTrait<CardinalDirection> SIGN_DIRECTION = EnumBlockTrait.of("sign_direction", CardinalDirection.class);
    /**
     * Names six RailDirection values with NORTH_SOUTH first, where RAIL_DIRECTION passes only the
     * class, so the two rail traits need not hold the same values or default.
     */
    public static final EnumBlockTrait<RailDirection> SIMPLE_RAIL_DIRECTION = EnumBlockTrait.of("simple_rail_direction", RailDirection.class,
            RailDirection.NORTH_SOUTH, RailDirection.EAST_WEST, RailDirection.ASCENDING_EAST, RailDirection.ASCENDING_WEST, RailDirection.ASCENDING_NORTH, RailDirection.ASCENDING_SOUTH);
    public static final EnumBlockTrait<SlabSlot> SLAB_SLOT = EnumBlockTrait.of("slab_slot", SlabSlot.class);
    public static final IntegerBlockTrait STABILITY = IntegerBlockTrait.from("stability", 0, 7);
    public static final EnumBlockTrait<StairShape> STAIR_SHAPE = EnumBlockTrait.of("stair_shape", StairShape.class);
    public static final IntegerBlockTrait STRUCTURE_BLOCK_TYPE = IntegerBlockTrait.from("structure_block_type", 0, 5);
    public static final BooleanBlockTrait TIP = BooleanBlockTrait.of("tip");
    /**
     * The list gives six Direction values, UP and DOWN among them, and puts UP first, so a state
     * of a type with this trait defaults to UP.
     */
    public static final EnumBlockTrait<Direction> TORCH_DIRECTION = EnumBlockTrait.of("torch_direction", Direction.class,
            Direction.UP, Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN);
    public static final IntegerBlockTrait TRIAL_SPAWNER_STATE = IntegerBlockTrait.from("trial_spawner_state", 0, 5);
    /**
     * TURTLE_EGG_COUNT holds a count as an enum value rather than an integer, so it has no int
     * overload of withTrait and incrementTrait cannot step it.
     */
    public static final EnumBlockTrait<TurtleEggCount> TURTLE_EGG_COUNT = EnumBlockTrait.of("turtle_egg_count", TurtleEggCount.class);
    public static final IntegerBlockTrait TWISTING_VINES_AGE = IntegerBlockTrait.from("twisting_vines_age", 0, 25);
    public static final IntegerBlockTrait VAULT_STATE = IntegerBlockTrait.from("vault_state", 0, 3);
    /**
     * Kept as one integer from 0 to 15 rather than four booleans like the CONNECTION traits, so
     * one value holds the whole setting.
     */
    public static final IntegerBlockTrait VINE_DIRECTION_BITS = IntegerBlockTrait.from("vine_direction_bits", 0, 15);
    /**
     * One trait per side, each with its own value, so the four sides of a state change
     * independently through withTrait.
     */
    public static final EnumBlockTrait<WallConnectionType> WALL_CONNECTION_EAST = EnumBlockTrait.of("wall_connection_east", WallConnectionType.class);
    public static final EnumBlockTrait<WallConnectionType> WALL_CONNECTION_NORTH = EnumBlockTrait.of("wall_connection_north", WallConnectionType.class);
    public static final EnumBlockTrait<WallConnectionType> WALL_CONNECTION_SOUTH = EnumBlockTrait.of("wall_connection_south", WallConnectionType.class);
    public static final EnumBlockTrait<WallConnectionType> WALL_CONNECTION_WEST = EnumBlockTrait.of("wall_connection_west", WallConnectionType.class);
    /**
     * It has the same bounds of 0 and 25 as the other vine and kelp ages. It is the last constant
     * in name order.
     */
    public static final IntegerBlockTrait WEEPING_VINES_AGE = IntegerBlockTrait.from("weeping_vines_age", 0, 25);
}
