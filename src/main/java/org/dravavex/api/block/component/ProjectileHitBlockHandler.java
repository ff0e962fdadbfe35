/*
 * Reacts to a projectile striking a block, and is given the hit result rather than the block
 * itself.
 */
package org.dravavex.api.block.component;

import org.dravavex.api.entity.projectile.Projectile;
import org.dravavex.api.util.BlockHitResult;

/**
 * A projectile hit the block.
 */
@FunctionalInterface
public interface ProjectileHitBlockHandler {
    void execute(BlockHitResult hit, Projectile projectile);
}
