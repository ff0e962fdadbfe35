/*
 * Each constant is read from BlockTypes once, when this class initialises, so the BlockTypes
 * fields must already hold their types by then; because states are compared by identity, these
 * fields can be matched with ==.
 */
package org.dravavex.api.block;

import lombok.experimental.UtilityClass;

/**
 * Default states of types every level uses.
 */
@UtilityClass
public class BlockStates {
    public static final BlockState AIR = BlockTypes.AIR.getDefaultState();
    public static final BlockState DAYLIGHT_DETECTOR = BlockTypes.DAYLIGHT_DETECTOR.getDefaultState();
    public static final BlockState MANGROVE_PROPAGULE = BlockTypes.MANGROVE_PROPAGULE.getDefaultState();
    public static final BlockState WATER = BlockTypes.WATER.getDefaultState();
    public static final BlockState SAND = BlockTypes.SAND.getDefaultState();
    public static final BlockState VINE = BlockTypes.VINE.getDefaultState();
    public static final BlockState OAK_PLANKS = BlockTypes.OAK_PLANKS.getDefaultState();
}
