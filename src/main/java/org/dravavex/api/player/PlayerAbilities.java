package org.dravavex.api.player;

/**
 * A player's abilities; changes reach the client at {@link #update()}.
 */
public interface PlayerAbilities {

    boolean get(Ability ability);

    void set(Ability ability, boolean value);

    /**
     * Sends the abilities to the player.
     */
    void update();
}
