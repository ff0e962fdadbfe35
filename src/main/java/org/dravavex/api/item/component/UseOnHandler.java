package org.dravavex.api.item.component;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

/**
 * Using the held item on a face of a block; the result replaces the held stack.
 */
@FunctionalInterface
public interface UseOnHandler {

    ItemStack execute(ItemStack item, Entity user, Vector3i position, Direction face, Vector3f clickPosition);
}
