/*
 * Pairs each game mode with an int value; values jump from 2 to 6, so getByValue scans rather than
 * indexing the array.
 */
package org.dravavex.api.player;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum GameMode {
    SURVIVAL(0),
    CREATIVE(1),
    ADVENTURE(2),
    SPECTATOR(6);

    private final int value;

    public static GameMode getByValue(int value) {
        for (GameMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        // Any value not listed, such as 3, throws.
        throw new IllegalArgumentException("Unknown game mode: " + value);
    }
}
