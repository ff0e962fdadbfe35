package org.dravavex.api.level.gamerule;

public final class GameRules {

    /**
     * Whether the time of day advances by itself.
     */
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>("doDaylightCycle", true);
    /**
     * Whether entities that are not mobs, such as armor stands, drop their items.
     */
    public static final GameRule<Boolean> DO_ENTITY_DROPS = new GameRule<>("doEntityDrops", true);
    public static final GameRule<Boolean> DO_FIRE_TICK = new GameRule<>("doFireTick", true);
    /**
     * Whether mobs drop their loot and experience.
     */
    public static final GameRule<Boolean> DO_MOB_LOOT = new GameRule<>("doMobLoot", true);
    /**
     * Whether broken blocks drop their items.
     */
    public static final GameRule<Boolean> DO_TILE_DROPS = new GameRule<>("doTileDrops", true);
    /**
     * Whether mobs may change blocks.
     */
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>("mobGriefing", true);
    public static final GameRule<Boolean> NATURAL_REGENERATION = new GameRule<>("naturalRegeneration", true);

    private GameRules() {
    }
}
