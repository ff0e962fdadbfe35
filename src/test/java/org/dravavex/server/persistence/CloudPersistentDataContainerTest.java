/*
 * Checks the container that holds plugin data under identifiers. It must call its change listener
 * only when a value really changes, save its entries under STORAGE_KEY, and load them back without
 * calling the listener. On load it skips a stored name that does not parse as an identifier.
 * Loading a key with an empty path must still be rejected. TEXT maps String to itself, so the
 * values are stored unchanged.
 */
package org.dravavex.server.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.dravavex.api.persistence.PersistentDataType;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.junit.jupiter.api.Test;

class CloudPersistentDataContainerTest {

    /**
     * A type that maps String to itself, so the stored primitive equals the value that was set.
     */
    private static final PersistentDataType<String, String> TEXT = new PersistentDataType<>() {
        public Class<String> getPrimitiveType() {
            return String.class;
        }

        public String toPrimitive(String value) {
            return value;
        }

        public String fromPrimitive(String primitive) {
            return primitive;
        }
    };

    @Test
    void pluginDataIsKeptSavedAndReportsOnlyRealChanges() {
        AtomicInteger changes = new AtomicInteger();
        // Each change the container reports adds one to `changes`.
        CloudPersistentDataContainer container = new CloudPersistentDataContainer(changes::incrementAndGet);
        Identifier key = Identifier.parse("plugin:owner");
        container.set(key, TEXT, "steve");
        // Setting the same value again and removing a key that was never set are not changes, so
        // the count stays at 1.
        container.set(key, TEXT, "steve");
        container.remove(Identifier.parse("plugin:absent"));
        assertEquals(1, changes.get());
        assertEquals(Optional.of("steve"), container.get(key, TEXT));

        NbtMapBuilder saved = NbtMap.builder();
        container.save(saved);
        CloudPersistentDataContainer loaded = new CloudPersistentDataContainer(changes::incrementAndGet);
        // The saved compound gets an extra entry whose name "no namespace" is not an identifier,
        // to show how load treats names it cannot parse.
        NbtMap stored = saved.build().getCompound(CloudPersistentDataContainer.STORAGE_KEY).toBuilder().putInt("no namespace", 1).build();
        loaded.load(NbtMap.builder().putCompound(CloudPersistentDataContainer.STORAGE_KEY, stored).build());
        // Loading calls no listener, and a stored name that is no identifier stays hidden.
        assertEquals(1, changes.get());
        // Only the real key comes back. The entry with the bad name is not among the keys.
        assertEquals(Set.of(key), loaded.getKeys());
        // Either parsing "plugin:" or setting it must throw IllegalArgumentException, because the
        // path after the colon is empty.
        assertThrows(IllegalArgumentException.class, () -> loaded.set(Identifier.parse("plugin:"), TEXT, "x"));
    }
}
