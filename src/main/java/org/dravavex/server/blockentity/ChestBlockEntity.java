/*
 * Keeps one chest's 27 slots and its link to a neighbouring chest. The link is a stored pair
 * position and lead flag, saved to and loaded from NBT; getPair turns it into the other block
 * entity only when that one is loaded, not closed and links back. getContainer then joins both
 * halves' storage into one cached DoubleChestContainer, whose listeners map each half's slots to
 * combined ones. Every pairing change goes through pair(), which drops the cache, marks the entity
 * dirty and queues a client update. Viewers and the trapped-chest signal are handled by the lid
 * object.
 */
package org.dravavex.server.blockentity;

import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.Chest;
import org.dravavex.api.inventory.ItemContainer;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.block.component.ChestBlockHandlers;
import org.dravavex.server.blockentity.data.CloudContainerData;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.ContainerListener;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.VanillaChestBlocks;

/**
 * A chest of 27 slots. Two chests side by side may pair into a double chest, whose slots are the
 * north or west half's followed by the other's; the lead half of a pair plays the lid sounds.
 */
public class ChestBlockEntity extends ContainerBlockEntity implements Chest {

    /**
     * Slots of one half; a double chest shows 27 + 27 = 54.
     */
    private static final int SIZE = 27;

    private final CloudContainerData persistenceState;
    /**
     * Tracks who has the chest open; viewing, the signal and closing all delegate to it.
     */
    private final ChestLid lid = new ChestLid(this);
    /**
     * Null while unpaired; its Y is always this chest's own Y, since only X and Z are saved.
     */
    private @Nullable Vector3i pairPosition;
    /**
     * Only meaningful while pairPosition is set; unpairing resets it to false.
     */
    private boolean pairLead;
    /**
     * Built lazily by getContainer and set back to null on every pairing change.
     */
    private @Nullable DoubleChestContainer doubleContainer;

    public ChestBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        this(type, chunk, position, new CloudContainerData());
    }

    /**
     * Keeps the data object given to super so data() returns the one whose items the base class
     * filled.
     */
    private ChestBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position, CloudContainerData state) {
        super(type, chunk, position, state, SIZE);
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

    /**
     * The slots of the chest, both halves' while it is paired with a chest that is loaded.
     */
    @Override
    public CloudContainer getContainer() {
        // Without a live pair only this half's own storage is returned, even if isPaired() is
        // true.
        ChestBlockEntity pair = this.getPair();
        if (pair == null) {
            return (CloudContainer) this.items();
        }
        // Example: this chest at x=3 and its pair at x=4 with equal z, so this is first: slots
        // 0-26 are its own and 27-53 the pair's.
        ChestBlockEntity first = this.isNorthOrWestOf(pair) ? this : pair;
        ChestBlockEntity second = first == this ? pair : this;
        // Compared by reference: the cache is rebuilt only when either half's storage object is
        // not the one it wraps.
        if (this.doubleContainer == null || this.doubleContainer.first != first.items() || this.doubleContainer.second != second.items()) {
            this.doubleContainer = new DoubleChestContainer((CloudContainer) first.items(), (CloudContainer) second.items());
        }
        return this.doubleContainer;
    }

    public boolean isPaired() {
        return this.pairPosition != null;
    }

    public boolean isPairLead() {
        return this.pairLead;
    }

    /**
     * The other half, or null when the chest is not paired or that half is not loaded or not paired
     * with this one.
     */
    public @Nullable ChestBlockEntity getPair() {
        // Without a level, for example before the entity is placed, there is nothing to look up.
        if (this.pairPosition == null || this.getLevel() == null) {
            return null;
        }
        // The link must go both ways: a chest pointing here while this one points elsewhere counts
        // as unpaired.
        return this.getLevel().getLoadedBlockEntity(this.pairPosition) instanceof ChestBlockEntity pair && !pair.isClosed()
                && this.getPosition().equals(pair.pairPosition) ? pair : null;
    }

    public boolean isNorthOrWestOf(ChestBlockEntity other) {
        // Compares z first, then x; for chests side by side only one coordinate differs, so
        // exactly one of the two is first.
        return this.getPosition().getZ() < other.getPosition().getZ() || this.getPosition().getX() < other.getPosition().getX();
    }

    /**
     * Pairs this chest with one placed beside it, when neither is paired and both can join; true
     * when they paired.
     */
    public boolean pairWithPlacedChest(ChestBlockEntity placed) {
        // Self, an already paired chest on either side, a closed entity or blocks that cannot join
        // all refuse the pairing.
        if (placed == this || this.isPaired() || placed.isPaired() || this.isClosed() || placed.isClosed()
                || !ChestBlockHandlers.canJoin(this.getBlockState(), placed.getBlockState())) {
            return false;
        }
        // The chest that stood first leads, but for chests whose order of placement does not count:
        // there the north or west half does.
        boolean thisLeads = VanillaChestBlocks.usesPlacementOrder(this.getBlockState().getType())
                || this.isNorthOrWestOf(placed);
        // Both halves are set, each pointing at the other with opposite lead flags, so exactly one
        // of them leads.
        this.pair(placed.getPosition(), thisLeads);
        placed.pair(this.getPosition(), !thisLeads);
        return true;
    }

    /**
     * Leaves the pair; the other half, if loaded, leaves it too.
     */
    public void unpair() {
        // Fetched before clearing, as getPair needs this chest's own pair position to find the
        // other half.
        ChestBlockEntity pair = this.getPair();
        this.pair(null, false);
        if (pair != null) {
            pair.pair(null, false);
        }
    }

    private void pair(@Nullable Vector3i position, boolean lead) {
        this.pairPosition = position;
        this.pairLead = lead;
        this.doubleContainer = null;
        // Marked dirty so the cleared or new link is saved, and queued so clients get the pair
        // keys written by saveCustomClient.
        this.setDirty();
        this.queueClientUpdate();
    }

    public boolean isBlocked() {
        // Decided by the chest block handlers from this entity's block.
        return ChestBlockHandlers.isBlocked(this.getBlock());
    }

    public boolean hasViewers() {
        return this.lid.hasViewers();
    }

    public void startOpen(CloudPlayer player) {
        // The lid counts viewers; opening and closing only pass the player on.
        this.lid.startOpen(player);
    }

    public void stopOpen(CloudPlayer player) {
        this.lid.stopOpen(player);
    }

    /**
     * The signal a trapped chest gives: one for each player viewing it.
     */
    public int getRedstoneSignal() {
        return this.lid.signal();
    }

    @Override
    public void close() {
        // Viewers are closed only on the first close, and before the base class closes the entity.
        if (!this.isClosed()) {
            this.lid.closeViewers();
            super.close();
        }
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        // Both coordinates must be present as ints; otherwise the chest loads unpaired.
        if (tag.get("pairx") instanceof Integer x && tag.get("pairz") instanceof Integer z) {
            this.pairPosition = Vector3i.from(x, this.getPosition().getY(), z);
            this.pairLead = tag.getBoolean("pairlead");
        }
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        // Writes nothing while unpaired, so an unpaired chest has no pair keys.
        this.writePair(tag);
    }

    @Override
    protected void saveCustomClient(NbtMapBuilder tag) {
        // Clients get the pair keys plus the custom name written by the base class.
        this.writePair(tag);
        super.saveCustomClient(tag);
    }

    private void writePair(NbtMapBuilder tag) {
        if (this.pairPosition != null) {
            tag.putInt("pairx", this.pairPosition.getX());
            tag.putInt("pairz", this.pairPosition.getZ());
            tag.putBoolean("pairlead", this.pairLead);
        }
    }

    @Override
    protected Set<String> customKeys() {
        // The three keys this class reads and writes for the pair.
        return Set.of("pairx", "pairz", "pairlead");
    }

    /**
     * The slots of both halves as one container, the first half's before the second's.
     */
    private static final class DoubleChestContainer extends CloudContainer {

        private final CloudContainer first;
        private final CloudContainer second;

        private DoubleChestContainer(CloudContainer first, CloudContainer second) {
            // Size 0: it has no slots of its own, and every slot access below is routed to a half.
            super(0);
            this.first = first;
            this.second = second;
        }

        @Override
        public int size() {
            return this.first.size() + this.second.size();
        }

        @Override
        public ItemStack getItem(int slot) {
            // Example with 27-slot halves: slot 30 is slot 3 of the second half.
            return slot < this.first.size() ? this.first.getItem(slot) : this.second.getItem(slot - this.first.size());
        }

        @Override
        public void setItem(int slot, ItemStack item) {
            if (slot < this.first.size()) {
                this.first.setItem(slot, item);
            } else {
                this.second.setItem(slot - this.first.size(), item);
            }
        }

        @Override
        public ItemStack[] getContents() {
            // A new array filled slot by slot from both halves.
            ItemStack[] contents = new ItemStack[this.size()];
            for (int slot = 0; slot < contents.length; slot++) {
                contents[slot] = this.getItem(slot);
            }
            return contents;
        }

        @Override
        public void setContents(ItemStack[] items) {
            for (int slot = 0; slot < this.size(); slot++) {
                // Shorter input empties the remaining slots; entries past the combined size are
                // ignored.
                this.setItem(slot, slot < items.length ? items[slot] : ItemStack.EMPTY);
            }
        }

        @Override
        public void clear() {
            this.first.clear();
            this.second.clear();
        }

        /**
         * A listener hears of the changes of both halves, by their slots in this container.
         */
        @Override
        public void addContainerListener(ContainerListener listener) {
            // Each half gets a wrapper that shifts its slots by the first half's size.
            super.addContainerListener(listener);
            this.first.addContainerListener(new HalfListener(this, listener, 0));
            this.second.addContainerListener(new HalfListener(this, listener, this.first.size()));
        }

        @Override
        public void removeContainerListener(ContainerListener listener) {
            super.removeContainerListener(listener);
            // A record equals another with the same container, listener and offset, so the new
            // wrappers match those added earlier while the first half's size is unchanged.
            this.first.removeContainerListener(new HalfListener(this, listener, 0));
            this.second.removeContainerListener(new HalfListener(this, listener, this.first.size()));
        }
    }

    /**
     * Reports changes from one half as changes of the combined container.
     */
    private record HalfListener(DoubleChestContainer container, ContainerListener listener, int offset) implements ContainerListener {

        @Override
        public void onInventorySlotChange(Container half, int slot) {
            // Example: slot 4 of the second half, offset 27, is reported as slot 31.
            this.listener.onInventorySlotChange(this.container, this.offset + slot);
        }

        @Override
        public void onInventoryContentsChange(Container half) {
            this.listener.onInventoryContentsChange(this.container);
        }
    }
}
