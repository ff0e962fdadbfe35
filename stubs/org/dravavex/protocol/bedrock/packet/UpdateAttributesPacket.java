// Stand-in for the protocol library: a plain packet bean with the fields this server reads and writes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.AttributeData;
import org.dravavex.protocol.common.PacketSignal;

/**
 * Attribute values of an entity, such as health and hunger.
 */
@Data
public class UpdateAttributesPacket implements BedrockPacket {

    private long runtimeEntityId;
    private List<AttributeData> attributes = new ArrayList<>();
    private long tick;

    @Override
    public PacketSignal handle(BedrockPacketHandler handler) {
        return handler.handle(this);
    }
}
