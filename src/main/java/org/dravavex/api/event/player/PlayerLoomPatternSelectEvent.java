package org.dravavex.api.event.player;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.inventory.view.BlockLoomView;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.data.BannerPattern;

/**
 * A player picks another pattern in a loom; listeners may pick another or cancel it.
 */
@Getter
public class PlayerLoomPatternSelectEvent extends CancellableEvent {

    private final Player player;
    private final BlockLoomView loom;
    @Setter
    private BannerPattern.Type patternType;

    public PlayerLoomPatternSelectEvent(Player player, BlockLoomView loom, BannerPattern.Type patternType) {
        this.player = player;
        this.loom = loom;
        this.patternType = patternType;
    }
}
