package org.dravavex.api.event.block;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.player.Player;
import org.dravavex.api.potion.PotionEffect;

/**
 * A beacon is about to give a player one of its effects; listeners may change the effect.
 */
@Getter
public class BeaconEffectEvent extends CancellableEvent {

    private final Block block;
    @Setter
    private PotionEffect effect;
    private final Player player;
    private final boolean primary;

    public BeaconEffectEvent(Block block, PotionEffect effect, Player player, boolean primary) {
        this.block = block;
        this.effect = effect;
        this.player = player;
        this.primary = primary;
    }
}
