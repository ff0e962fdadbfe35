package org.dravavex.api.util;

/**
 * A block-local shape made of boxes.
 */
public interface VoxelShape {

    boolean isEmpty();

    /**
     * Hands every box to the consumer, in the shape's own order.
     */
    void forEachBox(BoxConsumer consumer);

    VoxelShape move(float x, float y, float z);

    /**
     * The smallest box around all boxes of the shape.
     */
    BoundingBox bounds();

    /**
     * The part of the shape that touches the block's face, stretched through the whole block
     * along the face's axis, so faces of neighbouring blocks compare in one space.
     */
    VoxelShape getFaceShape(Direction face);

    /**
     * Whether any box of the shape meets the box, in the shape's own space.
     */
    boolean overlaps(BoundingBox box);

    /**
     * Whether every point of the other shape lies in this one.
     */
    boolean covers(VoxelShape other);

    @FunctionalInterface
    interface BoxConsumer {
        void accept(float minX, float minY, float minZ, float maxX, float maxY, float maxZ);
    }
}
