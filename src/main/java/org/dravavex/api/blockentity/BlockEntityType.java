package org.dravavex.api.blockentity;

import org.dravavex.api.util.Identifier;

/**
 * A kind of block entity; the class it is made with names the interface its block entities have.
 */
public final class BlockEntityType<T extends BlockEntity> {

    private final Identifier id;

    private BlockEntityType(Identifier id) {
        this.id = id;
    }

    public static <T extends BlockEntity> BlockEntityType<T> of(String id, Class<T> blockEntityClass) {
        return new BlockEntityType<>(Identifier.parse(id));
    }

    public Identifier getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
