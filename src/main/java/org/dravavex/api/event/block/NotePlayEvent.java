package org.dravavex.api.event.block;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.NoteBlockInstrument;
import org.dravavex.api.event.CancellableEvent;

/**
 * A note block is about to play; listeners may change the instrument and the note.
 */
@Getter
@Setter
public class NotePlayEvent extends CancellableEvent {

    private final Block block;
    private NoteBlockInstrument instrument;
    private int note;

    public NotePlayEvent(Block block, NoteBlockInstrument instrument, int note) {
        this.block = block;
        this.instrument = instrument;
        this.note = note;
    }
}
