package org.dravavex.server.enchantment.behavior;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Behavior that keeps every default hook of {@link EnchantmentBehavior}.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class NoopEnchantmentBehavior extends EnchantmentBehavior {

    /**
     * Only instance; the private constructor prevents any other from being created.
     */
    public static final NoopEnchantmentBehavior INSTANCE = new NoopEnchantmentBehavior();
}
