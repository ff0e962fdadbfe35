/*
 * Returns a block's collision or outline shape shifted by the per-position model offset stored in
 * the palette's geometry data. The outline flag, fixed at construction, selects both the shape and
 * the offset to apply. Because the handler declares the POSITION requirement, callers supply a
 * position. Without a position or geometry data, the unshifted shape is returned.
 */
package org.dravavex.server.block.component;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.component.BlockShapeContext;
import org.dravavex.api.block.component.BlockSupportShapeHandler;
import org.dravavex.api.block.component.CollisionShapeHandler;
import org.dravavex.api.block.component.ShapeContextRequirement;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.server.block.BlockGeometryData;
import org.dravavex.server.block.BlockModelOffset;
import org.dravavex.server.block.BlockPalette;

public class ModelOffsetShapeHandler implements CollisionShapeHandler, BlockSupportShapeHandler {

    private final BlockPalette palette;
    private final boolean outline;

    public ModelOffsetShapeHandler(BlockPalette palette, boolean outline) {
        this.palette = palette;
        this.outline = outline;
    }

    @Override
    public VoxelShape execute(BlockState state, BlockShapeContext blockContext, CollisionContext collisionContext) {
        // The collision context does not affect the result, so this delegates to the position-only
        // variant.
        return this.execute(state, blockContext);
    }

    @Override
    public VoxelShape execute(BlockState state, BlockShapeContext context) {
        VoxelShape shape = outline ? state.getOutlineShape() : state.getCollisionShape();
        BlockGeometryData geometry = palette.getGeometry(state);
        // An empty context has no position to offset from, so the base shape is used.
        if (context.isEmpty() || geometry == null) {
            return shape;
        }

        BlockModelOffset offset = outline ? geometry.outlineOffset() : geometry.collisionOffset();

        // A geometry entry without the selected offset leaves the shape unshifted.
        return offset == null ? shape : offset.apply(shape, context.position());
    }

    @Override
    public ShapeContextRequirement contextRequirement() {
        return ShapeContextRequirement.POSITION;
    }
}
