/*
 * Keeps a note block's pitch and powered flag in one data object shared with the base block
 * entity, and marks the entity dirty only when a value really changes. The instrument and the
 * playing are worked out from the block through the note block handlers on each call.
 */
package org.dravavex.server.blockentity;

import org.dravavex.api.block.NoteBlockInstrument;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.NoteBlock;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.component.NoteBlockHandlers;
import org.dravavex.server.blockentity.data.CloudMusicData;

/**
 * Stores the selected pitch and latched power state for a note block.
 * <p>
 * The instrument is resolved from the block, and playing is delegated to the note block handlers.
 */
public class NoteBlockEntity extends BaseBlockEntity implements NoteBlock {
    private final CloudMusicData persistenceState;

    public NoteBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        // Made before super so that the same instance goes to the base class and to this field.
        CloudMusicData state = new CloudMusicData();
        super(type, chunk, position, state);
        this.persistenceState = state;
    }

    @Override
    protected CloudMusicData data() {
        return persistenceState;
    }

    @Override
    public int getNote() {
        return data().getNote();
    }

    @Override
    public void setNote(int note) {
        // Only 0 to 24 inclusive is accepted, so the byte cast below never overflows; 25 or -1
        // throws.
        if (note < 0 || note > 24) {
            throw new IllegalArgumentException("Note must be between 0 and 24");
        }

        // An equal value is skipped, so no needless dirty mark is set.
        if (data().getNote() != note) {
            data().setNote((byte) note);
            setDirty();
        }
    }

    @Override
    public boolean isPowered() {
        return data().isPowered();
    }

    public void setPowered(boolean powered) {
        if (data().isPowered() != powered) {
            data().setPowered(powered);
            setDirty();
        }
    }

    @Override
    public NoteBlockInstrument getInstrument() {
        return NoteBlockHandlers.resolveInstrument(getBlock());
    }

    @Override
    public boolean play() {
        // When the entity is closed or invalid, short-circuiting returns false before the handlers
        // are called.
        return !isClosed() && isValid() && NoteBlockHandlers.play(getBlock(), this);
    }
}
