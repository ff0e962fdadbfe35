package org.dravavex.server.block;

import java.util.Objects;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponent;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.level.Level;
import org.dravavex.math.vector.Vector3i;

/**
 * A position of a level with the two layer states it holds, or would hold.
 */
public class CloudBlock implements Block {
    @Getter
    private final Level level;
    @Getter
    private final Vector3i position;
    private final BlockState[] states;

    public CloudBlock(Level level, Vector3i position, BlockState[] states) {
        this.level = Objects.requireNonNull(level, "level");
        this.position = Objects.requireNonNull(position, "position");
        if (states.length != 2) {
            throw new IllegalArgumentException("A block requires exactly two layers");
        }
        this.states = states.clone();
    }

    @Override
    public BlockState getState() {
        return this.states[0];
    }

    @Override
    public BlockState getSecondaryState() {
        return this.states[1];
    }

    @Override
    public <T> T requireComponent(BlockComponent<T> key) {
        return this.level.getServer().getBlockRegistry().requireComponent(this.states[0].getType(), key);
    }
}
