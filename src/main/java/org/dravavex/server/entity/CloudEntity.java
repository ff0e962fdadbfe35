package org.dravavex.server.entity;

import org.dravavex.api.entity.Entity;

/**
 * An entity of a level.
 */
public abstract class CloudEntity implements Entity {
}
