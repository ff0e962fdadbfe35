package org.dravavex.api.inventory.view;

/**
 * The nine hotbar slots of a player.
 */
public interface HotbarView extends SlotGroup {
}
