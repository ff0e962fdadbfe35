package org.dravavex.api.event.block;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.Event;
import org.dravavex.api.item.ItemStack;

/**
 * An item is put into a composter by no entity, such as from a hopper; listeners may change how
 * many levels it raises.
 */
@Getter
public class CompostItemEvent implements Event {

    private final Block block;
    private final ItemStack item;
    @Setter
    private int levelsToRaise;

    public CompostItemEvent(Block block, ItemStack item, int levelsToRaise) {
        this.block = block;
        this.item = item;
        this.levelsToRaise = levelsToRaise;
    }
}
