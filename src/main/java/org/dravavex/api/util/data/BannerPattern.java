/*
 * Pairs a pattern type with a dye colour; each type keeps a short code, and a static map turns a
 * code back into its type.
 */
package org.dravavex.api.util.data;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * One layer of a banner: a pattern in a colour.
 */
public record BannerPattern(Type type, DyeColor color) {

    /**
     * Forty-two pattern types, each given its code when the constant is built.
     */
    public enum Type {
        BORDER("bo"),
        CIRCLE("mc"),
        CROSS("cr"),
        DIAGONAL_LEFT("lud"),
        DIAGONAL_RIGHT("rd"),
        DIAGONAL_UP_LEFT("ld"),
        DIAGONAL_UP_RIGHT("rud"),
        GRADIENT("gra"),
        GRADIENT_UP("gru"),
        HALF_HORIZONTAL("hh"),
        HALF_HORIZONTAL_BOTTOM("hhb"),
        HALF_VERTICAL("vh"),
        HALF_VERTICAL_RIGHT("vhr"),
        RHOMBUS("mr"),
        SMALL_STRIPES("ss"),
        SQUARE_BOTTOM_LEFT("bl"),
        SQUARE_BOTTOM_RIGHT("br"),
        SQUARE_TOP_LEFT("tl"),
        SQUARE_TOP_RIGHT("tr"),
        STRAIGHT_CROSS("sc"),
        STRIPE_BOTTOM("bs"),
        STRIPE_CENTER("cs"),
        STRIPE_DOWNLEFT("dls"),
        STRIPE_DOWNRIGHT("drs"),
        STRIPE_LEFT("ls"),
        STRIPE_MIDDLE("ms"),
        STRIPE_RIGHT("rs"),
        STRIPE_TOP("ts"),
        TRIANGLE_BOTTOM("bt"),
        TRIANGLE_TOP("tt"),
        TRIANGLES_BOTTOM("bts"),
        TRIANGLES_TOP("tts"),
        PATTERN_BRICK("bri"),
        PATTERN_CREEPER("cre"),
        PATTERN_CURLY_BORDER("cbo"),
        PATTERN_FLOW("flw"),
        PATTERN_FLOWER("flo"),
        PATTERN_GLOBE("glb"),
        PATTERN_GUSTER("gus"),
        PATTERN_MOJANG("moj"),
        PATTERN_PIGLIN("pig"),
        PATTERN_SKULL("sku");

        /**
         * Built once at class load from every constant's code; Collectors.toMap throws on a
         * repeated key, so a new constant needs a code not used here or the class fails to load.
         */
        private static final Map<String, Type> BY_NAME = Arrays.stream(values())
                .collect(Collectors.toMap(Type::getName, Function.identity()));

        private final String name;

        Type(String name) {
            this.name = name;
        }

        /**
         * The pattern's code as a banner stores it.
         */
        public String getName() {
            return this.name;
        }

        /**
         * Exact, case-sensitive lookup in that map: "bo" gives BORDER, while "BO" or an unknown
         * code gives null.
         */
        public static @Nullable Type getByName(String name) {
            return BY_NAME.get(name);
        }
    }
}
