package org.dravavex.server.network;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.bedrock.data.LevelEvent;
import org.dravavex.protocol.bedrock.packet.LevelEventPacket;
import org.dravavex.server.block.BlockPalette;

/**
 * The packets of level events: particles and sounds the client plays at a position.
 */
@UtilityClass
public class LevelEffectPacketFactory {

    public LevelEventPacket event(Vector3f position, LevelEvent type, int data) {
        LevelEventPacket packet = new LevelEventPacket();
        packet.setType(type);
        packet.setPosition(position);
        packet.setData(data);
        return packet;
    }

    /**
     * The particles of a block of the state breaking; the data is the state's runtime id.
     */
    public LevelEventPacket blockDestruction(Vector3f position, BlockState state, boolean secondaryLayer) {
        return event(position, LevelEvent.PARTICLE_DESTROY_BLOCK, BlockPalette.INSTANCE.getDefinition(state).getRuntimeId());
    }
}
