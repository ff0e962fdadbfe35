package org.dravavex.server.event.entity;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageType;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;
import org.dravavex.server.entity.CloudEntity;

/**
 * An entity is about to take damage; listeners may change the amount or cancel it. The helmet damage
 * is what a worn helmet takes from damage that hurts helmets.
 */
@Getter
public class CloudEntityDamageEvent implements Cancellable {

    private final CloudEntity entity;
    private final DamageSource damageSource;
    @Setter
    private float damage;
    private final float helmetDamage;
    private final Cancellation cancellation = new Cancellation();

    public CloudEntityDamageEvent(CloudEntity entity, DamageSource damageSource, float damage, float helmetDamage) {
        this.entity = entity;
        this.damageSource = damageSource;
        this.damage = damage;
        this.helmetDamage = helmetDamage;
    }

    public DamageType getDamageType() {
        return this.damageSource.getDamageType();
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
