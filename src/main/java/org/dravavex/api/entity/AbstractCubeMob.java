package org.dravavex.api.entity;

/**
 * A slime-like mob whose size can change.
 */
public interface AbstractCubeMob extends Mob {

    int getSize();

    void setSize(int size);
}
