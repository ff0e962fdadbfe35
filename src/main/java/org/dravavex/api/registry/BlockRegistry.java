package org.dravavex.api.registry;

import java.util.Collection;
import java.util.Optional;

import com.google.common.base.Preconditions;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockComponent;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.util.Identifier;

/**
 * The block types and the components each is configured with. The server makes one at start and
 * installs it; {@link #get()} hands out that one.
 */
public interface BlockRegistry {

    static BlockRegistry get() {
        BlockRegistry registry = InstalledBlockRegistry.registry;
        Preconditions.checkState(registry != null, "The block registry has not been made yet");
        return registry;
    }

    /**
     * Makes {@code registry} the one {@link #get()} hands out; a second one is refused.
     */
    static void install(BlockRegistry registry) {
        synchronized (InstalledBlockRegistry.class) {
            Preconditions.checkState(InstalledBlockRegistry.registry == null, "The block registry is made once");
            InstalledBlockRegistry.registry = registry;
        }
    }

    Optional<BlockType> getType(Identifier id);

    default BlockType getOrThrow(Identifier id) {
        return getType(id).orElseThrow(() -> new IllegalArgumentException("Unknown block type: " + id));
    }

    Collection<BlockType> getTypes();

    /**
     * The type's component under the key, or the registry's default for the key; a key with
     * neither is refused.
     */
    <T> T requireComponent(BlockType type, BlockComponent<T> key);

    /**
     * The type's component under the key, or the registry's default for the key, or null.
     */
    <T> @Nullable T getComponent(BlockType type, BlockComponent<T> key);
}

final class InstalledBlockRegistry {
    static volatile @Nullable BlockRegistry registry;

    private InstalledBlockRegistry() {
    }
}
