// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.bedrock.data.PlayerAuthInputData;
import org.dravavex.protocol.bedrock.data.PlayerBlockActionData;
import org.dravavex.protocol.common.PacketSignal;

/**
 * The client's input for one of its ticks: position, rotation, input flags and block actions.
 */
@Data
public class PlayerAuthInputPacket implements BedrockPacket {

    private Vector3f position;
    private Vector3f rotation;
    private long tick;
    private Set<PlayerAuthInputData> inputData = EnumSet.noneOf(PlayerAuthInputData.class);
    private List<PlayerBlockActionData> playerActions = new ArrayList<>();

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
