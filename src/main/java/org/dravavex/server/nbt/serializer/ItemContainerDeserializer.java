package org.dravavex.server.nbt.serializer;

import java.util.ArrayList;
import java.util.List;

import org.dravavex.api.inventory.ItemContainer;
import org.dravavex.api.item.ItemStack;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.nbt.NbtKindMismatchException;
import org.dravavex.server.nbt.annotation.NbtContainerSize;
import org.dravavex.server.nbt.annotation.NbtKeepUnlisted;
import org.dravavex.server.nbt.annotation.NbtPositional;
import org.dravavex.server.nbt.internal.NbtParser;

import tools.jackson.core.JsonParser;
import tools.jackson.databind.BeanProperty;
import tools.jackson.databind.DeserializationConfig;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.ValueDeserializer;
import tools.jackson.databind.deser.std.StdDeserializer;
import tools.jackson.databind.exc.MismatchedInputException;

/**
 * Deserializes a Bedrock item list ({@code List<NbtMap>} of {@code Slot} + {@link ItemStackNbtCodec item}) into an
 * {@link ItemContainer}.
 * <ul>
 *   <li>Without an existing instance, a new container is built with the slot count declared by
 *   {@link NbtContainerSize @NbtContainerSize}.</li>
 *   <li>With an existing instance, the entries are written into it. With {@link NbtPositional @NbtPositional} the list
 *   position is the slot; otherwise the {@code Slot} field is.</li>
 *   <li>Non-positional lists replace the container's contents unless
 *   {@link NbtKeepUnlisted @NbtKeepUnlisted} is declared.</li>
 * </ul>
 */
public class ItemContainerDeserializer extends StdDeserializer<ItemContainer> {
    private final int size;
    private final boolean positional;
    private final boolean keepUnlisted;

    public ItemContainerDeserializer() {
        this(-1, false, false);
    }

    private ItemContainerDeserializer(int size, boolean positional, boolean keepUnlisted) {
        super(ItemContainer.class);
        this.size = size;
        this.positional = positional;
        this.keepUnlisted = keepUnlisted;
    }

    @Override
    public ValueDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property) {
        NbtContainerSize annotation = property == null ? null
                : property.getAnnotation(NbtContainerSize.class);
        boolean positional = property != null && property.getAnnotation(NbtPositional.class) != null;
        boolean keepUnlisted = property != null && property.getAnnotation(NbtKeepUnlisted.class) != null;
        return new ItemContainerDeserializer(annotation == null ? -1 : annotation.value(), positional, keepUnlisted);
    }

    /**
     * Returning true lets Jackson pass the property's existing container to the three-argument
     * deserialize instead of replacing it.
     */
    @Override
    public Boolean supportsUpdate(DeserializationConfig config) {
        return true;
    }

    @Override
    public ItemContainer deserialize(JsonParser p, DeserializationContext ctxt) {
        // Fails before the parser is touched, so the list is not consumed.
        if (size < 0) {
            throw new IllegalArgumentException("Cannot read an item container without an existing instance. Declare its "
                    + "slot count with @NbtContainerSize on the property");
        }
        // Anything other than a list from an NbtParser goes to the context's unexpected-token
        // handling.
        if (!(p instanceof NbtParser parser) || !(parser.currentTag() instanceof List<?> list)) {
            return (ItemContainer) ctxt.handleUnexpectedToken(ItemContainer.class, p);
        }
        // Entries are taken from the tag itself, so the parser only has to be moved past the list.
        p.skipChildren();

        List<StagedEntry> entries = decodeEntries(p, list, size);
        // A new container starts empty, so it needs no clear before the entries are applied.
        ItemContainer created = new CloudContainer(size);
        apply(created, entries);
        return created;
    }

    @Override
    public ItemContainer deserialize(JsonParser p, DeserializationContext ctxt, ItemContainer into) {
        if (!(p instanceof NbtParser parser) || !(parser.currentTag() instanceof List<?> list)) {
            return (ItemContainer) ctxt.handleUnexpectedToken(ItemContainer.class, p);
        }
        p.skipChildren();

        // Slot bounds come from the existing container's size, not from @NbtContainerSize.
        List<StagedEntry> entries = decodeEntries(p, list, into.size());

        // Positional lists only overwrite the slots they cover; a non-positional list is the whole contents unless
        // unlisted slots are to be kept.
        if (!positional && !keepUnlisted) {
            // Clearing happens only after every entry has decoded. A malformed list therefore
            // leaves the old contents in place.
            into.clear();
        }

        apply(into, entries);
        return into;
    }

    /**
     * Decodes the whole list before anything is applied, so a malformed entry leaves the container untouched.
     */
    private List<StagedEntry> decodeEntries(JsonParser p, List<?> list, int slotCount) {
        // Positional lists longer than the container are cut short: 30 entries into 27 slots reads
        // 27 and ignores 3. Non-positional lists are read in full, and any Slot out of range
        // fails.
        int entryCount = positional ? Math.min(list.size(), slotCount) : list.size();
        List<StagedEntry> entries = new ArrayList<>(entryCount);
        int position = 0;
        for (Object entry : list) {
            if (position == entryCount) {
                break;
            }
            if (!(entry instanceof NbtMap item)) {
                throw mismatch(p, entry);
            }
            // A Slot outside 0..slotCount-1 throws rather than being dropped. When two entries
            // share a Slot, both are staged and the later one wins when applied.
            int slot = positional ? position : (int) item.getByte("Slot");
            if (slot < 0 || slot >= slotCount) {
                throw new IndexOutOfBoundsException(
                        "Slot " + slot + " is out of range for a container of size " + slotCount);
            }
            // Item decoding also runs here, so its failures happen before anything is written.
            entries.add(new StagedEntry(slot, ItemStackNbtCodec.deserializeItem(item)));
            position++;
        }
        return entries;
    }

    /**
     * Entries are applied in list order, so later entries overwrite earlier ones in the same slot.
     */
    private static void apply(ItemContainer container, List<StagedEntry> entries) {
        for (StagedEntry entry : entries) {
            container.setItem(entry.slot(), entry.item());
        }
    }

    private static MismatchedInputException mismatch(JsonParser p, Object entry) {
        MismatchedInputException mismatch = MismatchedInputException.from(p, ItemContainer.class,
                "Cannot read an item container entry " + NbtTags.describe(entry) + ". "
                        + "Expected an item compound");
        mismatch.initCause(new NbtKindMismatchException("Item container entries need an item compound"));
        return mismatch;
    }

    /**
     * A decoded-but-not-yet-applied entry.
     */
    private record StagedEntry(int slot, ItemStack item) {
    }
}
