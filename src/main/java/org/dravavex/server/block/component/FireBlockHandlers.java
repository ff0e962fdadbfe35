package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;

@UtilityClass
public class FireBlockHandlers {

    /**
     * The fire that starts at the block: soul fire over soul sand or soul soil, else fire.
     */
    public BlockState placementState(Block block) {
        BlockType below = block.getLevel().getBlockState(block.getPosition().add(0, -1, 0)).getType();
        return below == BlockTypes.SOUL_SAND || below == BlockTypes.SOUL_SOIL
                ? BlockTypes.SOUL_FIRE.getDefaultState() : BlockTypes.FIRE.getDefaultState();
    }
}
