/*
 * Gives a brewing stand its 5 slots. The public constructor creates the data object, the container
 * base class puts a 5-slot storage into it, and the private constructor keeps a reference to that
 * same object so data() and items() return it.
 */
package org.dravavex.server.blockentity;

import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.inventory.ItemContainer;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.blockentity.data.CloudContainerData;

/**
 * The 5 slots of a brewing stand: its ingredient, three bottles and blaze powder.
 */
public class BrewingStandBlockEntity extends ContainerBlockEntity {

    /**
     * The same data object given to super, whose items the base class already set.
     */
    private final CloudContainerData persistenceState;

    public BrewingStandBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        this(type, chunk, position, new CloudContainerData());
    }

    private BrewingStandBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position, CloudContainerData state) {
        super(type, chunk, position, state, 5);
        this.persistenceState = state;
    }

    @Override
    protected CloudContainerData data() {
        return this.persistenceState;
    }

    @Override
    protected ItemContainer items() {
        // Slot order within these 5 comes from the storage itself; nothing here renames or
        // reorders them.
        return this.data().getItems();
    }
}
