package org.dravavex.api.event.block;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.NoteBlockInstrument;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;

/**
 * A note block is about to play; listeners may change the instrument and the note.
 */
@Getter
@Setter
public class NotePlayEvent implements Cancellable {

    private final Block block;
    private NoteBlockInstrument instrument;
    private int note;
    private final Cancellation cancellation = new Cancellation();

    public NotePlayEvent(Block block, NoteBlockInstrument instrument, int note) {
        this.block = block;
        this.instrument = instrument;
        this.note = note;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
