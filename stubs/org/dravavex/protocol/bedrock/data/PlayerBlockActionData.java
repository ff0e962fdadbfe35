// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.dravavex.math.vector.Vector3i;

/**
 * A block action of a client tick: the action, the block and the face.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PlayerBlockActionData {

    private PlayerActionType action;
    private Vector3i blockPosition;
    private int face;
}
