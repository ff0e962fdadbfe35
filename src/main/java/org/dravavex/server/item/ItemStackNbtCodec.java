/*
 * Moves item stacks between ItemStack and their stored NBT compound. Writing has the type's
 * registry serializer fill one builder with Name and the component keys, then lifts Name to the
 * top level beside Count and Damage and puts what is left under tag. Reading resolves the name and
 * meta through the item registry, then hands tag to the type's serializer. DATA_SERIALIZERS, built
 * once here, is the per-component table DefaultItemSerializer walks both ways; a block item's
 * state travels apart from it, under Block.
 */
package org.dravavex.server.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.item.ItemDataComponentType;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemStackBuilder;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.data.BannerData;
import org.dravavex.api.item.data.BookPage;
import org.dravavex.api.item.data.WrittenBook;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.item.data.serializer.ArmorTrimSerializer;
import org.dravavex.server.item.data.serializer.BannerDataSerializer;
import org.dravavex.server.item.data.serializer.DyedColorSerializer;
import org.dravavex.server.item.data.serializer.ItemDataComponentSerializer;
import org.dravavex.server.item.data.serializer.ShulkerBoxContentsSerializer;
import org.dravavex.server.item.data.serializer.SimpleDataSerializer;
import org.dravavex.server.registry.CloudEnchantmentRegistry;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * Converts item stacks to and from their NBT compound: {@code Name}, {@code Count}, {@code Damage}
 * (the aux value), {@code Block} for a block item and {@code tag} with the data components.
 */
@UtilityClass
public class ItemStackNbtCodec {

    /**
     * The serializer of each data component that an item's tag keeps.
     */
    public final Map<ItemDataComponentType<?>, ItemDataComponentSerializer<?>> DATA_SERIALIZERS = dataSerializers();

    public NbtMap serializeItem(ItemStack item) {
        // Air with count 0 reads back as empty, since deserializeItem returns EMPTY for any count
        // of 0 or less.
        if (item.isEmpty()) {
            return NbtMap.builder().putString("Name", "minecraft:air").putByte("Count", (byte) 0)
                    .putShort("Damage", (short) 0).build();
        }
        var serializer = CloudItemRegistry.get().getSerializer(item.getType());
        NbtMapBuilder written = NbtMap.builder();
        serializer.serialize(item, written);
        // Name is taken out of the written keys so it appears once, at the top level, and not
        // again inside tag.
        NbtMapBuilder builder = NbtMap.builder()
                .putString("Name", (String) written.remove("Name"))
                .putByte("Count", (byte) item.getCount())
                .putShort("Damage", (short) serializer.getAuxValue(item));
        BlockState state = item.get(ItemDataComponents.BLOCK_STATE);
        // No entry of DATA_SERIALIZERS writes BLOCK_STATE, so Block is where it is kept.
        if (state != null) {
            builder.putCompound("Block", BlockPalette.INSTANCE.getSerialized(state));
        }
        // A stack whose serializer wrote only Name gets no tag key at all.
        if (!written.isEmpty()) {
            builder.putCompound("tag", written.build());
        }
        return builder.build();
    }

    public NbtMap serializeItem(ItemStack item, int slot) {
        // Slot is added to the finished compound and narrowed to a byte.
        return serializeItem(item).toBuilder().putByte("Slot", (byte) slot).build();
    }

    /**
     * The tag of the item's compound, empty when it has none.
     */
    public NbtMap getSerializedTag(ItemStack item) {
        if (item.isEmpty()) {
            return NbtMap.EMPTY;
        }
        // The same pass as serializeItem, so this equals its tag compound, but an empty map stands
        // where serializeItem leaves tag out.
        NbtMapBuilder written = NbtMap.builder();
        CloudItemRegistry.get().getSerializer(item.getType()).serialize(item, written);
        written.remove("Name");
        return written.build();
    }

    /**
     * The stack the compound holds; an unknown item reads as empty.
     */
    public ItemStack deserializeItem(NbtMap tag) {
        // Missing keys read as air, meta 0 and count 0.
        ItemStack item = deserializeItem(Identifier.parse(tag.getString("Name", "minecraft:air")),
                tag.getShort("Damage", (short) 0), tag.getByte("Count", (byte) 0) & 0xFF,
                tag.getCompound("tag", NbtMap.EMPTY));
        // The pattern both checks that Block is a compound and binds it; a missing or non-compound
        // Block is ignored.
        if (item.isEmpty() || !(tag.get("Block") instanceof NbtMap block)) {
            return item;
        }
        BlockState state = BlockPalette.INSTANCE.getBlockState(block);
        // A state the palette does not know, or the type's default state, leaves BLOCK_STATE
        // unset, so writing the stack again gives Block only for non-default states.
        return state == null || state == state.getType().getDefaultState() ? item
                : item.toBuilder().setData(ItemDataComponents.BLOCK_STATE, state).build();
    }

    public ItemStack deserializeItem(Identifier id, short meta, int count, NbtMap tag) {
        CloudItemRegistry registry = CloudItemRegistry.get();
        Identifier resolved = registry.resolveId(id, meta);
        Optional<ItemType> type = registry.getType(resolved);
        // An unknown type or a count of zero or less gives EMPTY before any serializer runs.
        if (type.isEmpty() || count <= 0) {
            return ItemStack.EMPTY;
        }
        // The type's serializer gives the stack its data here, so the builder's own pass over it is skipped.
        ItemStackBuilder builder = ItemStack.builder().itemType(type.get()).amount(count);
        // The meta reaches the serializer only when resolveId kept the id; otherwise 0 is passed,
        // and DefaultItemSerializer then sets no potion, amplifier, map flag or colour from it.
        registry.getSerializer(type.get()).deserialize(resolved, resolved.equals(id) ? meta : 0, builder, tag);
        return builder.build();
    }

    /**
     * The block-list readers use this; an id with no registered type gives an empty Optional and
     * is left out of the list.
     */
    public Optional<BlockType> findBlockType(Identifier id) {
        return BlockRegistry.get().getType(id);
    }

    private Map<ItemDataComponentType<?>, ItemDataComponentSerializer<?>> dataSerializers() {
        // Insertion order is kept, so DefaultItemSerializer reads components, and sets them on the
        // builder, in this order.
        Map<ItemDataComponentType<?>, ItemDataComponentSerializer<?>> serializers = new LinkedHashMap<>();
        // The writer puts a display compound holding only Name; the reader gives null when display
        // has no string Name, so the component stays unset.
        serializers.put(ItemDataComponents.CUSTOM_NAME, new SimpleDataSerializer<String>("display",
                (tag, name) -> tag.putCompound("display", NbtMap.builder().putString("Name", name).build()),
                tag -> tag.getCompound("display").containsKey("Name", NbtType.STRING)
                        ? tag.getCompound("display").getString("Name") : null));
        // An int inside tag, apart from the top-level short Damage.
        serializers.put(ItemDataComponents.DAMAGE, new SimpleDataSerializer<Integer>("Damage",
                (tag, damage) -> tag.putInt("Damage", damage), tag -> tag.getInt("Damage")));
        serializers.put(ItemDataComponents.UNBREAKABLE, new SimpleDataSerializer<Boolean>("Unbreakable",
                (tag, unbreakable) -> tag.putBoolean("Unbreakable", unbreakable), tag -> tag.getBoolean("Unbreakable")));
        serializers.put(ItemDataComponents.REPAIR_COST, new SimpleDataSerializer<Integer>("RepairCost",
                (tag, cost) -> tag.putInt("RepairCost", cost), tag -> tag.getInt("RepairCost")));
        serializers.put(ItemDataComponents.ENCHANTMENTS, new SimpleDataSerializer<Map<EnchantmentType, Enchantment>>("ench",
                ItemStackNbtCodec::writeEnchantments, ItemStackNbtCodec::readEnchantments));
        // One helper serves both keys; each serializer closes over its own key.
        serializers.put(ItemDataComponents.CAN_DESTROY, blockList("CanDestroy"));
        serializers.put(ItemDataComponents.CAN_PLACE_ON, blockList("CanPlaceOn"));
        serializers.put(ItemDataComponents.BOOK_DATA, new SimpleDataSerializer<WrittenBook>("pages",
                ItemStackNbtCodec::writeBook, ItemStackNbtCodec::readBook));
        serializers.put(ItemDataComponents.MAP_ID, new SimpleDataSerializer<Long>("map_uuid",
                (tag, id) -> tag.putLong("map_uuid", id), tag -> tag.getLong("map_uuid")));
        serializers.put(ItemDataComponents.ITEM_LOCK, new SimpleDataSerializer<Boolean>("minecraft:item_lock",
                (tag, lock) -> tag.putBoolean("minecraft:item_lock", lock), tag -> tag.getBoolean("minecraft:item_lock")));
        serializers.put(ItemDataComponents.DYED_COLOR, new DyedColorSerializer());
        serializers.put(ItemDataComponents.ARMOR_TRIM, new ArmorTrimSerializer());
        serializers.put(ItemDataComponents.SHULKER_BOX_CONTENTS, new ShulkerBoxContentsSerializer());
        // BannerDataSerializer writes Type, Base and Patterns at the tag's top level; the Base key
        // is what marks the component present when reading.
        serializers.put(ItemDataComponents.BANNER_DATA, new SimpleDataSerializer<BannerData>("Base",
                BannerDataSerializer::write, BannerDataSerializer::read));
        return serializers;
    }

    /**
     * Ids are written as strings; on reading, one naming no block type is dropped, so the list may
     * come back shorter.
     */
    private SimpleDataSerializer<List<BlockType>> blockList(String key) {
        return new SimpleDataSerializer<>(key,
                (tag, types) -> tag.putList(key, NbtType.STRING, types.stream().map(type -> type.getId().toString()).toList()),
                tag -> tag.getList(key, NbtType.STRING).stream().map(Identifier::parse)
                        .flatMap(id -> findBlockType(id).stream()).toList());
    }

    private void writeEnchantments(NbtMapBuilder tag, Map<EnchantmentType, Enchantment> enchantments) {
        List<NbtMap> list = new ArrayList<>();
        CloudEnchantmentRegistry registry = CloudEnchantmentRegistry.get();
        // Only the map's values are written, each as its type's serialized id and its level, both
        // narrowed to shorts.
        enchantments.values().forEach(enchantment -> list.add(NbtMap.builder()
                .putShort("id", (short) registry.getSerializedId(enchantment.type()))
                .putShort("lvl", (short) enchantment.level())
                .build()));
        tag.putList("ench", NbtType.COMPOUND, list);
    }

    private Map<EnchantmentType, Enchantment> readEnchantments(NbtMap tag) {
        Map<EnchantmentType, Enchantment> enchantments = new LinkedHashMap<>();
        CloudEnchantmentRegistry registry = CloudEnchantmentRegistry.get();
        for (NbtMap entry : tag.getList("ench", NbtType.COMPOUND)) {
            // An entry with no id reads as -1 and is skipped when the registry gives no type for
            // it; a missing lvl reads as 1.
            EnchantmentType type = registry.getType(entry.getShort("id", (short) -1));
            if (type != null) {
                enchantments.put(type, new Enchantment(type, entry.getShort("lvl", (short) 1)));
            }
        }
        return enchantments;
    }

    private void writeBook(NbtMapBuilder tag, WrittenBook book) {
        tag.putList("pages", NbtType.COMPOUND, book.getPages().stream().map(page -> NbtMap.builder()
                .putString("text", page.text())
                .putString("photoname", page.photoName())
                .build()).toList());
        // Title, author, xuid, generation and id are written only for a resolved book; pages
        // always are.
        if (book.isResolved()) {
            tag.putString("title", book.getTitle())
                    .putString("author", book.getAuthor())
                    .putString("xuid", book.getXuid())
                    .putInt("generation", book.getGeneration())
                    .putLong("id", book.getId());
        }
    }

    private WrittenBook readBook(NbtMap tag) {
        List<BookPage> pages = tag.getList("pages", NbtType.COMPOUND).stream()
                .map(page -> new BookPage(page.getString("text", ""), page.getString("photoname", "")))
                .toList();
        // A title key marks the book as resolved on reading, as writeBook writes one only then;
        // missing fields read as empty strings, 0 and 0L.
        return WrittenBook.of(tag.getInt("generation", 0), tag.getString("title", ""), tag.getString("author", ""),
                tag.getString("xuid", ""), tag.containsKey("id") ? tag.getLong("id") : 0L, tag.containsKey("title"), pages);
    }
}
