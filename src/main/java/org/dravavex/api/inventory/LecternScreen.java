/*
 * The book view of a lectern being read, with its block and book slot.
 */
package org.dravavex.api.inventory;

import org.dravavex.api.block.Block;
import org.dravavex.api.inventory.view.BlockLecternView;

/**
 * A lectern's book being read.
 */
public interface LecternScreen extends InventoryScreen {

    Block getBlock();

    BlockLecternView getLectern();
}
