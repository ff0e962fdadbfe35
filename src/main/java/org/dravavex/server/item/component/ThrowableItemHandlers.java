package org.dravavex.server.item.component;

import java.util.concurrent.ThreadLocalRandom;

import lombok.experimental.UtilityClass;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.server.player.CloudPlayer;

/**
 * Items a player throws.
 */
@UtilityClass
public class ThrowableItemHandlers {

    /**
     * The motion of a thrown item: along the player's look at the speed, each axis spread by up to
     * the inaccuracy, scaled as the speed is.
     */
    public static Vector3f launchMotion(CloudPlayer player, float speed, float inaccuracy) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        Vector3f spread = Vector3f.from(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).mul(0.0075f * inaccuracy);
        return player.getDirectionVector().add(spread).mul(speed);
    }

    /**
     * The sound of the throw, heard at the player.
     */
    public static void playThrowSound(CloudPlayer player, SoundEvent sound) {
        player.getLevel().addLevelSoundEvent(player.getPosition(), sound, -1, player.getType());
    }
}
