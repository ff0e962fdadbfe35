package org.dravavex.server.level.feature.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.data.TreeType;
import org.dravavex.math.vector.Vector3i;

/**
 * Plans the mangrove tree a propagule grows into: a trunk of mangrove logs up from the propagule
 * and a crown of leaves around its top.
 */
@UtilityClass
public class MangroveTreeGenerator {

    public record Plan(List<BlockChange> blocks, TreeType type) {
    }

    /**
     * The tree for the propagule, or null when the trunk has no room or reaches past loaded blocks
     * or the top of the level.
     */
    public static @Nullable Plan generate(Block origin, RandomGenerator random) {
        Level level = origin.getLevel();
        Vector3i base = origin.getPosition();
        int height = random.nextInt(4, 7);
        if (base.getY() + height + 1 >= level.getMaxHeight()) {
            return null;
        }

        List<BlockChange> blocks = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            Block block = level.getLoadedBlock(base.add(0, y, 0));
            if (block == null || (y > 0 && !block.getState().isReplaceable())) {
                return null;
            }
            blocks.add(new BlockChange(block, BlockTypes.MANGROVE_LOG.getDefaultState()));
        }
        for (int dy = -1; dy <= 1; dy++) {
            int radius = dy == 1 ? 1 : 2;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    boolean corner = Math.abs(dx) == radius && Math.abs(dz) == radius;
                    if ((dx == 0 && dz == 0 && dy < 1) || (corner && radius == 2)) {
                        continue;
                    }
                    Block block = level.getLoadedBlock(base.add(dx, height - 1 + dy, dz));
                    if (block != null && block.getState().isReplaceable()) {
                        blocks.add(new BlockChange(block, BlockTypes.MANGROVE_LEAVES.getDefaultState()));
                    }
                }
            }
        }
        return new Plan(blocks, TreeType.MANGROVE);
    }
}
