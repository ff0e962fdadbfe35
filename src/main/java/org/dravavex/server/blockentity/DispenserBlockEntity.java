/*
 * Keeps a dispenser's nine item slots in a CloudContainerData record. That record is handed to
 * ContainerBlockEntity together with the slot count and is also held here, so data() and items()
 * reach the same object the base class was built with.
 */
package org.dravavex.server.blockentity;

import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.inventory.ItemContainer;
import org.dravavex.api.inventory.view.BlockDispenserView;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.blockentity.data.CloudContainerData;

/**
 * The 9 slots of a dispenser.
 */
public class DispenserBlockEntity extends ContainerBlockEntity implements BlockDispenserView {

    private final CloudContainerData persistenceState;

    public DispenserBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        this(type, chunk, position, new CloudContainerData());
    }

    /**
     * The public constructor creates the record so that one instance goes both to the superclass
     * and to this field.
     */
    private DispenserBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position, CloudContainerData state) {
        super(type, chunk, position, state, 9);
        this.persistenceState = state;
    }

    @Override
    protected CloudContainerData data() {
        return this.persistenceState;
    }

    @Override
    protected ItemContainer items() {
        return this.data().getItems();
    }
}
