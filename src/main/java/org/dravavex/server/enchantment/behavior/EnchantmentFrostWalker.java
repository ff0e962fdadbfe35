/*
 * Freezes still water under the wearer's boots into frosted ice and shields the feet from stepping
 * burns. On each location change, onLocationChanged scans a square of columns one block below the
 * feet and keeps only cells inside a circle around the exact position. Each cell that passes
 * blocksFreezing is offered to listeners through an EntityBlockFormEvent. The wearer's state and
 * the block are then re-checked before the event's new state is written.
 */
package org.dravavex.server.enchantment.behavior;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypeTags;
import org.dravavex.api.event.block.EntityBlockFormEvent;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.level.Level;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

/**
 * Frost Walker — while the wearer stands on the ground outside a vehicle, turns water within a
 * level-scaled radius below the feet into frosted ice each time the wearer's position changes, and grants
 * immunity from burns taken while stepping on blocks ({@code DamageTypeTags#BURN_FROM_STEPPING}).
 */
public class EnchantmentFrostWalker extends EnchantmentBehavior {

    /** Frost Walker also ignores burn damage taken from stepping on a block. */
    @Override
    public boolean grantsDamageImmunity(Enchantment enchantment, EquipmentSlot slot, DamageSource source) {
        // The immunity counts only from the feet slot, so the same enchantment on any other slot
        // grants nothing.
        return slot == EquipmentSlot.FEET
                && source.getDamageType().is(DamageTypeTags.BURN_FROM_STEPPING)
                // Invulnerability bypassing damage still goes through.
                && !source.getDamageType().is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public void onLocationChanged(Enchantment enchantment, Entity wearer, EquipmentSlot slot) {
        // Flying, falling or riding wearers freeze nothing, and the same three conditions are
        // re-tested after every event below.
        if (slot != EquipmentSlot.FEET || !wearer.isOnGround() || wearer.getVehicle() != null) {
            return;
        }

        Level level = wearer.getLevel();
        Vector3f position = wearer.getPosition();
        // The scan plane is the layer the wearer stands on: one block below the integer position.
        Vector3i base = position.toInt().add(0, -1, 0);
        // Level plus two, capped at 16: level 1 gives 3 and level 20 gives 16. The addition is
        // done in long, so a huge level cannot overflow before the cap.
        int radius = (int) Math.min(16, enchantment.level() + 2L);
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                Vector3i pos = base.add(dx, 0, dz);
                // Offsets run from each block's centre to the exact position. With radius 3 and
                // the wearer at x 10.5, z 10.5, the cell at dx 3 gives 3² + 0² = 9, which equals 9
                // and is skipped, so the edge is excluded.
                double oX = pos.getX() + 0.5 - position.getX();
                double oZ = pos.getZ() + 0.5 - position.getZ();

                // Only inside the circle.
                if (oX * oX + oZ * oZ >= radius * radius) {
                    continue;
                }

                Block water = level.getLoadedBlock(pos);
                Block above = level.getLoadedBlock(pos.add(0, 1, 0));
                // A null from either lookup skips the cell.
                if (water == null || above == null || blocksFreezing(water, above)) {
                    continue;
                }

                var event = new EntityBlockFormEvent(wearer, water, BlockTypes.FROSTED_ICE.getDefaultState());
                // Listeners run before any change and may cancel the event, replace the new state,
                // move the wearer or edit blocks.
                level.getServer().getEventManager().fire(event);
                // Stop if a listener moved the wearer or changed its state.
                if (wearer.getLevel() != level || !wearer.getPosition().equals(position)
                        || !wearer.isOnGround() || wearer.getVehicle() != null) {
                    // The whole scan is abandoned, not just this cell, because position and level
                    // were captured before the loops.
                    return;
                }

                Block current = level.getLoadedBlock(pos);
                Block currentAbove = level.getLoadedBlock(pos.add(0, 1, 0));
                // The cell is re-read because a listener may have changed it; the state must still
                // be the same object seen before firing.
                if (event.cancellation().isCancelled() || current == null || currentAbove == null
                        || current.getState() != water.getState() || blocksFreezing(current, currentAbove)) {
                    continue;
                }

                // The event's state is written, so a listener's replacement takes effect.
                level.setBlockState(pos, event.getNewState());
            }
        }
    }

    /**
     * Returns true when the cell must stay as it is. That happens if it is not a water-family
     * source, if either secondary layer or the block above holds anything but air, or if frosted
     * ice's collision shape would be obstructed there.
     */
    private static boolean blocksFreezing(Block water, Block above) {
        return !water.getState().getType().isLiquid()
                || !water.getLiquid().isSource()
                || !water.getLiquid().getType().isSameFamily(LiquidTypes.WATER)
                || water.getState(BlockLayer.SECONDARY) != BlockStates.AIR
                || above.getState() != BlockStates.AIR
                || above.getState(BlockLayer.SECONDARY) != BlockStates.AIR
                || water.getLevel().hasPlacementObstruction(
                        BlockTypes.FROSTED_ICE.getDefaultState().getCollisionShape(),
                        water.getPosition());
    }
}
