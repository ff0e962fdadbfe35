// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.bedrock.data.GameRuleData;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Puts the player into the level: its entity ids, position, game mode, level name and game rules.
 */
@Data
public class StartGamePacket implements BedrockPacket {

    private long uniqueEntityId;
    private long runtimeEntityId;
    private int playerGameMode;
    private Vector3f playerPosition;
    private String levelName;
    private List<GameRuleData<?>> gameRules = new ArrayList<>();

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
