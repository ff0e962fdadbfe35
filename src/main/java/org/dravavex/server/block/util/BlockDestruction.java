package org.dravavex.server.block.util;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.level.Level;

/**
 * Pairs a destroyed block with any companion block managed by the platform.
 */
@UtilityClass
public class BlockDestruction {

    /**
     * Removes {@code block} and its companion without letting the natural neighbour update make pairs survive.
     *
     * @param block removed block
     * @param other companion block, or absent
     */
    public static void removePair(Block block, @Nullable Block other) {
        // With no companion, only this block is removed, with the default set call and no separate
        // break effect.
        if (other == null) {
            block.set(BlockStates.AIR);
            return;
        }

        // Captured before removal, because the break effect is played with the companion's former
        // state.
        BlockState otherState = other.getState();
        // Both blocks are cleared before either neighbour update runs, so neither half reacts
        // while its partner still stands.
        block.set(BlockStates.AIR, false, false);
        other.set(BlockStates.AIR, false, false);

        Level level = block.getLevel();
        level.playBlockBreakEffect(other.getPosition(), otherState);
        level.updateAround(block.getPosition());
        level.updateAround(other.getPosition());
    }
}
