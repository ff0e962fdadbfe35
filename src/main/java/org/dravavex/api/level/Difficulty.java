package org.dravavex.api.level;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD
}
