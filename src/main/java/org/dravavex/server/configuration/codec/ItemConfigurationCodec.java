/*
 * Stores an item stack in configuration as its count, its single-item NBT compound in Base64, and
 * a map of its data components. Encoding round-trips the item through the NBT codec; components
 * that survive that trip unchanged are marked as persisted, and the rest are written through the
 * configuration loader. Decoding rebuilds the stack from the NBT, clears its components, and
 * restores exactly the listed ones, either from the NBT copy or through the loader.
 */
package org.dravavex.server.configuration.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.dravavex.api.configuration.ConfigurationCodec;
import org.dravavex.api.configuration.ConfigurationLoader;
import org.dravavex.api.item.ItemDataComponentType;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemStackBuilder;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NBTOutputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.item.ItemStackNbtCodec;

public class ItemConfigurationCodec implements ConfigurationCodec<ItemStack> {

    /**
     * Encodes and decodes the component values that NBT persistence does not reproduce.
     */
    private final ConfigurationLoader loader;

    public ItemConfigurationCodec(ConfigurationLoader loader) {
        this.loader = Objects.requireNonNull(loader, "loader");
    }

    @Override
    public Map<String, Object> encode(ItemStack value) {
        // Serializing at count 1 keeps the stored NBT independent of stack size, since the real
        // count goes into the "count" entry; an empty stack is serialized unchanged.
        NbtMap persisted = ItemStackNbtCodec.serializeItem(value.isEmpty() ? value : value.withCount(1));
        // Reading the NBT back shows what persistence actually restores; a different type means
        // the item could not be reloaded at all.
        ItemStack canonical = ItemStackNbtCodec.deserializeItem(persisted);
        if (!canonical.getType().equals(value.getType())) {
            throw new IllegalArgumentException("Item persistence cannot restore type " + value.getType().getId());
        }

        Map<String, Object> components = new LinkedHashMap<>();
        value.getDataComponents().forEach((type, data) -> {
            Object canonicalData = canonical.getDataComponents().get(type);
            // A component equal to its reloaded copy is recorded only as a flag, otherwise its
            // full value is encoded, so decode never relies on NBT data that differs from the
            // original.
            components.put(type.getId().toString(), Objects.equals(data, canonicalData)
                    ? Map.of("persisted", true)
                    : Map.of("value", this.loader.encode(data)));
        });

        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
            // Writes little-endian NBT, which decode reads back with the matching little-endian
            // reader.
            try (NBTOutputStream writer = NbtUtils.createWriterLE(bytes)) {
                writer.writeTag(persisted);
            }
            return Map.of("count", value.getCount(), "item", Base64.getEncoder().encodeToString(bytes.toByteArray()),
                    "components", components);
        } catch (IOException exception) {
            throw new IllegalArgumentException("Unable to encode item configuration", exception);
        }
    }

    @Override
    public ItemStack decode(Map<String, Object> values) {
        // The key set must match exactly, so extra or missing keys are rejected rather than
        // ignored.
        if (!values.keySet().equals(Set.of("count", "item", "components"))) {
            throw new IllegalArgumentException("Item configuration must contain count, item and components");
        }

        int count = ConfigurationNumbers.integer(values.get("count"), "count");
        if (!(values.get("item") instanceof String encoded) || !(values.get("components") instanceof Map<?, ?> rawComponents)) {
            throw new IllegalArgumentException("Invalid item configuration");
        }

        // Malformed Base64 makes the decoder throw IllegalArgumentException, which passes through
        // because only IOException is caught.
        try (NBTInputStream reader = NbtUtils.createReaderLE(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)))) {
            Object persistedValue = reader.readTag();
            if (!(persistedValue instanceof NbtMap persisted)) {
                throw new IllegalArgumentException("Item data must be a compound");
            }

            ItemStack canonical = ItemStackNbtCodec.deserializeItem(persisted);
            // The NBT's stored Name must equal the deserialized type's identifier, so an item that
            // loaded as a different type is rejected.
            if (!canonical.getType().getId().toString().equals(persisted.getString("Name"))) {
                throw new IllegalArgumentException("Unknown stored item type: " + persisted.getString("Name"));
            }
            if (canonical.isEmpty()) {
                // An empty item decodes only when the count is 0 and the component map is empty.
                if (count != 0 || !rawComponents.isEmpty()) {
                    throw new IllegalArgumentException("Invalid empty item configuration");
                }
                return ItemStack.EMPTY;
            }

            // Clearing the data means components present in the NBT but absent from the map are
            // dropped from the result.
            ItemStackBuilder builder = canonical.toBuilder().amount(count).clearData();
            for (Map.Entry<?, ?> entry : rawComponents.entrySet()) {
                if (!(entry.getKey() instanceof String id) || !(entry.getValue() instanceof Map<?, ?> rawOperation)) {
                    throw new IllegalArgumentException("Invalid item component entry");
                }

                ItemDataComponentType type = ItemDataComponentType.get(Identifier.parse(id))
                        .orElseThrow(() -> new IllegalArgumentException("Unknown item component: " + id));
                Object data;
                // Only a Boolean true counts as persisted, and it takes precedence over a "value"
                // entry; any other operation needs a "value" map.
                if (Boolean.TRUE.equals(rawOperation.get("persisted"))) {
                    data = canonical.getDataComponents().get(type);
                } else if (rawOperation.get("value") instanceof Map<?, ?> rawData) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> typedData = (Map<String, Object>) rawData;
                    data = this.loader.decode(typedData, type.getValueType());
                } else {
                    throw new IllegalArgumentException("Missing item component value: " + id);
                }
                // A persisted flag for a component the NBT copy lacks, or a null value from the
                // loader, throws NullPointerException.
                builder.setData(type, Objects.requireNonNull(data, "Missing persisted component " + id));
            }
            return builder.build();
        } catch (IOException exception) {
            throw new IllegalArgumentException("Unable to decode item configuration", exception);
        }
    }
}
