// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.command.CommandData;
import org.dravavex.protocol.common.PacketSignal;

/**
 * The commands the player may use, for its command line's completion.
 */
@Data
public class AvailableCommandsPacket implements BedrockPacket {

    private List<CommandData> commands = new ArrayList<>();

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
