/*
 * Weathers copper on random ticks. A block that has a next stage first passes a fixed per-tick
 * chance, then a neighbour check within taxicab distance 4. It fires BlockFormEvent with the next
 * type, keeping the original traits, and writes the event's state only if the event is not
 * cancelled and the position still holds the original state instance.
 */
package org.dravavex.server.block.component;

import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.event.block.BlockFormEvent;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.registry.VanillaCopperBlocks;

@UtilityClass
public class CopperWeatheringBlockHandlers {
    /**
     * Checked before the costlier neighbour scan; a roll below it lets the attempt go on.
     */
    private static final float ATTEMPT_CHANCE = 0.05688889f;
    private static final int SCAN_DISTANCE = 4;

    public final TickBlockHandler ON_RANDOM_TICK = (block, random) -> {
        BlockState original = block.getState();
        BlockType next = VanillaCopperBlocks.next(original.getType());
        if (next == null || random.nextFloat() >= ATTEMPT_CHANCE) {
            return;
        }

        int stage = VanillaCopperBlocks.weatheringStage(original.getType());
        if (!CopperWeatheringBlockHandlers.shouldWeather(block, stage, random)) {
            return;
        }

        BlockState replacement = next.getDefaultState().copyTraits(original);
        var event = new BlockFormEvent(block, replacement);
        block.getLevel().getServer().getEventManager().fire(event);
        if (!event.cancellation().isCancelled() && block.getLevel().getBlockState(block.getPosition()) == original) {
            block.set(event.getNewState(), false, true);
        }
    };

    private boolean shouldWeather(Block block, int stage, RandomGenerator random) {
        Vector3i position = block.getPosition();
        var same = 0;
        var older = 0;
        // The nested bounds cover every offset with |x|+|y|+|z| ≤ 4; (x|y|z) == 0 only at the
        // block itself, which is skipped.
        for (var x = -SCAN_DISTANCE; x <= SCAN_DISTANCE; x++) {
            var yzDistance = SCAN_DISTANCE - Math.abs(x);
            for (var y = -yzDistance; y <= yzDistance; y++) {
                var zDistance = yzDistance - Math.abs(y);
                for (var z = -zDistance; z <= zDistance; z++) {
                    if ((x | y | z) == 0) {
                        continue;
                    }
                    Block nearby = block.getLevel().getLoadedBlock(position.add(x, y, z));
                    if (nearby == null) {
                        continue;
                    }
                    int nearbyStage = VanillaCopperBlocks.weatheringStage(nearby.getState().getType());
                    // A negative stage marks a non-copper block, which is ignored.
                    if (nearbyStage < 0) {
                        continue;
                    }
                    // Any less-weathered copper nearby blocks weathering for this tick.
                    if (nearbyStage < stage) {
                        return false;
                    }
                    if (nearbyStage == stage) {
                        same++;
                    } else {
                        older++;
                    }
                }
            }
        }
        // With 2 older and 5 same neighbours, ratio = 3/8 = 0.375, squared 0.140625, and at stage
        // 0 times 0.75 ≈ 0.105. With no copper neighbours the ratio is 1, so stages above 0 always
        // pass and stage 0 passes 75% of the time.
        float ratio = (older + 1f) / (older + same + 1f);
        float modifier = stage == 0 ? 0.75f : 1f;
        return random.nextFloat() < ratio * ratio * modifier;
    }
}
