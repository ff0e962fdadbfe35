/*
 * Saved data of a projectile, adding no fields to entity data.
 */
package org.dravavex.server.entity.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CloudProjectileData extends CloudEntityData {
}
