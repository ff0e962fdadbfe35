/*
 * Turns an RGBA hex map color into an AWT Color, replacing a fully transparent color with a fixed
 * tint chosen by the tint method and block type.
 */
package org.dravavex.server.block;

import java.awt.Color;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;

@UtilityClass
public class BlockMapColors {
    private static final Color GRASS = new Color(0x7fb238);
    private static final Color PLANT = new Color(0x007c00);
    private static final Color WATER = new Color(0x4040ff);

    public static Color resolve(String value, String tintMethod, BlockType type) {
        // The value must be '#' followed by eight hex digits read as red, green, blue and alpha; a
        // non-hex pair makes parseInt throw.
        if (value.length() != 9 || value.charAt(0) != '#') {
            throw new IllegalArgumentException("Invalid map color: " + value);
        }

        Color color = new Color(
                Integer.parseInt(value.substring(1, 3), 16),
                Integer.parseInt(value.substring(3, 5), 16),
                Integer.parseInt(value.substring(5, 7), 16),
                Integer.parseInt(value.substring(7, 9), 16));
        // Alpha zero marks a tinted color: "#11223300" reaches the tint switch, while "#112233ff"
        // is returned as parsed.
        if (color.getAlpha() != 0) {
            return color;
        }

        return switch (tintMethod) {
            case "Water" -> WATER;
            case "Grass" -> type == BlockTypes.GRASS_BLOCK ? GRASS : PLANT;
            case "DefaultFoliage", "BirchFoliage", "EvergreenFoliage", "Stem" -> PLANT;
            default -> color;
        };
    }
}
