package org.dravavex.server.block.component;

import java.util.function.BiFunction;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.server.container.screen.CloudInventoryScreen;
import org.dravavex.server.player.CloudPlayer;

/**
 * The blocks whose use opens their window: the barrel, the dispenser, the hopper, the loom, the
 * stonecutter, the cartography table and the grindstone.
 */
@UtilityClass
public class ContainerBlockHandlers {

    /**
     * A player opens the block's screen, made for the player and the block.
     */
    public UseBlockHandler opening(BiFunction<CloudPlayer, Block, ? extends CloudInventoryScreen> screen) {
        return (block, player, face, item) -> {
            if (!(player instanceof CloudPlayer client)) {
                return false;
            }
            client.openInventory(screen.apply(client, block));
            return true;
        };
    }
}
