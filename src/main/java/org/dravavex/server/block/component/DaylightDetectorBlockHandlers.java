/*
 * Runs a daylight detector. Adding the block creates its block entity if the position has none. A
 * use toggles between the normal and inverted types, loot is always one normal detector, and the
 * redstone signal is read from the REDSTONE_SIGNAL trait of the state.
 */
package org.dravavex.server.block.component;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

@UtilityClass
public class DaylightDetectorBlockHandlers {
    public final ComplexBlockHandler ON_ADDED = block -> {
        if (block.getLevel().getBlockEntity(block.getPosition()) == null) {
            CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.DAYLIGHT_DETECTOR, block);
        }
    };

    /**
     * Passes true when the current type is the normal one, so each use flips the mode. Only
     * survival or creative players get a result of true.
     */
    public final UseBlockHandler USE = (block, player, face, item) -> player != null
            && (player.isSurvival() || player.isCreative())
            && setInverted(block, block.getState().getType() == BlockTypes.DAYLIGHT_DETECTOR);

    /**
     * Even an inverted detector drops the normal detector item.
     */
    public final BlockLootHandler GET_LOOT = (block, ctx) -> List.of(ItemStack.from(BlockStates.DAYLIGHT_DETECTOR));

    /**
     * The signal its block entity keeps in the state.
     */
    public final RedstoneSignalHandler GET_REDSTONE_SIGNAL = (block, face) -> block.getState().ensureTrait(BlockTraits.REDSTONE_SIGNAL);

    /**
     * Returns false for any other block type and true otherwise, even when the mode already
     * matches and nothing is written. copyTraits carries the current traits, including the signal,
     * onto the new type.
     */
    public boolean setInverted(Block block, boolean inverted) {
        BlockState state = block.getState();
        if (state.getType() != BlockTypes.DAYLIGHT_DETECTOR && state.getType() != BlockTypes.DAYLIGHT_DETECTOR_INVERTED) {
            return false;
        }
        if (inverted != (state.getType() == BlockTypes.DAYLIGHT_DETECTOR_INVERTED)) {
            BlockState replacement = inverted ? BlockTypes.DAYLIGHT_DETECTOR_INVERTED.getDefaultState() : BlockTypes.DAYLIGHT_DETECTOR.getDefaultState();
            block.set(replacement.copyTraits(state), true, false);
        }
        return true;
    }
}
