/*
 * Lectern block entity that holds one writable or written book and a current page. The book, a
 * hasBook flag and the total page count are kept in step by storeBook, while callers set the page
 * separately. Each visible change goes through publishChange, and removing the book or breaking
 * the block closes any lectern screen that points at this entity. The client NBT carries the
 * position, a version and the book data.
 */
package org.dravavex.server.blockentity;

import java.util.Objects;

import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.Lectern;
import org.dravavex.api.event.inventory.InventoryCloseReason;
import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.inventory.view.SlotGroupType;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.data.WrittenBook;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.block.component.LecternBlockHandlers;
import org.dravavex.server.blockentity.data.CloudLecternData;
import org.dravavex.server.container.screen.CloudLecternContainerScreen;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.player.CloudPlayer;

public class LecternBlockEntity extends BaseBlockEntity implements Lectern {
    private final CloudLecternData persistenceState;

    public LecternBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        var state = new CloudLecternData();
        super(type, chunk, position, state);
        this.persistenceState = state;
    }

    public static boolean isBook(ItemStack item) {
        return !item.isEmpty()
                && (item.getType() == ItemTypes.WRITABLE_BOOK || item.getType() == ItemTypes.WRITTEN_BOOK);
    }

    @Override
    protected CloudLecternData data() {
        return this.persistenceState;
    }

    @Override
    public Lectern getBlockEntity() {
        return this;
    }

    @Override
    public SlotGroupType<? extends SlotGroup> getSlotGroupType() {
        return SlotGroupTypes.LECTERN;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public ItemStack getItem(int slot) {
        Objects.checkIndex(slot, this.size());
        return this.getBook();
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        Objects.checkIndex(slot, this.size());
        this.setBook(item);
    }

    public boolean hasBook() {
        return !this.getBook().isEmpty();
    }

    public ItemStack getBook() {
        return Objects.requireNonNullElse(this.data().getBook(), ItemStack.EMPTY);
    }

    public void setBook(ItemStack item) {
        // Any non-book item is rejected. Only one item is stored, and setting an equal book is a
        // no-op, which also keeps the page where it is.
        if (!item.isEmpty() && !isBook(item)) {
            throw new IllegalArgumentException("Lecterns only accept writable or written books");
        }
        var next = item.isEmpty() ? ItemStack.EMPTY : item.withCount(1);
        if (this.getBook().equals(next)) {
            return;
        }

        this.storeBook(next);
        // A new book starts at page 0; with no book the page is cleared to null.
        this.data().setPage(next.isEmpty() ? null : 0);
        this.publishChange();
        if (next.isEmpty()) {
            this.closeReaders();
        }
    }

    public int getTotalPages() {
        // A book without BOOK_DATA, for example a writable book that has no pages data, counts as
        // 0 pages.
        WrittenBook data = this.getBook().get(ItemDataComponents.BOOK_DATA);
        return data == null ? 0 : data.getPages().size();
    }

    public int getPage() {
        return Objects.requireNonNullElse(this.data().getPage(), 0);
    }

    public void setPage(int page) {
        // The page is clamped to 0..lastPage(). Persisting, the client update and the block pulse
        // happen only when the value actually changes.
        int next = Math.clamp(page, 0, this.lastPage());
        if (next != this.getPage()) {
            this.data().setPage(next);
            this.publishChange();
            LecternBlockHandlers.pulse(this.getBlock());
        }
    }

    public int lastPage() {
        // With 5 pages, (5-1)/2 = 2, so the page ranges over 0..2. With 0 pages, -1/2 truncates to
        // 0 in Java.
        return Math.max(0, (this.getTotalPages() - 1) / 2);
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        // The stored book is used only when the hasBook flag is true. Running storeBook again
        // normalizes it to count 1 and recomputes the flag and total pages; the page comes from
        // the tag, clamped, or null without a book.
        var stored = Boolean.TRUE.equals(this.data().getHasBook()) ? this.getBook() : ItemStack.EMPTY;
        this.storeBook(isBook(stored) ? stored.withCount(1) : ItemStack.EMPTY);
        this.data().setPage(this.hasBook() ? Math.clamp(tag.getInt("page", 0), 0, this.lastPage()) : null);
    }

    @Override
    public void saveCustomClient(NbtMapBuilder tag) {
        super.saveCustomClient(tag);
        var position = this.getPosition();
        tag.putInt("x", position.getX())
                .putInt("y", position.getY())
                .putInt("z", position.getZ());
        tag.putInt("BlockEntityVersion", 0);
        this.writeBookData(tag);
    }

    private void writeBookData(NbtMapBuilder tag) {
        tag.putBoolean("hasBook", this.hasBook());
        if (this.hasBook()) {
            // The client copy of the book has WasPickedUp set to false. Page and totalPages are
            // written only when a book is present.
            tag.putCompound("book", ItemStackNbtCodec.serializeItem(this.getBook()).toBuilder()
                    .putBoolean("WasPickedUp", false)
                    .build());
            tag.putInt("page", this.getPage());
            tag.putInt("totalPages", this.getTotalPages());
        }
    }

    private void storeBook(ItemStack book) {
        // An absent book is stored as null, and hasBook is either true or null, never false. Total
        // pages are computed after the book is stored, because getTotalPages reads it back.
        this.data().setBook(book.isEmpty() ? null : book);
        this.data().setHasBook(book.isEmpty() ? null : true);
        this.data().setTotalPages(this.hasBook() ? this.getTotalPages() : null);
    }

    private void publishChange() {
        this.setDirty();
        this.queueClientUpdate();
        this.getLevel().updateAroundRedstone(this.getPosition(), null);
        this.getLevel().updateComparatorOutputLevel(this.getPosition());
    }

    @Override
    public void onBreak() {
        // The book is captured before clearing; it is dropped only after open readers have been
        // closed.
        var stored = this.getBook();
        this.storeBook(ItemStack.EMPTY);
        this.data().setPage(null);
        this.closeReaders();
        if (!stored.isEmpty()) {
            this.getLevel().dropBlockContents(this.getPosition(), stored);
        }
    }

    private void closeReaders() {
        // Only players viewing this chunk are checked, and a screen counts only if its lectern is
        // this exact instance.
        for (CloudPlayer viewer : this.getChunk().getViewers()) {
            if (viewer.getInventoryManager().getScreen() instanceof CloudLecternContainerScreen screen
                    && screen.lecternEntity() == this) {
                viewer.getInventoryManager().closeScreen(InventoryCloseReason.CANT_USE);
            }
        }
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }
}
