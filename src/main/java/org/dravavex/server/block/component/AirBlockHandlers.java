/*
 * Provides a shared resource-count handler for air blocks.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.component.ResourceCountBlockHandler;

@UtilityClass
public class AirBlockHandlers {

    /**
     * Returns zero regardless of block, random source or bonus level.
     */
    public static final ResourceCountBlockHandler GET_RESOURCE_COUNT = (block, random, bonusLevel) -> 0;

}
