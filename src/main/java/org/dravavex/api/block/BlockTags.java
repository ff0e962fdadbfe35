package org.dravavex.api.block;

import lombok.experimental.UtilityClass;

@UtilityClass
public class BlockTags {
    /**
     * Blocks a beacon's pyramid may be built of.
     */
    public static final BlockTagKey BEACON_BASE_BLOCKS = BlockTagKey.of("beacon_base_blocks");
    /**
     * Blocks a placed block takes the place of, such as air, liquids and grass.
     */
    public static final BlockTagKey REPLACEABLE = BlockTagKey.of("replaceable");
    public static final BlockTagKey SLAB = BlockTagKey.of("slab");
    public static final BlockTagKey WOOL = BlockTagKey.of("wool");
}
