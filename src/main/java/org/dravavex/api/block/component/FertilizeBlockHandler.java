package org.dravavex.api.block.component;

import java.util.random.RandomGenerator;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.player.Player;

/**
 * What bone meal used on the block would change; the level applies it.
 */
@FunctionalInterface
public interface FertilizeBlockHandler {
    FertilizationResult execute(Block block, @Nullable Player player, RandomGenerator random);
}
