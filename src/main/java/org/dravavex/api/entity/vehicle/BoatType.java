package org.dravavex.api.entity.vehicle;

/**
 * The wood a boat is made of.
 */
public enum BoatType {
    OAK,
    SPRUCE,
    BIRCH,
    JUNGLE,
    ACACIA,
    DARK_OAK,
    MANGROVE,
    BAMBOO,
    CHERRY,
    PALE_OAK
}
