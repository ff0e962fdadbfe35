/*
 * Translates block traits into the state names used by Bedrock block states. name() first consults
 * a fixed table of traits whose Bedrock name differs from what their identifier would give, and
 * otherwise derives the name from the trait's identifier, dropping the namespace only when it is
 * "minecraft". The table is built once when the class initialises and cannot be modified
 * afterwards, so lookups need no synchronisation.
 */
package org.dravavex.server.block.trait;

import java.util.Map;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.util.Identifier;

@UtilityClass
public class BedrockBlockTraitNames {
    /**
     * Map.ofEntries builds an immutable map and fails class initialisation on duplicate keys or
     * null entries, so each trait may appear once; values may repeat, as with CHALKBOARD_DIRECTION
     * and CHEMISTRY_TABLE_DIRECTION both giving "direction", or CRAFTER_TRIGGERED and IS_TRIGGERED
     * both giving "triggered_bit", so a name cannot be mapped back to a single trait. Entries such
     * as BLOCK_FACE keep a "minecraft:" prefix in the value itself, which the fallback never
     * produces for an identifier in the minecraft namespace.
     */
    private static final Map<BlockTrait<?>, String> NAMES = Map.ofEntries(
            Map.entry(BlockTraits.AXIS, "pillar_axis"),
            Map.entry(BlockTraits.BLOCK_FACE, "minecraft:block_face"),
            Map.entry(BlockTraits.CARDINAL_DIRECTION, "minecraft:cardinal_direction"),
            Map.entry(BlockTraits.CAULDRON_TYPE, "cauldron_liquid"),
            Map.entry(BlockTraits.DRIPLEAF_TILT, "big_dripleaf_tilt"),
            Map.entry(BlockTraits.SIGN_DIRECTION, "ground_sign_direction"),
            Map.entry(BlockTraits.SIMPLE_RAIL_DIRECTION, "rail_direction"),
            Map.entry(BlockTraits.STAIR_SHAPE, "minecraft:corner"),
            Map.entry(BlockTraits.TORCH_DIRECTION, "torch_facing_direction"),
            Map.entry(BlockTraits.WALL_CONNECTION_EAST, "wall_connection_type_east"),
            Map.entry(BlockTraits.WALL_CONNECTION_NORTH, "wall_connection_type_north"),
            Map.entry(BlockTraits.WALL_CONNECTION_SOUTH, "wall_connection_type_south"),
            Map.entry(BlockTraits.WALL_CONNECTION_WEST, "wall_connection_type_west"),
            Map.entry(BlockTraits.CHALKBOARD_DIRECTION, "direction"),
            Map.entry(BlockTraits.CHEMISTRY_TABLE_DIRECTION, "direction"),
            Map.entry(BlockTraits.MULTI_FACE_DIRECTION, "multi_face_direction_bits"),
            Map.entry(BlockTraits.SHELF_MUSHROOM_GROWTH, "growth"),
            Map.entry(BlockTraits.CONNECTION_DOWN, "minecraft:connection_down"),
            Map.entry(BlockTraits.CONNECTION_EAST, "minecraft:connection_east"),
            Map.entry(BlockTraits.CONNECTION_NORTH, "minecraft:connection_north"),
            Map.entry(BlockTraits.CONNECTION_SOUTH, "minecraft:connection_south"),
            Map.entry(BlockTraits.CONNECTION_UP, "minecraft:connection_up"),
            Map.entry(BlockTraits.CONNECTION_WEST, "minecraft:connection_west"),
            Map.entry(BlockTraits.CRAFTER_CRAFTING, "crafting"),
            Map.entry(BlockTraits.CRAFTER_TRIGGERED, "triggered_bit"),
            Map.entry(BlockTraits.DRIPLEAF_HEAD, "big_dripleaf_head"),
            Map.entry(BlockTraits.EXPLODE, "explode_bit"),
            Map.entry(BlockTraits.HAS_AGE, "age_bit"),
            Map.entry(BlockTraits.HAS_END_PORTAL_EYE, "end_portal_eye_bit"),
            Map.entry(BlockTraits.HAS_INFINIBURN, "infiniburn_bit"),
            Map.entry(BlockTraits.HAS_MAP, "item_frame_map_bit"),
            Map.entry(BlockTraits.HAS_PHOTO, "item_frame_photo_bit"),
            Map.entry(BlockTraits.HAS_POST, "wall_post_bit"),
            Map.entry(BlockTraits.HAS_STABILITY_CHECK, "stability_check"),
            Map.entry(BlockTraits.HAS_UPDATE, "update_bit"),
            Map.entry(BlockTraits.IS_ACTIVE, "active"),
            Map.entry(BlockTraits.IS_ATTACHED, "attached_bit"),
            Map.entry(BlockTraits.IS_BLOOMING, "bloom"),
            Map.entry(BlockTraits.IS_BREWING_A, "brewing_stand_slot_a_bit"),
            Map.entry(BlockTraits.IS_BREWING_B, "brewing_stand_slot_b_bit"),
            Map.entry(BlockTraits.IS_BREWING_C, "brewing_stand_slot_c_bit"),
            Map.entry(BlockTraits.IS_BUTTON_PRESSED, "button_pressed_bit"),
            Map.entry(BlockTraits.IS_CONDITIONAL, "conditional_bit"),
            Map.entry(BlockTraits.IS_COVERED, "covered_bit"),
            Map.entry(BlockTraits.IS_DEAD, "dead_bit"),
            Map.entry(BlockTraits.IS_DISARMED, "disarmed_bit"),
            Map.entry(BlockTraits.IS_DOOR_HINGE, "door_hinge_bit"),
            Map.entry(BlockTraits.IS_EXTINGUISHED, "extinguished"),
            Map.entry(BlockTraits.IS_HANGING, "hanging"),
            Map.entry(BlockTraits.IS_HEAD_PIECE, "head_piece_bit"),
            Map.entry(BlockTraits.IS_IN_WALL, "in_wall_bit"),
            Map.entry(BlockTraits.IS_LIT, "lit"),
            Map.entry(BlockTraits.IS_OCCUPIED, "occupied_bit"),
            Map.entry(BlockTraits.IS_OMINOUS, "ominous"),
            Map.entry(BlockTraits.IS_OPEN, "open_bit"),
            Map.entry(BlockTraits.IS_OUTPUT_LIT, "output_lit_bit"),
            Map.entry(BlockTraits.IS_OUTPUT_SUBTRACT, "output_subtract_bit"),
            Map.entry(BlockTraits.IS_PERSISTENT, "persistent_bit"),
            Map.entry(BlockTraits.IS_POWERED, "powered_bit"),
            Map.entry(BlockTraits.IS_SUSPENDED, "suspended_bit"),
            Map.entry(BlockTraits.IS_TOGGLED, "toggle_bit"),
            Map.entry(BlockTraits.IS_TRIGGERED, "triggered_bit"),
            Map.entry(BlockTraits.IS_UPPER_BLOCK, "upper_block_bit"),
            Map.entry(BlockTraits.IS_UPSIDE_DOWN, "upside_down_bit")
    );

    /**
     * The table always wins over the identifier; a trait absent from it gets its name from its
     * identifier instead. A minecraft-namespaced identifier yields just its name part, while one
     * in any other namespace yields the identifier's full string form, namespace included.
     */
    public static String name(BlockTrait<?> trait) {
        String name = NAMES.get(trait);
        if (name != null) {
            return name;
        }
        Identifier id = trait.getName();
        // The comparison is exact and case-sensitive, so only a namespace spelled exactly
        // "minecraft" is stripped.
        return id.getNamespace().equals("minecraft") ? id.getName() : id.toString();
    }
}
