/*
 * An eye of ender signal that moves only by its own motion. It has no physics and no collisions,
 * and it ignores all damage. Each tick, while it is alive and moving, it advances before the base
 * tick runs.
 */
package org.dravavex.server.entity.projectile;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.projectile.EyeOfEnderSignal;
import org.dravavex.api.level.Location;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.event.entity.CloudEntityDamageEvent;

public class EntityEyeOfEnderSignal extends CloudEntity implements EyeOfEnderSignal {

    public EntityEyeOfEnderSignal(EntityType<EyeOfEnderSignal> type, Location location) {
        super(type, location);
        this.noPhysics = true;
    }

    @Override
    public boolean canCollide() {
        return false;
    }

    @Override
    protected boolean hasMovementEntityCollisions() {
        return false;
    }

    @Override
    protected boolean applyDamage(CloudEntityDamageEvent ev) {
        return false;
    }

    @Override
    protected boolean tickEntity(int currentTick, int elapsedTicks) {
        if (isAlive() && getMotion().lengthSquared() > 0) {
            // Motion is scaled by elapsedTicks so skipped ticks catch up: with 3 elapsed ticks it
            // moves three times its per-tick motion.
            this.move(getMotion().mul(elapsedTicks));
        }
        return super.tickEntity(currentTick, elapsedTicks);
    }
}
