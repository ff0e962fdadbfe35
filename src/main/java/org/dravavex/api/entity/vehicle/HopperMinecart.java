package org.dravavex.api.entity.vehicle;

/**
 * A minecart carrying a hopper; a powered activator rail turns it off.
 */
public interface HopperMinecart extends ContainerMinecart {

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
