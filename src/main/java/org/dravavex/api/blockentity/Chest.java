package org.dravavex.api.blockentity;

/**
 * A chest, trapped chest or copper chest, alone or one half of a double chest.
 */
public interface Chest extends BlockEntity {
}
