/*
 * Tracks one block being broken: its position, expected state, tool, face, summed progress and the
 * tick of the last accepted input. Each update returns a new record instead of changing this one.
 * advance adds progress for each newer tick, canConfirmPrediction checks the sum against a
 * threshold, and continueAfterBreak starts a fresh session when a different block remains.
 */
package org.dravavex.server.player.handler;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;

public record BlockBreakSession(
        Vector3i position,
        BlockState state,
        ItemStack tool,
        Direction face,
        double progress,
        long inputTick
) {
    /**
     * Progress is a running sum of advance calls, so three steps of 0.25 give 0.75 and pass, while
     * two give 0.5 and do not.
     */
    private static final double MINIMUM_PREDICTION_PROGRESS = 0.65;

    public boolean matches(Vector3i position) {
        return this.position.equals(position);
    }

    public boolean matches(Vector3i position, BlockState state, ItemStack tool) {
        return this.matches(position) && this.state.equals(state) && this.tool.equals(tool);
    }

    public BlockBreakSession advance(Direction face, double progress, long inputTick) {
        // An input whose tick is no newer than the stored one is dropped, so a repeated or
        // out-of-order tick cannot add its progress twice.
        if (inputTick <= this.inputTick) {
            return this;
        }

        // Only the face, progress and tick change; position, state and tool stay fixed for the
        // whole session.
        return new BlockBreakSession(
                this.position,
                this.state,
                this.tool,
                face,
                this.progress + progress,
                inputTick
        );
    }

    public boolean canConfirmPrediction() {
        return this.progress >= MINIMUM_PREDICTION_PROGRESS;
    }

    @Nullable
    public BlockBreakSession continueAfterBreak(BlockState remaining, ItemStack tool) {
        // Air is compared by identity. A liquid, or a state equal to the one just broken, ends the
        // session with null.
        if (remaining == BlockStates.AIR || remaining.getType().isLiquid() || remaining.equals(this.state)) {
            return null;
        }

        // Progress restarts at 0 but the old tick is kept, so the next advance still needs a newer
        // tick.
        return new BlockBreakSession(
                this.position,
                remaining,
                tool,
                this.face,
                0,
                this.inputTick
        );
    }
}
