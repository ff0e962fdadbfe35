/*
 * Groups a firework explosion's description with the shapes an explosion can take.
 */
package org.dravavex.api.util.data;

import java.util.List;

import lombok.experimental.UtilityClass;

@UtilityClass
public class FireworkData {

    public record Explosion(List<DyeColor> colors, List<DyeColor> fades, boolean flicker, boolean trail, Shape shape,
                            int customColor) {
    }

    public enum Shape {
        SMALL_BALL,
        LARGE_BALL,
        STAR,
        CREEPER_HEAD,
        BURST;

        /**
         * The id is the ordinal, so reordering the constants changes every id.
         */
        public byte networkId() {
            return (byte) ordinal();
        }

        /**
         * An id outside the known shapes gives a small ball.
         */
        public static Shape fromNetworkId(byte id) {
            // Ids 0 to 4 map in declaration order, so 4 gives BURST, while -1 or 5 fall back.
            return id >= 0 && id < values().length ? values()[id] : SMALL_BALL;
        }
    }
}
