/*
 * Holds an entity's mapped data object and its plugin data container. load reads a tag into both
 * and keeps the raw tag. writeState carries forward loaded keys that nothing else owns and then
 * writes the mapped state.
 */
package org.dravavex.server.entity;

import java.util.Map;
import java.util.Set;

import org.dravavex.api.persistence.PersistentDataContainer;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.entity.data.CloudEntityData;
import org.dravavex.server.nbt.ServerNbt;
import org.dravavex.server.persistence.CloudPersistentDataContainer;

public class EntityPersistence {
    private final CloudEntityData state;
    private final CloudPersistentDataContainer pluginData;
    private NbtMap loadedTag = NbtMap.EMPTY;

    public EntityPersistence(CloudEntityData state, Runnable markDirty) {
        this.state = state;
        // The callback is handed to the plugin data container so that its changes can mark the
        // entity dirty.
        this.pluginData = new CloudPersistentDataContainer(markDirty);
    }

    public CloudEntityData state() {
        return this.state;
    }

    public PersistentDataContainer pluginData() {
        return this.pluginData;
    }

    public void load(NbtMap tag) {
        this.pluginData.load(tag);
        ServerNbt.MAPPER.readInto(tag, this.state);
        this.loadedTag = tag;
    }

    public void writeState(NbtMapBuilder tag, Set<String> customKeys) {
        // Loaded keys are copied back unchanged unless they are the identifier, the plugin data
        // key, a key owned by the mapper, or one of the caller's custom keys.
        if (!this.loadedTag.isEmpty()) {
            Set<String> ownedKeys = ServerNbt.MAPPER.ownedKeys(this.state.getClass());
            for (Map.Entry<String, Object> entry : this.loadedTag.entrySet()) {
                String key = entry.getKey();
                if (!key.equals("identifier") && !key.equals("CloudburstPluginData") && !ownedKeys.contains(key) && !customKeys.contains(key)) {
                    tag.put(key, entry.getValue());
                }
            }
        }
        // Written after the copied keys, so the mapped state's values take precedence.
        tag.putAll(ServerNbt.MAPPER.write(this.state));
    }

    public void writePluginData(NbtMapBuilder tag) {
        this.pluginData.save(tag);
    }
}
