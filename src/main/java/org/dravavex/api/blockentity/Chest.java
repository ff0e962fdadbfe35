package org.dravavex.api.blockentity;

import org.dravavex.api.inventory.view.SlotGroup;

/**
 * A chest, trapped chest or copper chest, alone or one half of a double chest, whose slots are the
 * whole double chest's.
 */
public interface Chest extends BlockEntity, SlotGroup {
}
