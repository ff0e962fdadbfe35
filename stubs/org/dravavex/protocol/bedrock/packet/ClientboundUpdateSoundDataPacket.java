// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.sound.StopSoundData;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Changes a sound the server started, by its handle.
 */
@Data
public class ClientboundUpdateSoundDataPacket implements BedrockPacket {

    private long serverSoundHandle;
    private StopSoundData event;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
