/*
 * Holds one block position's two layers, primary and secondary, as a snapshot that can be tested
 * for placement in a level and rotated or mirrored. isSupported first checks the height bounds and
 * whether the two layers can coexist, then runs the CAN_SURVIVE component against a trial block
 * built from the snapshot. Rotation and mirroring transform each layer and reuse this instance
 * when neither layer changes.
 */
package org.dravavex.server.block;

import java.util.Objects;
import java.util.Optional;

import lombok.ToString;

import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockSnapshot;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.data.BlockData;
import org.dravavex.api.level.Level;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.api.util.data.BlockMirror;
import org.dravavex.api.util.data.BlockRotation;
import org.dravavex.math.vector.Vector3i;

@ToString
public class CloudBlockSnapshot implements BlockSnapshot {

    private final BlockState primary;
    private final BlockState secondary;

    public CloudBlockSnapshot(BlockState primary, BlockState secondary) {
        this.primary = Objects.requireNonNull(primary, "primary");
        this.secondary = Objects.requireNonNull(secondary, "secondary");
    }

    /**
     * Index 0 becomes the primary layer and index 1 the secondary; any other length throws.
     */
    public CloudBlockSnapshot(BlockState[] states) {
        Objects.requireNonNull(states, "states");
        if (states.length != 2) {
            throw new IllegalArgumentException("A block snapshot requires exactly two layers");
        }
        this.primary = Objects.requireNonNull(states[0], "primary");
        this.secondary = Objects.requireNonNull(states[1], "secondary");
    }

    @Override
    public <D extends BlockData> Optional<D> getData(Class<D> dataType) {
        // Passes the snapshot itself, together with the requested type, to CloudBlockData.get.
        return CloudBlockData.get(this, dataType);
    }

    @Override
    public BlockState getState(BlockLayer layer) {
        return switch (layer) {
            case PRIMARY -> this.primary;
            case SECONDARY -> this.secondary;
        };
    }

    @Override
    public boolean isSupported(Level level, Vector3i position) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(position, "position");
        // The height range is half-open: getMinHeight is allowed, but getMaxHeight is already out
        // of bounds.
        if (position.getY() < level.getMinHeight() || position.getY() >= level.getMaxHeight()
                || !BlockLayerRules.canCoexist(this.primary, this.secondary)) {
            return false;
        }

        BlockRegistry registry = level.getServer().getBlockRegistry();
        // The trial block carries both layers, so the primary's survival check sees the secondary
        // as well.
        CloudBlock proposed = new CloudBlock(level, position, new BlockState[] {this.primary, this.secondary});
        if (!registry.requireComponent(this.primary.getType(), BlockComponents.CAN_SURVIVE).execute(proposed)) {
            return false;
        }
        // Compared by identity with the AIR constant; an empty secondary layer needs no survival
        // check of its own.
        if (this.secondary == BlockStates.AIR) {
            return true;
        }

        // The secondary layer must also survive on its own as a primary block
        CloudBlock coexisting = new CloudBlock(level, position, new BlockState[] {this.secondary, BlockStates.AIR});
        return registry.requireComponent(this.secondary.getType(), BlockComponents.CAN_SURVIVE)
                .execute(coexisting);
    }

    @Override
    public BlockSnapshot rotate(BlockRotation rotation) {
        BlockState primary = this.primary.rotate(rotation);
        BlockState secondary = this.secondary.rotate(rotation);
        // Identity comparison means a transform that leaves both states unchanged allocates
        // nothing and returns this.
        return primary == this.primary && secondary == this.secondary ? this : new CloudBlockSnapshot(primary, secondary);
    }

    @Override
    public BlockSnapshot mirror(BlockMirror mirror) {
        BlockState primary = this.primary.mirror(mirror);
        BlockState secondary = this.secondary.mirror(mirror);
        return primary == this.primary && secondary == this.secondary ? this : new CloudBlockSnapshot(primary, secondary);
    }
}
