/*
 * Base for block entities that binds an entity to its chunk, level and server, registers it with
 * the chunk and level when built and unregisters it on close. Vanilla fields live in a
 * CloudBlockEntityData component, plugin data lives in a persistent container whose changes mark
 * the chunk dirty, and the last loaded tag is kept so unrecognised keys survive saving. Three NBT
 * views are built from these: the server tag (position, carried-over keys, mapped fields,
 * saveCustom output, plugin data), the client tag (id plus client-visible fields) and the chunk
 * tag (client tag plus position). The first tick queues an initial client sync for spawnable
 * entities. Subclasses hook in through loadCustom, saveCustom, saveCustomClient, customKeys and
 * applyClientUpdate.
 */
package org.dravavex.server.blockentity;

import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.persistence.PersistentDataContainer;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.protocol.bedrock.packet.BlockEntityDataPacket;
import org.dravavex.server.CloudServer;
import org.dravavex.server.blockentity.data.CloudBlockEntityData;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.nbt.ServerNbt;
import org.dravavex.server.nbt.client.ClientNbtWriter;
import org.dravavex.server.persistence.CloudPersistentDataContainer;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

public abstract class BaseBlockEntity implements BlockEntity {

    /**
     * These keys are never copied forward from the loaded tag: the id and coordinates are
     * rewritten on every save, and the plugin data key is excluded along with them.
     */
    private static final Set<String> SAVE_METADATA = Set.of("id", "x", "y", "z", "CloudburstPluginData");

    @Getter
    private final BlockEntityType<?> type;
    @Getter
    private final Vector3i position;

    @Getter
    private final CloudChunk chunk;
    @Getter
    private final CloudLevel level;
    @Getter
    protected final CloudServer server;

    private final CloudBlockEntityData data;
    private final CloudPersistentDataContainer persistentData = new CloudPersistentDataContainer(this::setDirty);
    /**
     * Starts empty, so an entity that was never loaded saves only its current fields.
     */
    private NbtMap loadedTag = NbtMap.EMPTY;
    @Getter
    private boolean closed;
    /**
     * Cleared on the first onUpdate, which turns the first tick into the initial client sync.
     */
    private boolean pendingInitialUpdate = true;

    protected BaseBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        this(type, chunk, position, new CloudBlockEntityData());
    }

    protected BaseBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position, CloudBlockEntityData state) {
        this.type = Preconditions.checkNotNull(type, "type");
        this.position = Preconditions.checkNotNull(position, "position");
        this.data = Preconditions.checkNotNull(state, "state");

        Chunk owner = Preconditions.checkNotNull(chunk, "chunk");
        // Chunks, levels or servers of other implementations leave these fields null; getBlock,
        // getBlockState and dropItemOnBreak require a non-null level.
        this.chunk = owner instanceof CloudChunk c ? c : null;
        this.level = owner.getLevel() instanceof CloudLevel l ? l : null;
        this.server = owner.getLevel().getServer() instanceof CloudServer s ? s : null;
        if (this.chunk != null) {
            this.chunk.registerBlockEntity(this);
        }
        if (this.level != null) {
            this.level.registerBlockEntity(this);
        }

        // Runs after registration, so the first tick sees a registered entity and can send the
        // initial sync.
        this.scheduleUpdate();
    }

    @Override
    public Block getBlock() {
        return this.level.getBlock(this.position);
    }

    @Override
    public BlockState getBlockState() {
        return this.level.getBlockState(this.position);
    }

    @Override
    public final boolean isValid() {
        // Validity is decided by the registry from the current block state at this position, so
        // replacing the block can make the entity invalid.
        return CloudBlockEntityRegistry.get().isValid(this.type, this.getBlockState());
    }

    @Override
    public boolean isMovable() {
        return this.data.isMovable();
    }

    @Override
    public void setMovable(boolean movable) {
        // Only a real change marks the chunk dirty.
        if (this.data.isMovable() != movable) {
            this.data.setMovable(movable);
            this.setDirty();
        }
    }

    @Override
    public @Nullable String getCustomName() {
        return this.data.getCustomName();
    }

    @Override
    public void setCustomName(@Nullable String customName) {
        if (!Objects.equals(this.data.getCustomName(), customName)) {
            this.data.setCustomName(customName);
            this.setDirty();
        }
    }

    @Override
    public boolean hasCustomName() {
        return this.getCustomName() != null;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return this.persistentData;
    }

    /**
     * Typed data component holding the entity's vanilla fields; subclasses
     * may narrow it to their concrete {@code CloudBlockEntityData} subtype.
     */
    protected CloudBlockEntityData data() {
        return this.data;
    }

    @Override
    public boolean onUpdate() {
        // The flag is cleared before checking isSpawnable, so the initial sync is attempted at
        // most once even for entities that are not spawnable.
        if (this.pendingInitialUpdate) {
            this.pendingInitialUpdate = false;
            if (this.isSpawnable()) {
                this.queueClientUpdate();
            }
        }
        return false;
    }

    /**
     * Enqueues this entity for a tick while it is open and in a level.
     */
    @Override
    public final void scheduleUpdate() {
        if (!this.closed && this.level != null) {
            this.level.scheduleBlockEntityUpdate(this);
        }
    }

    @Override
    public void close() {
        // Closing twice is a no-op, so the chunk and level unregister this entity only once.
        if (this.closed) {
            return;
        }
        this.closed = true;

        if (this.chunk != null) {
            this.chunk.unregisterBlockEntity(this);
        }
        if (this.level != null) {
            this.level.unregisterBlockEntity(this);
        }
    }

    /**
     * Applies whatever the placed item carried onto this entity.
     */
    public void applyPlacementItem(ItemStack item) {
    }

    @Override
    public void onBreak() {
    }

    /**
     * Drops the given item at this entity's position, ignoring null or empty stacks.
     */
    protected void dropItemOnBreak(@Nullable ItemStack item) {
        if (item != null && !item.isEmpty()) {
            // Requires a non-null level, unlike scheduleUpdate and queueClientUpdate, which check
            // for it.
            this.level.dropBlockItem(this.position, item);
        }
    }

    @Override
    public void setDirty() {
        // Mark the owning chunk as dirty
        if (this.chunk != null)
        this.chunk.markDirty();
    }

    @Override
    public boolean isSpawnable() {
        return false;
    }

    protected void queueClientUpdate() {
        // Closed entities and entities outside a CloudLevel are never synced.
        if (!this.closed && this.level != null) {
            this.level.queueBlockEntitySync(this);
        }
    }

    public BlockEntityDataPacket createUpdatePacket() {
        BlockEntityDataPacket packet = new BlockEntityDataPacket();
        packet.setBlockPosition(this.position);
        // The client tag has no coordinates; the position travels in the packet field instead.
        packet.setData(this.getClientTag());
        return packet;
    }

    /**
     * Loads persisted block-entity data into this instance. The full tag is
     * retained so that unknown/plugin keys survive later saves.
     */
    public final void loadAdditionalData(NbtMap tag) {
        // Order matters: plugin data and mapped fields are read before loadCustom, so subclasses
        // can rely on them being filled.
        this.loadedTag = Preconditions.checkNotNull(tag, "tag");
        this.persistentData.load(tag);
        ServerNbt.MAPPER.readInto(tag, this.data);
        this.loadCustom(tag);
    }

    public final NbtMap getServerTag() {
        // Each view starts from a fresh tag carrying only the registry id, so nothing leaks
        // between views.
        NbtMapBuilder tag = this.newTypedTag();
        this.writePosition(tag);
        this.writePersistentData(tag);
        return tag.build();
    }

    public final NbtMap getClientTag() {
        NbtMapBuilder tag = this.newTypedTag();
        this.writeClientData(tag);
        return tag.build();
    }

    /**
     * Same as the client tag plus coordinates, for entities sent as part of chunk data.
     */
    public final NbtMap getChunkTag() {
        NbtMapBuilder tag = this.newTypedTag();
        this.writePosition(tag);
        this.writeClientData(tag);
        return tag.build();
    }

    protected void loadCustom(NbtMap tag) {
    }

    protected void saveCustom(NbtMapBuilder tag) {
    }

    protected void saveCustomClient(NbtMapBuilder tag) {
    }

    /** Keys written by {@link #saveCustom} that must not be preserved from loadedTag. */
    protected Set<String> customKeys() {
        return Set.of();
    }

    public final boolean updateFromClient(NbtMap tag, CloudPlayer player) {
        // Short-circuits: a closed entity or a tag whose id differs from this type's registry id
        // is rejected without calling applyClientUpdate.
        return !this.closed && CloudBlockEntityRegistry.get().getPersistentId(this.type).equals(tag.getString("id")) && this.applyClientUpdate(tag, player);
    }

    protected boolean applyClientUpdate(NbtMap tag, CloudPlayer player) {
        // By default every client edit is rejected; subclasses opt in by overriding.
        return false;
    }

    private NbtMapBuilder newTypedTag() {
        String id = CloudBlockEntityRegistry.get().getPersistentId(this.type);
        return NbtMap.builder().putString("id", id);
    }

    private void writePosition(NbtMapBuilder tag) {
        tag.putInt("x", this.position.getX());
        tag.putInt("y", this.position.getY());
        tag.putInt("z", this.position.getZ());
    }

    private void writePersistentData(NbtMapBuilder tag) {
        if (!this.loadedTag.isEmpty()) {
            // Owned keys come from the runtime data class, so a subtype such as CloudBannerData
            // also excludes its own fields.
            Set<String> owned = ServerNbt.MAPPER.ownedKeys(this.data.getClass());
            Set<String> custom = this.customKeys();
            for (Map.Entry<String, Object> entry : this.loadedTag.entrySet()) {
                String key = entry.getKey();
                // For example, a loaded tag with id, x, y, z, a mapped field and an unknown key
                // Foo keeps only Foo here; the mapped field is rewritten from current data below.
                if (!SAVE_METADATA.contains(key) && !owned.contains(key) && !custom.contains(key)) {
                    tag.put(key, entry.getValue());
                }
            }
        }
        // Later puts overwrite earlier ones, so mapped fields, then saveCustom output, then plugin
        // data take precedence over carried-over keys that share a name.
        tag.putAll(ServerNbt.MAPPER.write(this.data));
        this.saveCustom(tag);
        this.persistentData.save(tag);
    }

    private void writeClientData(NbtMapBuilder tag) {
        // The client writer emits only client-visible mapped fields; saveCustomClient then adds or
        // removes subclass keys on top of them.
        tag.putAll(ClientNbtWriter.write(ServerNbt.MAPPER, this.data));
        this.saveCustomClient(tag);
    }
}
