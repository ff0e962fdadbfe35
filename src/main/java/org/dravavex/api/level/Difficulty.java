package org.dravavex.api.level;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD;

    /**
     * The difficulty's number, from 0 for PEACEFUL to 3 for HARD.
     */
    public int getValue() {
        return ordinal();
    }
}
