package org.dravavex.api.util.data;

/**
 * The sixteen dye colours, with their dye data value and RGB colour.
 */
public enum DyeColor {
    BLACK(0, 0x1D1D21),
    RED(1, 0xB02E26),
    GREEN(2, 0x5E7C16),
    BROWN(3, 0x835432),
    BLUE(4, 0x3C44AA),
    PURPLE(5, 0x8932B8),
    CYAN(6, 0x169C9C),
    LIGHT_GRAY(7, 0x9D9D97),
    GRAY(8, 0x474F52),
    PINK(9, 0xF38BAA),
    LIME(10, 0x80C71F),
    YELLOW(11, 0xFED83D),
    LIGHT_BLUE(12, 0x3AB3DA),
    MAGENTA(13, 0xC74EBD),
    ORANGE(14, 0xF9801D),
    WHITE(15, 0xF9FFFE);

    private static final DyeColor[] BY_DYE_DATA = values();

    private final int dyeData;
    private final int rgb;

    DyeColor(int dyeData, int rgb) {
        this.dyeData = dyeData;
        this.rgb = rgb;
    }

    public int getDyeData() {
        return this.dyeData;
    }

    public int getRgb() {
        return this.rgb;
    }

    /**
     * The colour of a dye data value; only its low four bits count.
     */
    public static DyeColor getByDyeData(int dyeData) {
        return BY_DYE_DATA[dyeData & 0x0F];
    }
}
