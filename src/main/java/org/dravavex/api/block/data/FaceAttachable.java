/*
 * Reads which kind of face a state is attached to and derives a state with another.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.data.AttachedFace;

public interface FaceAttachable extends BlockData {

    AttachedFace getAttachedFace();

    BlockState withAttachedFace(AttachedFace face);
}
