// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A container slot type, with the dynamic container's id where it has one.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FullContainerName {

    private ContainerSlotType container;
    private @Nullable Integer dynamicId;
}
