// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.protocol.common.PacketSignal;

/**
 * A sound event at a position, optionally tied to an entity.
 */
@Data
public class LevelSoundEventPacket implements BedrockPacket {

    private SoundEvent sound;
    private Vector3f position;
    private int extraData;
    private String identifier = "";
    private boolean babySound;
    private boolean relativeVolumeDisabled;
    private long entityUniqueId = -1L;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
