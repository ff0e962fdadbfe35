/*
 * Maps between a dye item's COLOR component and its stored "Name". serialize lets the default
 * serializer fill the tag, then writes the id chosen for the color, using ink sac, cocoa beans and
 * lapis lazuli for black, brown and blue. deserialize runs the default logic, then sets COLOR from
 * the id, accepting both those item ids and the dedicated black, brown, blue and white dye ids. As
 * a result, either form reads back to the same color.
 */
package org.dravavex.server.item.serializer;

import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemStackBuilder;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.util.Identifier;
import org.dravavex.api.util.data.DyeColor;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;

/**
 * Maps dye items to and from their color component. Serialization writes the legacy item id for each color;
 * deserialization accepts both the legacy and the dedicated dye ids.
 */
public class DyeSerializer extends DefaultItemSerializer {
    @Override
    public void serialize(ItemStack item, NbtMapBuilder itemTag) {
        super.serialize(item, itemTag);
        DyeColor color = item.get(ItemDataComponents.COLOR);
        // The color chosen here survives a round trip: BLUE writes the lapis lazuli id, which
        // deserialize maps back to BLUE.
        Identifier id = switch (color) {
            case BLACK -> ItemTypes.INK_SAC.getId();
            case RED -> ItemTypes.RED_DYE.getId();
            case GREEN -> ItemTypes.GREEN_DYE.getId();
            case BROWN -> ItemTypes.COCOA_BEANS.getId();
            case BLUE -> ItemTypes.LAPIS_LAZULI.getId();
            case PURPLE -> ItemTypes.PURPLE_DYE.getId();
            case CYAN -> ItemTypes.CYAN_DYE.getId();
            case LIGHT_GRAY -> ItemTypes.LIGHT_GRAY_DYE.getId();
            case GRAY -> ItemTypes.GRAY_DYE.getId();
            case PINK -> ItemTypes.PINK_DYE.getId();
            case LIME -> ItemTypes.LIME_DYE.getId();
            case YELLOW -> ItemTypes.YELLOW_DYE.getId();
            case LIGHT_BLUE -> ItemTypes.LIGHT_BLUE_DYE.getId();
            case MAGENTA -> ItemTypes.MAGENTA_DYE.getId();
            case ORANGE -> ItemTypes.ORANGE_DYE.getId();
            // Any color not listed above, WHITE included, writes the bone meal id.
            default -> ItemTypes.BONE_MEAL.getId();
        };
        // Because this comes after super.serialize, it replaces any "Name" the default serializer
        // wrote.
        itemTag.putString("Name", id.toString());
    }

    @Override
    public void deserialize(Identifier id, short meta, ItemStackBuilder builder, NbtMap tag) {
        super.deserialize(id, meta, builder, tag);
        // Each branch compares the whole identifier, and the legacy and dedicated ids for a color
        // share one branch, so both ink sac and black dye give BLACK.
        if (ItemTypes.INK_SAC.getId().equals(id) || ItemTypes.BLACK_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.BLACK);
        } else if (ItemTypes.RED_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.RED);
        } else if (ItemTypes.GREEN_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.GREEN);
        } else if (ItemTypes.COCOA_BEANS.getId().equals(id) || ItemTypes.BROWN_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.BROWN);
        } else if (ItemTypes.LAPIS_LAZULI.getId().equals(id) || ItemTypes.BLUE_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.BLUE);
        } else if (ItemTypes.PURPLE_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.PURPLE);
        } else if (ItemTypes.CYAN_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.CYAN);
        } else if (ItemTypes.LIGHT_GRAY_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.LIGHT_GRAY);
        } else if (ItemTypes.GRAY_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.GRAY);
        } else if (ItemTypes.PINK_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.PINK);
        } else if (ItemTypes.LIME_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.LIME);
        } else if (ItemTypes.YELLOW_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.YELLOW);
        } else if (ItemTypes.LIGHT_BLUE_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.LIGHT_BLUE);
        } else if (ItemTypes.MAGENTA_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.MAGENTA);
        } else if (ItemTypes.ORANGE_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.ORANGE);
        } else if (ItemTypes.BONE_MEAL.getId().equals(id) || ItemTypes.WHITE_DYE.getId().equals(id)) {
            builder.setData(ItemDataComponents.COLOR, DyeColor.WHITE);
        } else {
            // Unrecognised ids fall back to BLACK, so every stack read here ends up with a COLOR
            // set, whereas the serialize fallback writes bone meal.
            builder.setData(ItemDataComponents.COLOR, DyeColor.BLACK);
        }
    }
}
