// Stand-in for the block state updater library: it carries no update data.
package org.dravavex.blockstateupdater;

import org.dravavex.nbt.NbtMap;

/**
 * Brings a serialized block state up to the latest version. With no update data, every state is
 * already current and is returned unchanged.
 */
public final class BlockStateUpdaters {

    private BlockStateUpdaters() {
    }

    public static NbtMap updateBlockState(NbtMap state, int version) {
        return state;
    }
}
