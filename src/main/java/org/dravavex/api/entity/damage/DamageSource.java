/*
 * Describes one damage event through immutable fields, made only through the Builder.
 * DamageSource.of gives a bare source of the given type, while builder lets a caller add the
 * entities, weapon, position and block. All fields are fixed in the private constructor at build
 * time, so the order of builder calls does not matter. Lombok's @Getter gives each field a public
 * getter.
 */
package org.dravavex.api.entity.damage;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;
import org.dravavex.math.vector.Vector3f;

/**
 * What hurts an entity: the kind of damage, the entity behind it, the entity that struck (a
 * projectile, say), the item struck with, the block that hurt and where it came from.
 */
@Getter
public final class DamageSource {

    private final DamageType damageType;
    private final @Nullable Entity causingEntity;
    private final @Nullable Entity directEntity;
    private final ItemStack weaponItem;
    private final @Nullable Vector3f position;
    private final @Nullable Block block;

    private DamageSource(Builder builder) {
        this.damageType = builder.damageType;
        this.causingEntity = builder.causingEntity;
        // When no direct entity was given, the causing entity stands in. A zombie hitting alone
        // gives zombie for both. A skeleton with directEntity(arrow) keeps the arrow as direct.
        // With neither set, both stay null.
        this.directEntity = builder.directEntity != null ? builder.directEntity : builder.causingEntity;
        this.weaponItem = builder.weaponItem;
        this.position = builder.position;
        this.block = builder.block;
    }

    public static DamageSource of(DamageType type) {
        return builder(type).build();
    }

    public static Builder builder(DamageType type) {
        return new Builder(type);
    }

    public static final class Builder {
        private final DamageType damageType;
        private @Nullable Entity causingEntity;
        private @Nullable Entity directEntity;
        /**
         * Starts as the empty stack, so a source built without a weapon carries ItemStack.EMPTY
         * rather than null.
         */
        private ItemStack weaponItem = ItemStack.EMPTY;
        private @Nullable Vector3f position;
        private @Nullable Block block;

        private Builder(DamageType damageType) {
            this.damageType = damageType;
        }

        public Builder causingEntity(@Nullable Entity entity) {
            this.causingEntity = entity;
            return this;
        }

        public Builder directEntity(@Nullable Entity entity) {
            this.directEntity = entity;
            return this;
        }

        public Builder weaponItem(ItemStack item) {
            this.weaponItem = item;
            return this;
        }

        public Builder position(@Nullable Vector3f position) {
            this.position = position;
            return this;
        }

        public Builder block(@Nullable Block block) {
            this.block = block;
            return this;
        }

        /**
         * The builder stays usable after build: each call makes a separate source from its values
         * at that moment, so later setter calls do not change sources already built.
         */
        public DamageSource build() {
            return new DamageSource(this);
        }
    }
}
