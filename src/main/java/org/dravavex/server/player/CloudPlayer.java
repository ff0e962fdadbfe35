package org.dravavex.server.player;

import org.dravavex.api.player.Player;
import org.dravavex.server.entity.CloudEntity;

/**
 * A connected player, as an entity of its level.
 */
public abstract class CloudPlayer extends CloudEntity implements Player {
}
