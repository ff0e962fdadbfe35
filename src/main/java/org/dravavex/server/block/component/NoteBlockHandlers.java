package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.NoteBlockInstrument;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.EntityBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.event.block.NotePlayEvent;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.protocol.bedrock.packet.BlockEventPacket;
import org.dravavex.server.block.util.RedstoneSignals;
import org.dravavex.server.blockentity.NoteBlockEntity;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.registry.CloudBlockEntityRegistry;
import org.dravavex.server.registry.CloudItemRegistry;

@UtilityClass
public class NoteBlockHandlers {

    /**
     * Plays only on a rising edge. A block that stays powered does not replay on later neighbour
     * changes.
     */
    public static final ComplexBlockHandler UPDATE_POWER = block -> {
        NoteBlockEntity music = getOrCreate(block);
        if (music == null) {
            return;
        }

        boolean powered = RedstoneSignals.hasNeighborSignal(block);
        boolean risingEdge = powered && !music.isPowered();
        // The stored flag is updated on every call, including falling edges, so that the next
        // rising edge is detected.
        music.setPowered(powered);
        if (risingEdge) {
            music.play();
        }
    };

    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        UPDATE_POWER.execute(block);
    };

    public static final UseBlockHandler USE = (block, player, face, item) -> {
        // A null player or a spectator cannot tune the block.
        if (player == null || player.isSpectator()) {
            return false;
        }

        // A head item used on the top face doesn't tune the block.
        if (face == Direction.UP && isHeadItem(block, item)) {
            return false;
        }

        // The block entity is created on demand if it is missing.
        NoteBlockEntity music = getOrCreate(block);
        if (music == null) {
            return false;
        }

        // Tuning wraps after 24; the note is set before playing.
        music.setNote((music.getNote() + 1) % 25);
        music.play();
        return true;
    };

    /**
     * Starting to mine plays the current note without retuning it.
     */
    public static final EntityBlockHandler ON_START_MINING = (block, entity) -> {
        NoteBlockEntity music = getOrCreate(block);
        if (music != null) {
            music.play();
        }
    };

    /**
     * Instrument of the block above when it isn't tunable; otherwise the block below's instrument
     * if tunable, else the harp.
     */
    public static NoteBlockInstrument resolveInstrument(Block block) {
        NoteBlockInstrument top = instrumentAt(block.getSide(Direction.UP));
        if (!top.isTunable()) {
            return top;
        }
        NoteBlockInstrument bottom = instrumentAt(block.getSide(Direction.DOWN));
        if (bottom.isTunable()) {
            return bottom;
        }
        return NoteBlockInstrument.HARP;
    }

    /**
     * Plays the note-block sound and, for tunable instruments, its pitch particle: resolves the
     * instrument, refuses when a tunable instrument is obstructed above, fires the cancellable
     * event, re-verifies the block entity and emits.
     *
     * @return true if the note was emitted, false if obstructed, cancelled, the block entity is no
     *         longer valid, or no sound exists for the instrument.
     */
    public static boolean play(Block block, NoteBlockEntity music) {
        NoteBlockInstrument instrument = resolveInstrument(block);
        Block above = block.getSide(Direction.UP);
        // Tunable instruments need air with no liquid directly above. Non-tunable instruments play
        // even when obstructed.
        if (instrument.isTunable() && (above.getState().getType() != BlockTypes.AIR || !above.getLiquid().isEmpty())) {
            return false;
        }

        NotePlayEvent event = new NotePlayEvent(block, instrument, music.getNote());
        block.getLevel().getServer().getEventManager().fire(event);
        // These checks run after listeners, which may have closed or invalidated the block entity.
        if (event.cancellation().isCancelled() || music.isClosed() || !music.isValid() ||
                !(block.getLevel() instanceof CloudLevel level)) {
            return false;
        }

        // The event's instrument and note are used because listeners may have changed them.
        return emit(level, block, event.getInstrument(), event.getNote());
    }

    private static boolean emit(CloudLevel level, Block block, NoteBlockInstrument instrument, int note) {
        // The sound is emitted from the block centre.
        Vector3f position = block.getPosition().toFloat().add(0.5F, 0.5F, 0.5F);
        int instrumentId = nativeInstrumentId(instrument);
        if (instrumentId >= 0) {
            // The instrument id goes above the low 8 bits and the note fills them. For example,
            // BELL (6) at note 12 gives 6 << 8 | 12 = 1548.
            level.addLevelSoundEvent(position, SoundEvent.NOTE, (instrumentId << 8) | note);
        } else {
            SoundType sound = namedSound(instrument);
            if (sound == null) {
                return false;
            }
            // Pitch: 2^((note - 12) / 12); non-tunable instruments play at a fixed pitch.
            float pitch = instrument.isTunable() ? (float) Math.pow(2.0, (note - 12) / 12.0) : 1.0F;
            level.playSound(position, sound, 3.0F, pitch);
        }

        if (instrument.isTunable()) {
            // Pitch particle: event type is the instrument id (0 when it has none), event data the note.
            BlockEventPacket particle = new BlockEventPacket();
            particle.setBlockPosition(block.getPosition());
            particle.setEventType(Math.max(0, instrumentId));
            particle.setEventData(note);
            // The particle packet is sent to players viewing the block's chunk.
            level.addChunkPacket(block.getPosition(), particle);
        }
        return true;
    }

    /**
     * Native level-sound id for an instrument, or -1 when it is played as a named sound instead.
     */
    private static int nativeInstrumentId(NoteBlockInstrument instrument) {
        return switch (instrument) {
            case HARP -> 0;
            case BASEDRUM -> 1;
            case SNARE -> 2;
            case HAT -> 3;
            case BASS -> 4;
            case FLUTE -> 5;
            case BELL -> 6;
            case GUITAR -> 7;
            case CHIME -> 8;
            case XYLOPHONE -> 9;
            case IRON_XYLOPHONE -> 10;
            case COW_BELL -> 11;
            case DIDGERIDOO -> 12;
            case BIT -> 13;
            case BANJO -> 14;
            case PLING -> 15;
            // Unlisted instruments fall through to namedSound. If that also has none, emit returns
            // false.
            default -> -1;
        };
    }

    /** Named sound for instruments without a native id, or null when there is none. */
    private static @Nullable SoundType namedSound(NoteBlockInstrument instrument) {
        return switch (instrument) {
            case TRUMPET -> SoundTypes.NOTE_TRUMPET;
            case TRUMPET_EXPOSED -> SoundTypes.NOTE_TRUMPET_EXPOSED;
            case TRUMPET_OXIDIZED -> SoundTypes.NOTE_TRUMPET_OXIDIZED;
            case TRUMPET_WEATHERED -> SoundTypes.NOTE_TRUMPET_WEATHERED;
            case ZOMBIE -> SoundTypes.NOTE_ZOMBIE;
            case SKELETON -> SoundTypes.NOTE_SKELETON;
            case CREEPER -> SoundTypes.NOTE_CREEPER;
            case DRAGON -> SoundTypes.NOTE_ENDERDRAGON;
            case WITHER_SKELETON -> SoundTypes.NOTE_WITHERSKELETON;
            case PIGLIN -> SoundTypes.NOTE_PIGLIN;
            default -> null;
        };
    }

    private static NoteBlockInstrument instrumentAt(Block block) {
        return block.requireComponent(BlockComponents.NOTE_BLOCK_INSTRUMENT);
    }

    /** Whether the item places a block whose instrument isn't tunable, such as a head. */
    private static boolean isHeadItem(Block block, ItemStack item) {
        if (item.isEmpty()) {
            return false;
        }
        // Maps the item to the block state it places, then to that block type's instrument. An
        // item that places no block yields false.
        return CloudItemRegistry.get().requireComponents(item.getType()).require(ItemBehaviors.GET_BLOCK)
                .execute(item)
                .map(state -> block.getLevel().getServer().getBlockRegistry().requireComponent(
                        state.getType(), BlockComponents.NOTE_BLOCK_INSTRUMENT))
                .filter(instrument -> !instrument.isTunable())
                .isPresent();
    }

    private static @Nullable NoteBlockEntity getOrCreate(Block block) {
        BlockEntity existing = block.getLevel().getBlockEntity(block.getPosition());
        // A block entity is created only for a note block. Other block types with no entity return
        // null.
        if (existing == null && block.getState().getType() == BlockTypes.NOTE_BLOCK) {
            // Create the missing block entity for a note block.
            existing = CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.NOTE_BLOCK, block);
        }
        // Closed entities and entities of another type are treated as absent, so callers do
        // nothing.
        return existing instanceof NoteBlockEntity music && !music.isClosed() ? music : null;
    }

}
