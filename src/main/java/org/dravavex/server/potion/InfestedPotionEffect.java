/*
 * Spawns silverfish from a living entity each time onHurt is called, with a 10% chance per call.
 * When it fires, one or two silverfish appear at the entity's mid-height, each with a random yaw.
 * Each is launched along the entity's facing direction, turned by a random angle around the
 * vertical axis.
 */
package org.dravavex.server.potion;

import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.hostile.Silverfish;
import org.dravavex.api.event.entity.CreatureSpawnEvent;
import org.dravavex.api.event.entity.CreatureSpawnReason;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.CloudLivingEntity;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.registry.CloudEntityRegistry;

@UtilityClass
public class InfestedPotionEffect {
    private static final float SPAWN_CHANCE = 0.1F;

    public static void onHurt(CloudLivingEntity entity) {
        CloudLevel level = entity.getLevel();
        if (level == null || entity.isClosed()) {
            return;
        }
        RandomGenerator random = level.getRandom();
        // nextFloat lies in [0, 1), so only values below 0.1 go on, which gives a 10% chance.
        if (random.nextFloat() >= SPAWN_CHANCE) {
            return;
        }

        Vector3f origin = entity.getPosition().add(0, entity.getHeight() * 0.5F, 0);
        // The horizontal parts of the facing vector are scaled by 0.3 and the vertical part by
        // 0.45, so (1, 0, 0) becomes (0.3, 0, 0).
        Vector3f spread = entity.getDirectionVector().mul(0.3F, 0.45F, 0.3F);
        // nextInt(1, 3) yields 1 or 2. The closed and same-level checks run before each spawn, not
        // only once at the start.
        for (int i = 0, count = random.nextInt(1, 3); i < count && !entity.isClosed()
                && entity.getLevel() == level; i++) {
            Location location = Location.from(origin, random.nextFloat() * 360F, 0, level);
            Silverfish silverfish = CloudEntityRegistry.get().newEntity(EntityTypes.SILVERFISH, location);
            CloudEntity cloudEntity = (CloudEntity) silverfish;
            cloudEntity.setMotion(rotateLaunch(spread,
                    random.nextDouble(-(Math.PI / 2), Math.PI / 2)));
            if (cloudEntity.spawn(new CreatureSpawnEvent(silverfish, CreatureSpawnReason.POTION_EFFECT))) {
                // The sound plays once for each spawn that succeeds.
                level.playSound(origin, SoundTypes.MOB_SILVERFISH_HIT);
            }
        }
    }

    /**
     * Rotates the vector about the Y axis and keeps its height; for example, (0.3, 0, 0) at π/2
     * becomes (0, 0, -0.3).
     */
    private static Vector3f rotateLaunch(Vector3f launch, double angle) {
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        return Vector3f.from(
                launch.getX() * cos + launch.getZ() * sin,
                launch.getY(),
                launch.getZ() * cos - launch.getX() * sin
        );
    }
}
