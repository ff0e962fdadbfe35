package org.dravavex.api.inventory.view;

/**
 * The slots of a storage block, such as a chest or a barrel.
 */
public interface BlockStorageView extends StorageView {
}
