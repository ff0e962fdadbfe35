/*
 * Square layers stacked below an origin, used to count how many layers from the top are fully
 * matched. Layer 1 lies directly under the origin and layer n lies n blocks down. Cells are stored
 * in layer order, so the first failing cell decides the result.
 */
package org.dravavex.server.blockentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.dravavex.math.vector.Vector3i;

public class LayeredBlockPattern {
    private final List<Cell> cells;
    private final int layers;

    private LayeredBlockPattern(List<Cell> cells, int layers) {
        this.cells = cells;
        this.layers = layers;
    }

    public static LayeredBlockPattern solidSquares(int... widths) {
        // The array is copied so later changes by the caller do not affect it. Odd widths keep
        // each square centred: width 3 gives radius 1, which is the 3x3 cells with x and z from -1
        // to 1.
        int[] sizes = widths.clone();
        if (Arrays.stream(sizes).anyMatch(width -> width <= 0 || width % 2 == 0 || width > 255)) {
            throw new IllegalArgumentException("Layer widths must be positive odd numbers at most 255");
        }

        List<Cell> cells = new ArrayList<>();
        for (int layer = 0; layer < sizes.length; layer++) {
            int radius = sizes[layer] / 2;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    cells.add(new Cell(Vector3i.from(x, -layer - 1, z), layer + 1));
                }
            }
        }
        return new LayeredBlockPattern(List.copyOf(cells), sizes.length);
    }

    public int completedLayers(Vector3i origin, int minimumY, Predicate<Vector3i> matches) {
        // The long subtraction cannot overflow. With origin y 2 and minimumY 0, at most 2 layers
        // fit, at y 1 and y 0; a negative difference clamps to 0.
        int availableLayers = Math.clamp((long) origin.getY() - minimumY, 0, layers);
        for (var cell : cells) {
            // Cells of layers that do not fit are never tested; every cell before them matched, so
            // those layers are complete.
            if (cell.layer() > availableLayers) {
                return availableLayers;
            }
            if (!matches.test(origin.add(cell.offset()))) {
                // A mismatch in layer k means only the layers above it count; for example, a
                // failure in layer 2 returns 1.
                return cell.layer() - 1;
            }
        }
        return layers;
    }

    private record Cell(Vector3i offset, int layer) {
    }
}
