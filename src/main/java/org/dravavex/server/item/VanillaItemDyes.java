/*
 * Answers two dye questions from fixed tables: whether an item id takes any colour, and which RGB
 * colour a dye item gives. mix blends two packed RGB colours by averaging each channel.
 */
package org.dravavex.server.item;

import java.util.Map;
import java.util.Set;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.util.Identifier;
import org.dravavex.api.util.data.DyeColor;

/**
 * The dye items with their colours, and the items that can be dyed any colour.
 */
@UtilityClass
public class VanillaItemDyes {

    /**
     * isDyeable compares Identifier values parsed here, so a caller must pass a parsed Identifier,
     * not a name string.
     */
    private final Set<Identifier> DYEABLE = Set.of(
            Identifier.parse("leather_helmet"),
            Identifier.parse("leather_chestplate"),
            Identifier.parse("leather_leggings"),
            Identifier.parse("leather_boots"),
            Identifier.parse("leather_horse_armor"),
            Identifier.parse("wolf_armor"));

    /**
     * Map.ofEntries rejects duplicate keys, so each of the sixteen dye items maps to one colour;
     * any other item type gets null.
     */
    private final Map<ItemType, DyeColor> DYES = Map.ofEntries(
            Map.entry(ItemTypes.BLACK_DYE, DyeColor.BLACK),
            Map.entry(ItemTypes.RED_DYE, DyeColor.RED),
            Map.entry(ItemTypes.GREEN_DYE, DyeColor.GREEN),
            Map.entry(ItemTypes.BROWN_DYE, DyeColor.BROWN),
            Map.entry(ItemTypes.BLUE_DYE, DyeColor.BLUE),
            Map.entry(ItemTypes.PURPLE_DYE, DyeColor.PURPLE),
            Map.entry(ItemTypes.CYAN_DYE, DyeColor.CYAN),
            Map.entry(ItemTypes.LIGHT_GRAY_DYE, DyeColor.LIGHT_GRAY),
            Map.entry(ItemTypes.GRAY_DYE, DyeColor.GRAY),
            Map.entry(ItemTypes.PINK_DYE, DyeColor.PINK),
            Map.entry(ItemTypes.LIME_DYE, DyeColor.LIME),
            Map.entry(ItemTypes.YELLOW_DYE, DyeColor.YELLOW),
            Map.entry(ItemTypes.LIGHT_BLUE_DYE, DyeColor.LIGHT_BLUE),
            Map.entry(ItemTypes.MAGENTA_DYE, DyeColor.MAGENTA),
            Map.entry(ItemTypes.ORANGE_DYE, DyeColor.ORANGE),
            Map.entry(ItemTypes.WHITE_DYE, DyeColor.WHITE));

    public boolean isDyeable(Identifier id) {
        return DYEABLE.contains(id);
    }

    /**
     * The RGB colour of a dye item, null for any other item.
     */
    public @Nullable Integer color(ItemType type) {
        DyeColor color = DYES.get(type);
        return color == null ? null : color.getRgb();
    }

    /**
     * The colour of two colours blended, channel by channel.
     */
    public int mix(int first, int second) {
        // Each channel is the truncated mean of the two; for example red 0xFF and 0x00 gives (255
        // + 0) / 2 = 127.
        int red = (((first >> 16) & 0xFF) + ((second >> 16) & 0xFF)) / 2;
        int green = (((first >> 8) & 0xFF) + ((second >> 8) & 0xFF)) / 2;
        int blue = ((first & 0xFF) + (second & 0xFF)) / 2;
        // Every channel is at most 0xFF, so the result fits in 24 bits and any alpha byte of the
        // inputs is dropped.
        return red << 16 | green << 8 | blue;
    }
}
