package org.dravavex.api.event.player;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;
import org.dravavex.api.inventory.view.BlockLoomView;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.data.BannerPattern;

/**
 * A player picks another pattern in a loom; listeners may pick another or cancel it.
 */
@Getter
public class PlayerLoomPatternSelectEvent implements Cancellable {

    private final Player player;
    private final BlockLoomView loom;
    @Setter
    private BannerPattern.Type patternType;
    private final Cancellation cancellation = new Cancellation();

    public PlayerLoomPatternSelectEvent(Player player, BlockLoomView loom, BannerPattern.Type patternType) {
        this.player = player;
        this.loom = loom;
        this.patternType = patternType;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
