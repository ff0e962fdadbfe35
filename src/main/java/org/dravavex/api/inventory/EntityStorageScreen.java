package org.dravavex.api.inventory;

/**
 * The window of an entity's storage, such as a chest boat's.
 */
public interface EntityStorageScreen extends StorageScreen {
}
