package org.dravavex.api.block;

import lombok.experimental.UtilityClass;

@UtilityClass
public class BlockTags {
    /**
     * Blocks a beacon's pyramid may be built of.
     */
    public static final BlockTagKey BEACON_BASE_BLOCKS = BlockTagKey.of("beacon_base_blocks");
    /**
     * Blocks a kelp cannot grow on.
     */
    public static final BlockTagKey CANNOT_SUPPORT_KELP = BlockTagKey.of("cannot_support_kelp");
    /**
     * The living coral blocks.
     */
    public static final BlockTagKey CORAL_BLOCKS = BlockTagKey.of("coral_blocks");
    public static final BlockTagKey DOUBLE_SLAB = BlockTagKey.of("double_slab");
    /**
     * Hot blocks that melt an icicle hanging one or two blocks above them.
     */
    public static final BlockTagKey MELTS_ICICLE_ABOVE = BlockTagKey.of("melts_icicle_above");
    /**
     * Plants a flower pot can hold.
     */
    public static final BlockTagKey POTTABLE_PLANTS = BlockTagKey.of("pottable_plants");
    /**
     * Blocks a placed block takes the place of, such as air, liquids and grass.
     */
    public static final BlockTagKey REPLACEABLE = BlockTagKey.of("replaceable");
    public static final BlockTagKey SLAB = BlockTagKey.of("slab");
    public static final BlockTagKey SUPPORTS_BIG_DRIPLEAF = BlockTagKey.of("supports_big_dripleaf");
    public static final BlockTagKey SUPPORTS_HANGING_MANGROVE_PROPAGULE = BlockTagKey.of("supports_hanging_mangrove_propagule");
    /**
     * Blocks a lily pad rests on besides a water source.
     */
    public static final BlockTagKey SUPPORTS_LILY_PAD = BlockTagKey.of("supports_lily_pad");
    public static final BlockTagKey SUPPORTS_MANGROVE_PROPAGULE = BlockTagKey.of("supports_mangrove_propagule");
    public static final BlockTagKey SUPPORTS_SMALL_DRIPLEAF = BlockTagKey.of("supports_small_dripleaf");
    /**
     * Soil plants grow on.
     */
    public static final BlockTagKey SUPPORTS_VEGETATION = BlockTagKey.of("supports_vegetation");
    public static final BlockTagKey TRAPDOOR = BlockTagKey.of("trapdoor");
    public static final BlockTagKey WOOL = BlockTagKey.of("wool");
}
