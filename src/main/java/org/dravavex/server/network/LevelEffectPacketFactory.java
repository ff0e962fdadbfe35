package org.dravavex.server.network;

import java.util.Map;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.level.sound.SoundPlayback;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.bedrock.data.LevelEvent;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.LevelEventPacket;
import org.dravavex.server.block.BlockPalette;

/**
 * The packets of level events: particles and sounds the client plays at a position.
 */
@UtilityClass
public class LevelEffectPacketFactory {

    private final Map<SoundType, LevelEvent> CAULDRON_EVENTS = Map.of(
            SoundTypes.CAULDRON_ADDDYE, LevelEvent.CAULDRON_ADD_DYE,
            SoundTypes.CAULDRON_CLEANARMOR, LevelEvent.CAULDRON_CLEAN_ARMOR,
            SoundTypes.CAULDRON_CLEANBANNER, LevelEvent.CAULDRON_CLEAN_BANNER,
            SoundTypes.CAULDRON_DYEARMOR, LevelEvent.CAULDRON_DYE_ARMOR,
            SoundTypes.CAULDRON_EXPLODE, LevelEvent.CAULDRON_EXPLODE,
            SoundTypes.CAULDRON_FILLPOTION, LevelEvent.CAULDRON_FILL_POTION,
            SoundTypes.CAULDRON_FILLWATER, LevelEvent.CAULDRON_FILL_WATER,
            SoundTypes.CAULDRON_TAKEPOTION, LevelEvent.CAULDRON_TAKE_POTION,
            SoundTypes.CAULDRON_TAKEWATER, LevelEvent.CAULDRON_TAKE_WATER);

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

    /**
     * What a cauldron plays when an item changes it: its level event carrying the colour of the
     * contents, or the plain sound (a bucket's) where the cauldron has no event for it.
     */
    public BedrockPacket cauldronInteraction(Vector3f position, SoundType sound, int color) {
        LevelEvent event = CAULDRON_EVENTS.get(sound);
        return event == null ? SoundPacketFactory.play(new SoundPlayback(sound, 1, 1), position) : event(position, event, color);
    }
}
