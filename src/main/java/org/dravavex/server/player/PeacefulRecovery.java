/*
 * Applies at most one regeneration pulse per call, chosen by the player's age, and only on
 * Peaceful with the natural regeneration rule on. When age mod 20 is 0, a full pulse heals one
 * point and adds one saturation and one food. When it is 10, a food-only pulse adds one food.
 * Every other age does nothing.
 */
package org.dravavex.server.player;

import lombok.experimental.UtilityClass;

import org.dravavex.api.entity.RegainReason;
import org.dravavex.api.level.Difficulty;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.player.Player;

/**
 * Restores health, saturation and food on Peaceful while natural regeneration is enabled.
 */
@UtilityClass
public final class PeacefulRecovery {

    public static void tick(Player player, int age, Difficulty difficulty) {
        if (difficulty != Difficulty.PEACEFUL || !player.getLevel().getGameRules().get(GameRules.NATURAL_REGENERATION)) {
            return;
        }

        // floorMod keeps negative ages in 0..19, so age -10 gives 10 and a food pulse. Plain %
        // would give -10 and fall to the default case.
        switch (Math.floorMod(age, 20)) {
            case 0 -> Pulse.FULL.apply(player);
            case 10 -> Pulse.FOOD.apply(player);
            default -> Pulse.NONE.apply(player);
        }
    }

    private enum Pulse {
        NONE,
        FOOD,
        FULL;

        void apply(Player player) {
            if (this == NONE) {
                return;
            }
            // A full pulse also heals and refills saturation; both pulses restore food.
            if (this == FULL) {
                // Each stat is raised only while below its cap, so values already at 20, or at
                // full health, are left as they are.
                if (player.getHealth() < player.getMaxHealth()) {
                    player.heal(1, RegainReason.REGEN);
                }
                if (player.getSaturation() < 20) {
                    player.setSaturation(player.getSaturation() + 1);
                }
            }
            if (player.getFoodLevel() < 20) {
                player.setFoodLevel(player.getFoodLevel() + 1);
            }
        }
    }
}
