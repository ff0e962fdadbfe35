/*
 * Validates and applies book edits from a player's client to the writable book in their selected
 * hotbar slot. edit checks the slot and item, asks propose for the new stack, fires
 * PlayerEditBookEvent, and writes the event's book back only if nothing changed in the meantime.
 * propose copies the page list and applies one add, replace, delete, swap or sign action within
 * fixed limits, returning null to reject it. isInventoryPrediction separately recognises a
 * three-action creative inventory pattern around a hotbar book.
 */
package org.dravavex.server.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dravavex.api.event.player.PlayerEditBookEvent;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.data.BookPage;
import org.dravavex.api.item.data.WrittenBook;
import org.dravavex.protocol.bedrock.data.inventory.ItemData;
import org.dravavex.protocol.bedrock.data.inventory.transaction.InventoryActionData;
import org.dravavex.protocol.bedrock.data.inventory.transaction.InventorySource;
import org.dravavex.protocol.bedrock.packet.BookEditPacket;
import org.dravavex.server.player.CloudPlayer;
import org.jspecify.annotations.Nullable;

public final class BookEditor {
    /**
     * Limits enforced by propose: page count and page index for edits, characters per page, and
     * title or author length when signing.
     */
    private static final int MAX_PAGES = 50;
    private static final int MAX_PAGE_LENGTH = 256;
    private static final int MAX_SIGNATURE_LENGTH = 16;

    private BookEditor() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Matches exactly three actions. A hotbar container slot goes from a writable book to the
     * result book, one creative action turns nothing into a writable book, and another turns the
     * result book into nothing.
     */
    public static boolean isInventoryPrediction(List<InventoryActionData> actions) {
        if (actions.size() != 3) return false;
        var slot = actions.getFirst();
        var oldBook = actions.get(1);
        var newBook = actions.get(2);
        // The first action must target container 0 at slots 0 to 8; the other two must come from
        // the creative source.
        if (slot.getSource().getType() != InventorySource.Type.CONTAINER || slot.getSource().getContainerId() != 0 ||
                slot.getSlot() < 0 || slot.getSlot() > 8 ||
                oldBook.getSource().getType() != InventorySource.Type.CREATIVE ||
                newBook.getSource().getType() != InventorySource.Type.CREATIVE) {
            return false;
        }
        // The result type follows the slot's new item: a written book there means signing,
        // otherwise the book stays writable.
        var signedType = isType(slot.getToItem(), ItemTypes.WRITTEN_BOOK);
        var resultType = signedType ? ItemTypes.WRITTEN_BOOK : ItemTypes.WRITABLE_BOOK;
        return isType(slot.getFromItem(), ItemTypes.WRITABLE_BOOK) &&
                isType(slot.getToItem(), resultType) &&
                oldBook.getFromItem().getCount() == 0 &&
                isType(oldBook.getToItem(), ItemTypes.WRITABLE_BOOK) &&
                isType(newBook.getFromItem(), resultType) &&
                newBook.getToItem().getCount() == 0;
    }

    public static boolean edit(CloudPlayer player, BookEditPacket packet) {
        var slot = packet.getInventorySlot();
        // The packet slot must be the selected hotbar slot, because only the selected item is read
        // and replaced.
        if (slot != player.getSelectedHotbarSlot()) return false;
        var original = player.getInventory().getSelectedItem();
        // A null action is rejected here so that propose can switch on it.
        if (original.getType() != ItemTypes.WRITABLE_BOOK || original.isEmpty() || packet.getAction() == null) return false;
        var edited = propose(player, packet, original);
        if (edited == null) return false;

        // The final flag is true only for signing.
        var event = new PlayerEditBookEvent(player, slot, original, edited, packet.getAction() == BookEditPacket.Action.SIGN_BOOK);
        player.getServer().getEventManager().fire(event);
        var replacement = event.getNewBook();
        // Event handlers have run by now, so the slot and held item are compared again. If either
        // moved, or a handler made the book empty or changed its type, the edit is dropped.
        if (event.cancellation().isCancelled() ||
                slot != player.getSelectedHotbarSlot() ||
                !original.equals(player.getInventory().getSelectedItem()) ||
                replacement.isEmpty() ||
                replacement.getType() != edited.getType()) {
            return false;
        }
        // The replacement takes the held stack's count, so a handler cannot change how many books
        // the player holds.
        player.getInventory().setSelectedItem(replacement.withCount(original.getCount()));
        return true;
    }

    private static boolean isType(ItemData item, ItemType type) {
        // A zero count matches no type, so an empty slot never passes.
        return item.getCount() > 0 && item.getDefinition().getIdentifier().equals(type.getId().toString());
    }

    private static @Nullable ItemStack propose(CloudPlayer player, BookEditPacket packet, ItemStack original) {
        var book = original.get(ItemDataComponents.BOOK_DATA);
        // Mutable copy; a book without BOOK_DATA starts with no pages.
        var pages = new ArrayList<>(book == null ? List.<BookPage>of() : book.getPages());

        if (packet.getAction() == BookEditPacket.Action.SIGN_BOOK) {
            var title = packet.getTitle();
            var author = packet.getAuthor();
            // The title must be non-blank, but an empty author passes. The page limit also applies
            // when signing.
            if (title == null || title.isBlank() || title.length() > MAX_SIGNATURE_LENGTH ||
                    author == null || author.length() > MAX_SIGNATURE_LENGTH ||
                    pages.size() > MAX_PAGES) {
                return null;
            }
            // Signing records the player's XUID and keeps the pages. The builder switches the type
            // to the written book while all other data carries over.
            var signed = WrittenBook.of(0, title, author, player.getXuid(), 0L, true, pages);
            return original.toBuilder()
                    .itemType(ItemTypes.WRITTEN_BOOK)
                    .setData(ItemDataComponents.BOOK_DATA, signed)
                    .build();
        }

        var index = packet.getPageNumber();
        // The index is range-checked for every page action before the switch, including delete and
        // swap.
        if (index < 0 || index >= MAX_PAGES) return null;
        switch (packet.getAction()) {
            case ADD_PAGE, REPLACE_PAGE -> {
                var text = packet.getText();
                if (text == null || text.length() > MAX_PAGE_LENGTH) return null;
                var page = new BookPage(text, packet.getPhotoName() == null ? "" : packet.getPhotoName());
                var insert = packet.getAction() == BookEditPacket.Action.ADD_PAGE;
                // Adding to a book already at 50 pages is refused; replacing is not.
                if (insert && pages.size() >= MAX_PAGES) return null;
                while (pages.size() < index) pages.add(new BookPage("", ""));
                // Gaps are padded with blank pages first. With 2 pages, ADD_PAGE at index 4 adds
                // blanks at 2 and 3, then inserts at 4, giving 5 pages. REPLACE_PAGE at index 3 on
                // 3 pages appends, since index 3 does not exist yet.
                if (insert || pages.size() == index) pages.add(index, page);
                else pages.set(index, page);
            }
            case DELETE_PAGE -> {
                // Deleting needs an existing page at the index.
                if (index >= pages.size()) return null;
                pages.remove(index);
            }
            case SWAP_PAGES -> {
                var other = packet.getSecondaryPageNumber();
                // Both indexes must name existing pages.
                if (index >= pages.size() || other < 0 || other >= pages.size()) return null;
                Collections.swap(pages, index, other);
            }
            // Unreachable, since signing returns earlier; the case keeps the switch covering every
            // action.
            case SIGN_BOOK -> throw new IllegalStateException("Signature must be handled before page edits");
        }

        // Page edits store an unsigned book with empty title, author and XUID, and the item keeps
        // its writable type.
        var draft = WrittenBook.of(0, "", "", "", 0L, false, pages);
        return original.toBuilder().setData(ItemDataComponents.BOOK_DATA, draft).build();
    }
}
