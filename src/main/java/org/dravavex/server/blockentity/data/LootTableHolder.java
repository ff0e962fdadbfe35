package org.dravavex.server.blockentity.data;

/**
 * Implemented by block entity data carrying a loot table reference and its
 * optional seed.
 */
public interface LootTableHolder {

    String getLootTable();

    void setLootTable(String lootTable);

    /**
     * The seed is a boxed Integer so that an absent seed can be null, which is distinct from seed
     * 0.
     */
    Integer getLootTableSeed();

    void setLootTableSeed(Integer lootTableSeed);
}
