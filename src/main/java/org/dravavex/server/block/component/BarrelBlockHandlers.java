package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.server.container.screen.CloudBlockStorageScreen;
import org.dravavex.server.player.CloudPlayer;

/**
 * The barrel, whose slots live in a BarrelBlockEntity.
 */
@UtilityClass
public class BarrelBlockHandlers {

    /**
     * A player opens the barrel's screen.
     */
    public final UseBlockHandler USE = (block, player, face, item) -> {
        if (!(player instanceof CloudPlayer client)) {
            return false;
        }
        client.openInventory(CloudBlockStorageScreen.barrel(client, block));
        return true;
    };
}
