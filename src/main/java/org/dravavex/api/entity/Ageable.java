package org.dravavex.api.entity;

/**
 * An entity that grows up: a negative age is a baby's, counting up to 0.
 */
public interface Ageable extends LivingEntity {

    int getAge();

    void setAge(int age);

    boolean isBaby();
}
