package org.dravavex.api.inventory.view;

/**
 * The slots of a storage, such as a chest or a minecart's.
 */
public interface StorageView extends SlotGroup {
}
