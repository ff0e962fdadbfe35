/*
 * Caches light data for each block state: dampening, emission and the kind of each face shape. It
 * combines a primary-layer state and a secondary-layer state into one value. Opacity and emission
 * take the larger of the two layers. Occlusion between two cells is answered from the cached face
 * kinds where possible, and falls back to LightOcclusion only when a face is partial.
 */
package org.dravavex.server.level.light;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.server.level.collision.CloudVoxelShapes;

/**
 * Per-state cache of light dampening, emission and face occlusion data, combined over primary and
 * secondary block layers.
 */
public class LightStateCache {

    private final BlockRegistry registry;
    /**
     * Keyed by reference, so equal but distinct state objects get separate entries; entries are
     * created on first lookup and never removed.
     */
    private final Reference2ObjectOpenHashMap<BlockState, Entry> entries = new Reference2ObjectOpenHashMap<>();

    public LightStateCache(BlockRegistry registry) {
        this.registry = registry;
    }

    public Entry entryFor(BlockState state) {
        return this.entry(state);
    }

    public int opacity(BlockState primary, BlockState secondary) {
        return this.opacity(this.entry(primary), this.entry(secondary));
    }

    /**
     * The denser layer wins: dampening 0 and 15 gives 15.
     */
    public int opacity(Entry primary, Entry secondary) {
        return Math.max(primary.dampening(), secondary.dampening());
    }

    public int emission(BlockState primary, BlockState secondary) {
        return this.emission(this.entry(primary), this.entry(secondary));
    }

    public int emission(Entry primary, Entry secondary) {
        return Math.max(primary.emission(), secondary.emission());
    }

    public boolean occludes(BlockState fromPrimary, BlockState fromSecondary, BlockState toPrimary, BlockState toSecondary, Direction direction) {
        return this.occludes(this.entry(fromPrimary), this.entry(fromSecondary), this.entry(toPrimary), this.entry(toSecondary), direction);
    }

    /**
     * Reads the from cell's faces in direction and the to cell's faces in the opposite direction;
     * any FULL face blocks light at once, four EMPTY faces let it through, and only mixes
     * involving a PARTIAL face need the exact shape test.
     */
    public boolean occludes(Entry fromPrimary, Entry fromSecondary, Entry toPrimary, Entry toSecondary, Direction direction) {
        Direction opposite = direction.getOpposite();
        FaceKind fromPrimaryFace = fromPrimary.faces()[direction.ordinal()];
        if (fromPrimaryFace == FaceKind.FULL) {
            return true;
        }

        FaceKind fromSecondaryFace = fromSecondary.faces()[direction.ordinal()];
        if (fromSecondaryFace == FaceKind.FULL) {
            return true;
        }

        FaceKind toPrimaryFace = toPrimary.faces()[opposite.ordinal()];
        if (toPrimaryFace == FaceKind.FULL) {
            return true;
        }

        FaceKind toSecondaryFace = toSecondary.faces()[opposite.ordinal()];
        if (toSecondaryFace == FaceKind.FULL) {
            return true;
        }

        if (fromPrimaryFace == FaceKind.EMPTY && fromSecondaryFace == FaceKind.EMPTY && toPrimaryFace == FaceKind.EMPTY && toSecondaryFace == FaceKind.EMPTY) {
            return false;
        }

        return LightOcclusion.occludes(this.registry, fromPrimary.state(), fromSecondary.state(), toPrimary.state(), toSecondary.state(), direction);
    }

    private Entry entry(BlockState state) {
        Entry entry = this.entries.get(state);
        if (entry == null) {
            entry = this.create(state);
            this.entries.put(state, entry);
        }
        return entry;
    }

    private Entry create(BlockState state) {
        // Indexed by Direction ordinal, matching the lookups in occludes.
        FaceKind[] faces = new FaceKind[Direction.values().length];
        for (Direction direction : Direction.values()) {
            VoxelShape face = LightOcclusion.faceShape(this.registry, state, direction);
            // FULL means the face shape covers a whole block face; any non-empty shape short of
            // that is PARTIAL.
            faces[direction.ordinal()] = face.isEmpty() ? FaceKind.EMPTY : face.covers(CloudVoxelShapes.block()) ? FaceKind.FULL : FaceKind.PARTIAL;
        }
        return new Entry(state, state.getLightDampening(), state.getLightEmission(), faces);
    }

    public enum FaceKind {
        EMPTY, FULL, PARTIAL
    }

    public record Entry(BlockState state, int dampening, int emission, FaceKind[] faces) {
    }
}
