/*
 * Ties a level position to two layer states, index 0 the primary and index 1 the secondary.
 * Components and shapes are looked up in the server's block registry by the primary state's type.
 * Face sturdiness compares a face of the support shape with a whole face or with a centred strip.
 */
package org.dravavex.server.block;

import java.util.Objects;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponent;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.SupportType;
import org.dravavex.api.block.component.BlockShapeContext;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.collision.CloudVoxelShapes;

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
        // Any other length is refused, so the two state getters can index 0 and 1 without checks.
        if (states.length != 2) {
            throw new IllegalArgumentException("A block requires exactly two layers");
        }
        // The array is copied, so later writes to the caller's array leave this block unchanged.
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
        // Only the primary state's type chooses the component; the secondary layer plays no part.
        return this.level.getServer().getBlockRegistry().requireComponent(this.states[0].getType(), key);
    }

    // region Components and shapes of the block's type

    /**
     * The middle of a face, two sixteenths wide, that a block hung on its centre needs.
     */
    private static final float CENTER_MIN = 7f / 16;
    private static final float CENTER_MAX = 9f / 16;

    @Override
    public <T> @Nullable T getComponent(BlockComponent<T> key) {
        return this.level.getServer().getBlockRegistry().getComponent(this.states[0].getType(), key);
    }

    @Override
    public VoxelShape getCollisionShape(CollisionContext context) {
        return requireComponent(BlockComponents.GET_COLLISION_SHAPE).execute(this.states[0], BlockShapeContext.of(this.position), context);
    }

    @Override
    public boolean isFaceSturdy(Direction face, SupportType support) {
        VoxelShape shape = requireComponent(BlockComponents.GET_SUPPORT_SHAPE)
                .execute(this.states[0], BlockShapeContext.of(this.position)).getFaceShape(face);
        // FULL needs the face shape to be a whole block face; any other support type needs only
        // the centred strip to be covered.
        if (support == SupportType.FULL) {
            return CloudVoxelShapes.isFullBlock(shape);
        }
        // The strip spans the face's own axis fully and 7/16 to 9/16 on the other two; for an UP
        // or DOWN face it is x 7/16–9/16, y 0–1, z 7/16–9/16.
        return shape.covers(switch (face.getAxis()) {
            case X -> CloudVoxelShapes.box(0, CENTER_MIN, CENTER_MIN, 1, CENTER_MAX, CENTER_MAX);
            case Y -> CloudVoxelShapes.box(CENTER_MIN, 0, CENTER_MIN, CENTER_MAX, 1, CENTER_MAX);
            case Z -> CloudVoxelShapes.box(CENTER_MIN, CENTER_MIN, 0, CENTER_MAX, CENTER_MAX, 1);
        });
    }

    // endregion
}
