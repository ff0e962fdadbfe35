package org.dravavex.api.block;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.component.BooleanBlockStateHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.LightOcclusionShapeHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.ReplaceBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;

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
}
