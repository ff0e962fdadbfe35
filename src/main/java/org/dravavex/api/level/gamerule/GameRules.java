package org.dravavex.api.level.gamerule;

public final class GameRules {

    /**
     * Whether the time of day advances by itself.
     */
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>("doDaylightCycle", true);

    private GameRules() {
    }
}
