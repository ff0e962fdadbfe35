package org.dravavex.api.blockentity;

import org.dravavex.api.block.NoteBlockInstrument;

/**
 * A note block: its pitch, 0 to 24, and whether it was powered.
 */
public interface NoteBlock extends BlockEntity {

    int getNote();

    void setNote(int note);

    boolean isPowered();

    NoteBlockInstrument getInstrument();

    /**
     * Plays the note; false when nothing was played.
     */
    boolean play();
}
