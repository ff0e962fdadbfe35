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

    @FunctionalInterface
    interface BoxConsumer {
        void accept(float minX, float minY, float minZ, float maxX, float maxY, float maxZ);
    }
}
