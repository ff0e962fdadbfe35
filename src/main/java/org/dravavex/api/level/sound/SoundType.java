package org.dravavex.api.level.sound;

/**
 * A sound, by the name the game client knows it by.
 */
public record SoundType(String identifier) {
}
