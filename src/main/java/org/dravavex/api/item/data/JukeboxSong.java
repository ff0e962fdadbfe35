package org.dravavex.api.item.data;

import org.dravavex.api.level.sound.SoundType;

/**
 * What a music disc plays: its sound, length and the signal a jukebox playing it gives.
 */
public record JukeboxSong(SoundType sound, int durationTicks, int comparatorOutput) {
}
