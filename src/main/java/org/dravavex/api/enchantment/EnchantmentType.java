package org.dravavex.api.enchantment;

import java.util.Collections;
import java.util.Set;

import org.dravavex.api.util.Identifier;

/**
 * A kind of enchantment. An enchanting table offers a level when the modified enchanting cost lies
 * between {@link #minModifiedCost(int)} and {@link #maxModifiedCost(int)}; two types sharing an
 * exclusive set cannot be on one item.
 */
public record EnchantmentType(Identifier identifier, int maxLevel, Rarity rarity, boolean treasure, boolean cursed,
                              Cost minCost, int costRange, Set<String> exclusiveSets) {

    public int minModifiedCost(int level) {
        return this.minCost.base() + (level - 1) * this.minCost.perLevelAboveFirst();
    }

    public int maxModifiedCost(int level) {
        return minModifiedCost(level) + this.costRange;
    }

    public boolean conflictsWith(EnchantmentType other) {
        return this == other || !Collections.disjoint(this.exclusiveSets, other.exclusiveSets);
    }

    /**
     * The least enchanting cost of the first level, and what each further level adds.
     */
    public record Cost(int base, int perLevelAboveFirst) {
    }

    public enum Rarity {
        COMMON(10),
        UNCOMMON(5),
        RARE(2),
        VERY_RARE(1);

        private final int weight;

        Rarity(int weight) {
            this.weight = weight;
        }

        public int getWeight() {
            return this.weight;
        }
    }
}
