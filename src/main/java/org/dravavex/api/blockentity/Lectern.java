package org.dravavex.api.blockentity;

import org.dravavex.api.inventory.view.BlockLecternView;

/**
 * A lectern, whose one slot holds a book.
 */
public interface Lectern extends BlockEntity, BlockLecternView {
}
