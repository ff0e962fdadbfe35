package org.dravavex.api.block;

import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.util.data.TreeType;
import org.dravavex.math.vector.Vector3i;

/**
 * What bone meal does to a block: the states to set, the further positions that show the growth
 * particles, and, for a grown tree, its type. A block bone meal does not apply to gives
 * {@link #none()}; one where it is used up without a change gives {@link #unchanged()}.
 */
public record FertilizationResult(List<BlockChange> changes, List<Vector3i> particles, boolean structure,
                                  @Nullable TreeType treeType, boolean applicable) {

    private static final FertilizationResult NONE = new FertilizationResult(List.of(), List.of(), false, null, false);
    private static final FertilizationResult UNCHANGED = new FertilizationResult(List.of(), List.of(), false, null, true);

    public FertilizationResult(List<BlockChange> changes, List<Vector3i> particles) {
        this(changes, particles, false, null, true);
    }

    /**
     * The changes of a structure, such as a tree, grown as a whole.
     */
    public FertilizationResult(List<BlockChange> changes, List<Vector3i> particles, boolean structure, @Nullable TreeType treeType) {
        this(changes, particles, structure, treeType, true);
    }

    public static FertilizationResult none() {
        return NONE;
    }

    public static FertilizationResult unchanged() {
        return UNCHANGED;
    }
}
