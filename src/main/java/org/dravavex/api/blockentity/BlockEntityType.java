package org.dravavex.api.blockentity;

import org.dravavex.api.util.Identifier;

/**
 * A kind of block entity, with the interface its block entities have.
 */
public final class BlockEntityType<T extends BlockEntity> {

    private final Identifier id;
    private final Class<T> blockEntityClass;

    private BlockEntityType(Identifier id, Class<T> blockEntityClass) {
        this.id = id;
        this.blockEntityClass = blockEntityClass;
    }

    public static <T extends BlockEntity> BlockEntityType<T> of(String id, Class<T> blockEntityClass) {
        return new BlockEntityType<>(Identifier.parse(id), blockEntityClass);
    }

    public Identifier getId() {
        return this.id;
    }

    public Class<T> getBlockEntityClass() {
        return this.blockEntityClass;
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
