package org.dravavex.api.block;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.component.AttackBlockHandler;
import org.dravavex.api.block.component.BlockAfterBreakHandler;
import org.dravavex.api.block.component.BlockDestroyHandler;
import org.dravavex.api.block.component.BlockExplosionHandler;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.BlockSupportShapeHandler;
import org.dravavex.api.block.component.BooleanBlockHandler;
import org.dravavex.api.block.component.BooleanBlockStateHandler;
import org.dravavex.api.block.component.CollisionShapeHandler;
import org.dravavex.api.block.component.ComparatorOutputHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.EntityBlockHandler;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.IgnitedStateHandler;
import org.dravavex.api.block.component.LightOcclusionShapeHandler;
import org.dravavex.api.block.component.LiquidChangeBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.block.component.PlaceBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.ProjectileHitBlockHandler;
import org.dravavex.api.block.component.RedstoneConnectionHandler;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.ReplaceBlockHandler;
import org.dravavex.api.block.component.ResourceCountBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.block.component.VoxelShapeBlockHandler;

@UtilityClass
public class BlockComponents {
    public static final BlockComponent<SurviveBlockHandler> CAN_SURVIVE = BlockComponent.of("can_survive");
    public static final BlockComponent<ReplaceBlockHandler> CAN_BE_REPLACED = BlockComponent.of("can_be_replaced");
    /**
     * The signal a block gives towards the face it is asked from.
     */
    public static final BlockComponent<RedstoneSignalHandler> GET_REDSTONE_SIGNAL = BlockComponent.of("get_redstone_signal");
    /**
     * The signal a block gives through the block on that face.
     */
    public static final BlockComponent<RedstoneSignalHandler> GET_DIRECT_REDSTONE_SIGNAL = BlockComponent.of("get_direct_redstone_signal");
    public static final BlockComponent<BooleanBlockStateHandler> CONDUCTS_REDSTONE = BlockComponent.of("conducts_redstone");
    public static final BlockComponent<NoteBlockInstrument> NOTE_BLOCK_INSTRUMENT = BlockComponent.of("note_block_instrument");
    public static final BlockComponent<LightOcclusionShapeHandler> GET_LIGHT_OCCLUSION_SHAPE = BlockComponent.of("get_light_occlusion_shape");
    /**
     * Runs once a block of the type is placed where another type stood.
     */
    public static final BlockComponent<ComplexBlockHandler> ON_ADDED = BlockComponent.of("on_added");
    /**
     * Runs once a block of the type is replaced by another type.
     */
    public static final BlockComponent<ComplexBlockHandler> ON_REMOVE = BlockComponent.of("on_remove");
    /**
     * Runs once a block of the type changes to another state of the type.
     */
    public static final BlockComponent<ComplexBlockHandler> ON_STATE_CHANGED = BlockComponent.of("on_state_changed");
    public static final BlockComponent<NeighborBlockHandler> ON_NEIGHBOUR_CHANGED = BlockComponent.of("on_neighbour_changed");
    /**
     * Runs on an update scheduled for the block.
     */
    public static final BlockComponent<TickBlockHandler> ON_TICK = BlockComponent.of("on_tick");
    public static final BlockComponent<TickBlockHandler> ON_RANDOM_TICK = BlockComponent.of("on_random_tick");

    // region Hooks of placing, using, breaking and what happens to a block

    /**
     * The state a placement puts down, from the item's state, the clicked face and the player.
     */
    public static final BlockComponent<PlacementStateHandler> RESOLVE_PLACEMENT_STATE = BlockComponent.of("resolve_placement_state");
    /**
     * Writes a placed block into the level.
     */
    public static final BlockComponent<PlaceBlockHandler> ON_PLACE = BlockComponent.of("on_place");
    /**
     * Whether the type may be placed at a position at all, before its state is resolved.
     */
    public static final BlockComponent<BooleanBlockHandler> CAN_BE_PLACED = BlockComponent.of("can_be_placed");
    public static final BlockComponent<UseBlockHandler> USE = BlockComponent.of("use");
    public static final BlockComponent<AttackBlockHandler> ATTACK = BlockComponent.of("attack");
    /**
     * Runs when an entity starts to mine the block.
     */
    public static final BlockComponent<EntityBlockHandler> ON_START_MINING = BlockComponent.of("on_start_mining");
    public static final BlockComponent<BlockLootHandler> GET_LOOT = BlockComponent.of("get_loot");
    /**
     * The loot of a block a creative player breaks.
     */
    public static final BlockComponent<BlockLootHandler> GET_CREATIVE_LOOT = BlockComponent.of("get_creative_loot");
    /**
     * How many of its own item the default loot drops.
     */
    public static final BlockComponent<ResourceCountBlockHandler> GET_RESOURCE_COUNT = BlockComponent.of("get_resource_count");
    public static final BlockComponent<PickBlockHandler> GET_PICK_BLOCK = BlockComponent.of("get_pick_block");
    /**
     * Takes a broken block out of the level.
     */
    public static final BlockComponent<BlockDestroyHandler> ON_DESTROY = BlockComponent.of("on_destroy");
    public static final BlockComponent<BlockAfterBreakHandler> AFTER_BREAK = BlockComponent.of("after_break");
    public static final BlockComponent<BlockExplosionHandler> ON_EXPLOSION_HIT = BlockComponent.of("on_explosion_hit");
    public static final BlockComponent<ProjectileHitBlockHandler> ON_PROJECTILE_HIT = BlockComponent.of("on_projectile_hit");
    public static final BlockComponent<EntityInsideBlockHandler> ON_ENTITY_INSIDE = BlockComponent.of("on_entity_inside");
    /**
     * The part of the block an entity must be in to be inside it.
     */
    public static final BlockComponent<VoxelShapeBlockHandler> INSIDE_SHAPE = BlockComponent.of("inside_shape");
    public static final BlockComponent<LiquidChangeBlockHandler> ON_LIQUID_CHANGED = BlockComponent.of("on_liquid_changed");
    public static final BlockComponent<FertilizeBlockHandler> FERTILIZE = BlockComponent.of("fertilize");
    /**
     * Runs when the redstone power around the block may have changed.
     */
    public static final BlockComponent<ComplexBlockHandler> ON_REDSTONE_UPDATE = BlockComponent.of("on_redstone_update");
    public static final BlockComponent<ComparatorOutputHandler> GET_COMPARATOR_OUTPUT = BlockComponent.of("get_comparator_output");
    public static final BlockComponent<RedstoneConnectionHandler> CONNECTS_TO_REDSTONE_WIRE = BlockComponent.of("connects_to_redstone_wire");
    /**
     * Whether a state can hold a block hung on or standing on it, such as a banner.
     */
    public static final BlockComponent<BooleanBlockStateHandler> IS_SOLID_SUPPORT = BlockComponent.of("is_solid_support");
    public static final BlockComponent<IgnitedStateHandler> GET_IGNITED_STATE = BlockComponent.of("get_ignited_state");
    public static final BlockComponent<ComplexBlockHandler> START_FALLING = BlockComponent.of("start_falling");
    /**
     * The infested type that hides a silverfish in a block of this type.
     */
    public static final BlockComponent<BlockType> INFESTED_VARIANT = BlockComponent.of("infested_variant");
    /**
     * The type an infested type looks like.
     */
    public static final BlockComponent<BlockType> INFESTATION_HOST = BlockComponent.of("infestation_host");
    public static final BlockComponent<CollisionShapeHandler> GET_COLLISION_SHAPE = BlockComponent.of("get_collision_shape");
    /**
     * The shape whose faces hold other blocks.
     */
    public static final BlockComponent<BlockSupportShapeHandler> GET_SUPPORT_SHAPE = BlockComponent.of("get_support_shape");

    // endregion
}
