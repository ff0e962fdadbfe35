/*
 * Builds a play-sound packet from a playback: the sound's identifier, the position, and the
 * playback's volume and pitch. LevelEffectPacketFactory uses it for cauldron sounds that have no
 * level event.
 */
package org.dravavex.server.network;

import lombok.experimental.UtilityClass;

import org.dravavex.api.level.sound.SoundPlayback;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.bedrock.packet.PlaySoundPacket;

/**
 * The packets of named sounds.
 */
@UtilityClass
public class SoundPacketFactory {

    public PlaySoundPacket play(SoundPlayback playback, Vector3f position) {
        PlaySoundPacket packet = new PlaySoundPacket();
        packet.setSound(playback.sound().identifier());
        packet.setPosition(position);
        packet.setVolume(playback.volume());
        packet.setPitch(playback.pitch());
        return packet;
    }
}
