package org.dravavex.api.event.level;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.data.TreeType;

/**
 * A structure such as a tree is about to grow at a location, by itself or from bone meal a player
 * used; listeners may change the blocks it sets or cancel it.
 */
@Getter
public class StructureGrowEvent extends CancellableEvent {

    private final Location location;
    private final @Nullable TreeType type;
    private final boolean bonemeal;
    private final @Nullable Player player;
    private final List<BlockChange> blocks;

    public StructureGrowEvent(Location location, @Nullable TreeType type, boolean bonemeal, @Nullable Player player,
                              List<BlockChange> blocks) {
        this.location = location;
        this.type = type;
        this.bonemeal = bonemeal;
        this.player = player;
        this.blocks = new ArrayList<>(blocks);
    }
}
