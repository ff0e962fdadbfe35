package org.dravavex.api.entity;

import org.dravavex.api.util.Identifier;

/**
 * A kind of entity.
 */
public interface EntityType {

    Identifier getId();
}
