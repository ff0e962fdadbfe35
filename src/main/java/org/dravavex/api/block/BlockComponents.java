package org.dravavex.api.block;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.component.BooleanBlockStateHandler;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.ReplaceBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;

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
}
