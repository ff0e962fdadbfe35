package org.dravavex.api.level.sound;

/**
 * A sound played at a volume and pitch; a looping sound repeats, and the start offset skips the
 * first seconds of it.
 */
public record SoundPlayback(SoundType sound, float volume, float pitch, int seed, boolean looping,
                            float startOffsetSeconds) {

    public SoundPlayback(SoundType sound, float volume, float pitch) {
        this(sound, volume, pitch, 0, false, 0);
    }
}
