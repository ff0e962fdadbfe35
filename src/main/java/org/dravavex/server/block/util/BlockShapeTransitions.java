package org.dravavex.server.block.util;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.level.CloudLevel;

/**
 * What a block that changes shape does to the entities it reaches.
 */
@UtilityClass
public class BlockShapeTransitions {

    /**
     * Lifts onto the new shape's top the entities it reaches that the old shape did not, as when
     * mud turns into a full block of clay under them.
     */
    public static void pushEntitiesUp(CloudLevel level, Vector3i position, BlockState from, BlockState to) {
        VoxelShape before = from.getCollisionShape().move(position.getX(), position.getY(), position.getZ());
        VoxelShape after = to.getCollisionShape().move(position.getX(), position.getY(), position.getZ());
        if (after.isEmpty()) {
            return;
        }
        float top = after.bounds().getMaxY();
        for (Entity entity : level.getNearbyEntities(after.bounds())) {
            BoundingBox box = entity.getBoundingBox();
            if (entity instanceof CloudEntity cloudEntity && after.overlaps(box) && !before.overlaps(box)) {
                cloudEntity.setPosition(entity.getPosition().add(0, top - box.getMinY(), 0));
            }
        }
    }
}
