/*
 * A yes-or-no test against one entity, usable as a lambda.
 */
package org.dravavex.api.entity.component;

import org.dravavex.api.entity.Entity;

@FunctionalInterface
public interface BooleanEntityHandler {

    boolean execute(Entity entity);
}
