// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.GameRuleData;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Game rules whose values the client should show.
 */
@Data
public class GameRulesChangedPacket implements BedrockPacket {

    private List<GameRuleData<?>> gameRules = new ArrayList<>();

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
