package org.dravavex.server.event.entity;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageType;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.server.entity.CloudEntity;

/**
 * An entity is about to take damage; listeners may change the amount or cancel it. The helmet damage
 * is what a worn helmet takes from damage that hurts helmets.
 */
@Getter
public class CloudEntityDamageEvent extends CancellableEvent {

    private final CloudEntity entity;
    private final DamageSource damageSource;
    @Setter
    private float damage;
    private final float helmetDamage;

    public CloudEntityDamageEvent(CloudEntity entity, DamageSource damageSource, float damage, float helmetDamage) {
        this.entity = entity;
        this.damageSource = damageSource;
        this.damage = damage;
        this.helmetDamage = helmetDamage;
    }

    public DamageType getDamageType() {
        return this.damageSource.getDamageType();
    }
}
