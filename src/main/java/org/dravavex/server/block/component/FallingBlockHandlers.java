package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.server.block.BlockLayerRules;
import org.dravavex.server.block.BlockLayers;
import org.dravavex.server.entity.misc.EntityFallingBlock;
import org.dravavex.server.registry.CloudEntityRegistry;

/**
 * Blocks that fall as entities.
 */
@UtilityClass
public class FallingBlockHandlers {

    /**
     * The block leaves its place, to the liquid it held or to air, and falls as an entity with its
     * state, landing and break sounds and the damage it does for each block it falls.
     */
    public static ComplexBlockHandler startFalling(SoundType landing, SoundType breaking, float damagePerBlock, int maximumDamage) {
        return block -> {
            BlockState state = block.getState();
            EntityFallingBlock entity = CloudEntityRegistry.get().newEntity(EntityTypes.FALLING_BLOCK,
                    Location.from(block.getPosition().toFloat().add(0.5f, 0, 0.5f), block.getLevel()));
            entity.setBlockState(state);
            entity.setImpact(landing, breaking, damagePerBlock, maximumDamage);
            // A liquid the block held moves to the primary layer, leaving the secondary one empty.
            BlockLayers layers = BlockLayerRules.resolveReplacement(new BlockLayers(state, block.getSecondaryState()),
                    BlockLayer.PRIMARY, BlockStates.AIR);
            Level level = block.getLevel();
            level.setBlockState(block.getPosition(), BlockLayer.PRIMARY, layers.primary(), false, false);
            level.setBlockState(block.getPosition(), BlockLayer.SECONDARY, layers.secondary(), false, false);
            level.updateAround(block.getPosition());
            entity.spawn();
        };
    }

    /**
     * Asks for the block's scheduled update after the ticks given, where it checks whether it falls.
     */
    public static ComplexBlockHandler scheduleFall(int ticks) {
        return block -> block.getLevel().scheduleUpdate(block.getPosition(), ticks);
    }
}
