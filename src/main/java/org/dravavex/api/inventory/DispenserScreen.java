package org.dravavex.api.inventory;

/**
 * The window of a dispenser.
 */
public interface DispenserScreen extends ContainerScreen {
}
