/*
 * Decides whether light can pass between two adjacent cells. It subtracts the relevant face shapes
 * of all four block states from a full block face and tests whether anything is left. The face
 * shapes of each state come from that state's registered light occlusion shape handler and are
 * cached per state in a concurrent map together with the handler. affectsLight returns false only
 * when dampening, emission and all six faces match.
 */
package org.dravavex.server.level.light;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.component.LightOcclusionShapeHandler;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.server.level.collision.CloudVoxelShapes;

/**
 * Light occlusion between adjacent blocks, decided once per block state.
 */
@UtilityClass
public final class LightOcclusion {

    /**
     * Each entry remembers the handler it was built from. faces rebuilds and replaces an entry
     * when the registry now returns a different handler.
     */
    private static final ConcurrentMap<BlockState, Faces> CACHE = new ConcurrentHashMap<>();

    /**
     * Whether the faces of both cells together cover the whole shared face, so no light passes from {@code from} into {@code to}.
     */
    public boolean occludes(BlockRegistry registry, BlockState fromPrimary, BlockState fromSecondary, BlockState toPrimary, BlockState toSecondary, Direction direction) {
        VoxelShape remaining = CloudVoxelShapes.block();
        remaining = subtractFace(registry, fromPrimary, direction, remaining);
        remaining = subtractFace(registry, fromSecondary, direction, remaining);
        // The target cell touches the shared face from the other side, so its faces are taken in
        // the opposite direction.
        remaining = subtractFace(registry, toPrimary, direction.getOpposite(), remaining);
        remaining = subtractFace(registry, toSecondary, direction.getOpposite(), remaining);
        return remaining.isEmpty();
    }

    /**
     * The cached face occluder of a block.
     */
    public VoxelShape faceShape(BlockRegistry registry, BlockState state, Direction direction) {
        return faces(registry, state).shapes()[direction.ordinal()];
    }

    /**
     * Whether {@code after} differs from {@code before} in anything the light engine reads.
     */
    public boolean affectsLight(BlockRegistry registry, BlockState before, BlockState after) {
        if (before == after) {
            return false;
        }

        if (before.getLightDampening() != after.getLightDampening() ||
                before.getLightEmission() != after.getLightEmission()) {
            return true;
        }

        Faces oldFaces = faces(registry, before);
        Faces newFaces = faces(registry, after);
        for (Direction direction : Direction.values()) {
            VoxelShape oldFace = oldFaces.shapes()[direction.ordinal()];
            VoxelShape newFace = newFaces.shapes()[direction.ordinal()];
            // The same instance, or two shapes that cover each other, counts as unchanged. One
            // shape covering the other only one way does not.
            if (oldFace != newFace && !(oldFace.covers(newFace) && newFace.covers(oldFace))) {
                return true;
            }
        }
        return false;
    }

    private VoxelShape subtractFace(BlockRegistry registry, BlockState state, Direction direction, VoxelShape remaining) {
        // Once nothing is left, later faces cannot change the result, so the face lookup is
        // skipped.
        if (remaining.isEmpty()) { // already fully covered
            return remaining;
        }

        VoxelShape face = faces(registry, state).shapes()[direction.ordinal()];
        // An empty face removes nothing, so the subtraction is skipped.
        return face.isEmpty() ? remaining : CloudVoxelShapes.onlySecond(face, remaining);
    }

    private Faces faces(BlockRegistry registry, BlockState state) {
        LightOcclusionShapeHandler handler = registry.requireComponent(state.getType(), BlockComponents.GET_LIGHT_OCCLUSION_SHAPE);
        Faces cached = CACHE.get(state);
        if (cached != null && cached.handler() == handler) {
            return cached;
        }

        Faces created = createFaces(state, handler);
        CACHE.put(state, created);
        return created;
    }

    private Faces createFaces(BlockState state, LightOcclusionShapeHandler handler) {
        VoxelShape shape = handler.execute(state);
        // Indexed by ordinal, so lookups by direction need no map.
        VoxelShape[] faces = new VoxelShape[Direction.values().length];
        for (Direction direction : Direction.values()) {
            faces[direction.ordinal()] = shape.getFaceShape(direction);
        }
        return new Faces(handler, faces);
    }

    private record Faces(LightOcclusionShapeHandler handler, VoxelShape[] shapes) {
    }
}
