/*
 * Joins the facing and half views and adds a stair shape.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.data.StairShape;

public interface Stairs extends Directional, Bisected {

    StairShape getShape();

    BlockState withShape(StairShape shape);
}
