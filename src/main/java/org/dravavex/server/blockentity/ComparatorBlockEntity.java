/*
 * Keeps a comparator's output signal in its data object so it lasts between updates. The public
 * constructor creates that data, and the private one hands it to the base class and keeps the same
 * reference, so getOutputSignal and setOutputSignal read and write exactly what the base class
 * holds.
 */
package org.dravavex.server.blockentity;

import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.blockentity.data.CloudComparatorData;

/**
 * The signal a comparator puts out, 0 to 15, kept between its updates.
 */
public class ComparatorBlockEntity extends BaseBlockEntity {

    /**
     * The same object passed to super, so reads and writes here reach the persisted data.
     */
    private final CloudComparatorData persistenceState;

    public ComparatorBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        this(type, chunk, position, new CloudComparatorData());
    }

    private ComparatorBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position, CloudComparatorData state) {
        super(type, chunk, position, state);
        this.persistenceState = state;
    }

    @Override
    protected CloudComparatorData data() {
        return this.persistenceState;
    }

    public int getOutputSignal() {
        return this.data().getOutputSignal();
    }

    public void setOutputSignal(int signal) {
        // Stored as given; no range is enforced in this class.
        this.data().setOutputSignal(signal);
    }
}
