package org.dravavex.api.entity;

import lombok.experimental.UtilityClass;

import org.dravavex.api.entity.component.BooleanEntityHandler;

@UtilityClass
public class EntityComponents {
    /**
     * Whether a name tag can name the entity.
     */
    public static final EntityComponent<BooleanEntityHandler> CAN_BE_NAMED = EntityComponent.of("can_be_named");
}
