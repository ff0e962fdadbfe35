package org.dravavex.server.blockentity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.CloudLevel;

/**
 * The frame of a conduit: the frame blocks found on the three rings two blocks around it. With 16 of
 * the 42 in place, and water all around the conduit, it is active and reaches 16 blocks for every 7
 * frame blocks; with all 42 it hunts.
 */
public record ConduitStructure(List<Vector3i> frameBlocks) {

    private static final Set<BlockType> FRAME_TYPES = Set.of(BlockTypes.PRISMARINE, BlockTypes.PRISMARINE_BRICKS,
            BlockTypes.DARK_PRISMARINE, BlockTypes.SEA_LANTERN);
    private static final int ACTIVE_FRAME = 16;
    private static final int FULL_FRAME = 42;

    public ConduitStructure {
        frameBlocks = List.copyOf(frameBlocks);
    }

    /**
     * The frame around the conduit at the position; none when the 26 blocks around it are not all
     * water. Unloaded blocks count as missing.
     */
    public static ConduitStructure scan(CloudLevel level, Vector3i conduit) {
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    Block block = level.getLoadedBlock(conduit.add(x, y, z));
                    if ((x != 0 || y != 0 || z != 0) && (block == null || !LiquidTypes.WATER.equals(block.getLiquid().getType()))) {
                        return new ConduitStructure(List.of());
                    }
                }
            }
        }
        List<Vector3i> frame = new ArrayList<>();
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    // The rings are where one coordinate is 0 and another is 2 away.
                    boolean ring = x == 0 && (Math.abs(y) == 2 || Math.abs(z) == 2)
                            || y == 0 && (Math.abs(x) == 2 || Math.abs(z) == 2)
                            || z == 0 && (Math.abs(x) == 2 || Math.abs(y) == 2);
                    if (!ring) {
                        continue;
                    }
                    Vector3i position = conduit.add(x, y, z);
                    Block block = level.getLoadedBlock(position);
                    if (block != null && FRAME_TYPES.contains(block.getState().getType())) {
                        frame.add(position);
                    }
                }
            }
        }
        return new ConduitStructure(frame);
    }

    public boolean isActive() {
        return this.frameBlocks.size() >= ACTIVE_FRAME;
    }

    public boolean isHunting() {
        return this.frameBlocks.size() >= FULL_FRAME;
    }

    /**
     * The reach of the conduit's power, in blocks: 0 while inactive.
     */
    public int range() {
        return this.isActive() ? this.frameBlocks.size() / 7 * 16 : 0;
    }
}
