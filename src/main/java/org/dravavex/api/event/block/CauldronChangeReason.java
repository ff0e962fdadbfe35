package org.dravavex.api.event.block;

/**
 * Why the contents of a cauldron change.
 */
public enum CauldronChangeReason {
    NATURAL_FILL,
    EXTINGUISH,
    DYE_WATER,
    BUCKET_EMPTY,
    BUCKET_FILL,
    BOTTLE_FILL,
    BOTTLE_EMPTY,
    ARMOR_WASH,
    ARMOR_DYE,
    BANNER_WASH,
    SHULKER_WASH,
    ARROW_TIP
}
