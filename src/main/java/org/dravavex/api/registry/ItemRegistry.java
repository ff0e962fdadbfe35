package org.dravavex.api.registry;

import java.util.Collection;
import java.util.Optional;

import com.google.common.base.Preconditions;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemBehavior;
import org.dravavex.api.item.ItemStackBuilder;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.util.Identifier;

/**
 * The item types and the behaviours each is configured with. The server makes one at start and
 * installs it; {@link #get()} hands out that one.
 */
public interface ItemRegistry {

    static ItemRegistry get() {
        ItemRegistry registry = InstalledItemRegistry.registry;
        Preconditions.checkState(registry != null, "The item registry has not been made yet");
        return registry;
    }

    /**
     * Makes {@code registry} the one {@link #get()} hands out; a second one is refused.
     */
    static void install(ItemRegistry registry) {
        synchronized (InstalledItemRegistry.class) {
            Preconditions.checkState(InstalledItemRegistry.registry == null, "The item registry is made once");
            InstalledItemRegistry.registry = registry;
        }
    }

    Optional<ItemType> getType(Identifier id);

    Collection<ItemType> getTypes();

    /**
     * The type's behaviour under the key, or the registry's default for the key; a key with
     * neither is refused.
     */
    <T> T requireComponent(ItemType type, ItemBehavior<T> key);

    /**
     * The type's behaviour under the key, or the registry's default for the key, or null.
     */
    <T> @Nullable T getComponent(ItemType type, ItemBehavior<T> key);

    /**
     * Gives a new stack of the type the data its type stands for, such as a dye's colour.
     */
    void initData(ItemType type, ItemStackBuilder builder);
}

final class InstalledItemRegistry {
    static volatile @Nullable ItemRegistry registry;

    private InstalledItemRegistry() {
    }
}
