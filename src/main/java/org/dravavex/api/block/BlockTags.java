package org.dravavex.api.block;

import lombok.experimental.UtilityClass;

@UtilityClass
public class BlockTags {
    /**
     * Blocks a placed block takes the place of, such as air, liquids and grass.
     */
    public static final BlockTagKey REPLACEABLE = BlockTagKey.of("replaceable");
    public static final BlockTagKey WOOL = BlockTagKey.of("wool");
}
