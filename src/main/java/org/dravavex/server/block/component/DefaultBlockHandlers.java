package org.dravavex.server.block.component;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.component.BlockDestroyHandler;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Level;
import org.dravavex.api.registry.ItemRegistry;
import org.dravavex.server.block.BlockLayerRules;
import org.dravavex.server.block.BlockLayers;
import org.dravavex.server.entity.CloudEntity;

/**
 * What a block does when its type is given nothing else.
 */
@UtilityClass
public final class DefaultBlockHandlers {

    /**
     * A block drops its own item, as many as its resource count with the tool's fortune; a block
     * with no item, or a count of none, drops nothing.
     */
    public static final BlockLootHandler GET_LOOT = (block, context) -> {
        ItemStack item = itemOf(block.getState());
        int count = item.isEmpty() ? 0 : block.requireComponent(BlockComponents.GET_RESOURCE_COUNT)
                .execute(block, block.getLevel().getRandom(), context.enchantmentLevel(EnchantmentTypes.FORTUNE));
        return count <= 0 ? List.of() : List.of(item.withCount(count));
    };

    public static final PickBlockHandler GET_PICK_BLOCK = block -> itemOf(block.getState());

    /**
     * Lava sets the entity alight for 15 seconds and burns it.
     */
    public static final EntityInsideBlockHandler LAVA_ENTITY_INSIDE = (block, entity, precise) -> {
        entity.setOnFire(15);
        CloudEntity.applyDamage(entity, 4, DamageSource.of(DamageTypes.LAVA));
    };

    /**
     * The block is replaced by the liquid it held, or by air.
     */
    public static final BlockDestroyHandler DESTROY = (block, cause) -> {
        BlockLayers layers = BlockLayerRules.resolveReplacement(new BlockLayers(block.getState(), block.getSecondaryState()),
                BlockLayer.PRIMARY, BlockStates.AIR);
        Level level = block.getLevel();
        level.setBlockState(block.getPosition(), BlockLayer.PRIMARY, layers.primary(), true, false);
        level.setBlockState(block.getPosition(), BlockLayer.SECONDARY, layers.secondary(), true, false);
        level.updateAround(block.getPosition());
    };

    /**
     * One item of the state's type, without the state's own trait values; empty for a type no item
     * places.
     */
    private static ItemStack itemOf(BlockState state) {
        return ItemRegistry.get().getType(state.getType().getId()).isPresent()
                ? ItemStack.from(state.getType().getDefaultState()) : ItemStack.EMPTY;
    }
}
