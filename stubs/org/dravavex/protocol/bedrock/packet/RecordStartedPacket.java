// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.common.PacketSignal;

/**
 * A jukebox started a record; the handle lets the sound be stopped later.
 */
@Data
public class RecordStartedPacket implements BedrockPacket {

    private Vector3i blockPos;
    private long serverSoundHandle;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
