/*
 * Campfire handlers built around the IS_EXTINGUISHED trait. Water puts the fire out through
 * extinguish: a water source at placement, water flowing in, water in the block above, or a water
 * potion. A fire-aspect item, a burning living entity or a burning projectile lights it again
 * through ignite, which fires a cancellable BlockIgniteEvent. The CampfireBlockEntity holds the
 * items being cooked. It is created when the block is added and rescheduled on every state change.
 * It ejects its items when water arrives, and it is broken on removal once it is invalid.
 */
package org.dravavex.server.block.component;

import java.util.List;
import java.util.Map;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.LiquidChangeBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.ProjectileHitBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.block.component.VoxelShapeBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.LivingEntity;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.entity.projectile.AbstractArrow;
import org.dravavex.api.entity.projectile.ThrownPotion;
import org.dravavex.api.event.block.BlockIgniteCause;
import org.dravavex.api.event.block.BlockIgniteEvent;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.particle.ParticleEmission;
import org.dravavex.api.level.particle.ParticleTypes;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.potion.PotionTypes;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.bedrock.data.LevelEvent;
import org.dravavex.server.blockentity.CampfireBlockEntity;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.collision.CloudVoxelShapes;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

@UtilityClass
public final class CampfireBlockHandlers {

    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, click) -> {
        // A campfire placed into a water source starts out extinguished; flowing water does not
        // put it out at placement.
        return DefaultPlacementStateHandler.INSTANCE.execute(state, block, player, face, click)
                .withTrait(BlockTraits.IS_EXTINGUISHED, isWater(block.getLiquid()) && block.getLiquid().isSource());
    };

    public static final ComplexBlockHandler ON_ADDED = block -> {
        if (block.getLevel().getBlockEntity(block.getPosition()) == null) {
            CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.CAMPFIRE, block);
        }
    };

    public static final ComplexBlockHandler ON_STATE_CHANGED = block -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        if (blockEntity instanceof CampfireBlockEntity campfire) {
            campfire.scheduleUpdate();
        }
    };

    /**
     * Relighting with a fire-aspect item comes first. The use counts as handled whenever an
     * ignited state exists, even if the ignite event was cancelled. Otherwise the held item is
     * offered to the block entity, and on success a non-creative player's selected item is reduced
     * by one.
     */
    public static final UseBlockHandler USE = (block, player, face, item) -> {
        if (player == null) {
            return false;
        }

        // Items with no enchantment data fall back to an empty map, so they simply fail this
        // check.
        if (item.getOrDefault(ItemDataComponents.ENCHANTMENTS, Map.of()).containsKey(EnchantmentTypes.FIRE_ASPECT) && ignite(block, player, BlockIgniteCause.FIRE_ASPECT)) {
            return true;
        }

        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        if (blockEntity instanceof CampfireBlockEntity campfire && campfire.addItem(item, player)) {
            if (!player.isCreative()) {
                player.getInventory().setSelectedItem(item.decreaseCount());
            }

            Level currentLevel = block.getLevel();
            if (currentLevel instanceof CloudLevel level) {
                // The item-add sound is sent only when the level is a CloudLevel, centred on the
                // block.
                level.addLevelEvent(block.getPosition().toFloat().add(0.5f, 0.5f, 0.5f), LevelEvent.SOUND_ITEMFRAME_ITEM_ADD, 0);
            }
            return true;
        }

        return false;
    };

    public static final LiquidChangeBlockHandler ON_LIQUID_CHANGED = (block, previous) -> {
        // This reacts only when water arrives where there was none, so later water updates do not
        // eject the ingredients again.
        if (isWater(block.getLiquid()) && !isWater(previous)) {
            extinguish(block);
            BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
            if (blockEntity instanceof CampfireBlockEntity campfire) {
                campfire.ejectIngredients();
            }
        }
    };

    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbour) -> {
        // Only water in the block directly above counts; extinguish then does nothing if the fire
        // is already out.
        if (neighbour.getPosition().equals(block.getPosition().add(0, 1, 0))) {
            if (isWater(neighbour.getLiquid())) {
                extinguish(block);
            }
        }
    };

    public static final VoxelShapeBlockHandler INSIDE_SHAPE = (state, context) -> {
        // Entities count as inside only within the lower half of the block, up to a height of 0.5.
        return CloudVoxelShapes.box(0, 0, 0, 1, 0.5f, 1);
    };

    public static final EntityInsideBlockHandler ON_ENTITY_INSIDE = (block, entity, precise) -> {
        if (!(entity instanceof LivingEntity)) {
            return;
        }

        // An extinguished campfire is relit by a burning living entity. A lit one deals 2 damage
        // from a soul campfire and 1 from any other.
        if (block.getState().ensureTrait(BlockTraits.IS_EXTINGUISHED)) {
            if (entity.isOnFire()) {
                ignite(block, entity, BlockIgniteCause.BURNING_ENTITY);
            }
        } else {
            int damage = block.getState().getType() == BlockTypes.SOUL_CAMPFIRE ? 2 : 1;
            CloudEntity.applyDamage(entity, damage, DamageSource.builder(DamageTypes.CAMPFIRE)
                    .block(block)
                    .build());
        }
    };

    public static final ProjectileHitBlockHandler ON_PROJECTILE_HIT = (hit, projectile) -> {
        Block block = hit.block();
        // A water potion always puts the fire out, whether or not it is burning. Otherwise only a
        // burning projectile lights it: arrows with cause ARROW, anything else with cause
        // FIREBALL.
        if (projectile instanceof ThrownPotion potion && potion.getPotionType() == PotionTypes.WATER) {
            extinguish(block);
            return;
        }
        if (!projectile.isOnFire()) {
            return;
        }

        BlockIgniteCause cause = projectile instanceof AbstractArrow ?
                BlockIgniteCause.ARROW : BlockIgniteCause.FIREBALL;
        ignite(block, projectile, cause);
    };

    public static final BlockLootHandler GET_LOOT = (block, context) -> {
        // With silk touch the default loot is used; without it, a soul campfire drops one soul
        // soil and any other campfire drops two charcoal.
        if (context.enchantmentLevel(EnchantmentTypes.SILK_TOUCH) > 0) {
            return DefaultBlockHandlers.GET_LOOT.execute(block, context);
        }

        return block.getState().getType() == BlockTypes.SOUL_CAMPFIRE ? List.of(ItemStack.from(ItemTypes.SOUL_SOIL)) :
                List.of(ItemStack.from(ItemTypes.CHARCOAL, 2));
    };

    public static final ComplexBlockHandler ON_REMOVE = block -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        if (blockEntity instanceof CampfireBlockEntity campfire && !campfire.isValid()) {
            campfire.onBreak();
        }
    };

    /**
     * Returns false only when the block has no ignited state, and in that case no event is fired.
     * Otherwise it returns true even when the change is not applied, because of cancellation, a
     * changed state (compared by reference) or liquid present.
     */
    private boolean ignite(Block block, Entity source, BlockIgniteCause cause) {
        BlockState before = block.getState();
        BlockState ignited = block.requireComponent(BlockComponents.GET_IGNITED_STATE).execute(block);
        if (ignited == null) {
            return false; // No ignited state for this block
        }

        BlockIgniteEvent event = new BlockIgniteEvent(block, cause, source, null);
        block.getLevel().getServer().getEventManager().fire(event);
        if (!event.cancellation().isCancelled()
                // block must be unchanged and free of liquid
                && block.getLevel().getBlockState(block.getPosition()) == before
                && block.getLiquid().isEmpty()) {
            block.set(ignited, true);

            block.getLevel().playSound(block.getPosition(), SoundTypes.FIRE_IGNITE);
        }

        return true;
    }

    /**
     * Does nothing on an already extinguished campfire, so the fizz sound and smoke are not
     * repeated. Otherwise it emits 10 smoke particles just below the block's centre.
     */
    private void extinguish(Block block) {
        BlockState state = block.getState();
        if (state.ensureTrait(BlockTraits.IS_EXTINGUISHED)) {
            return;
        }

        block.set(state.withTrait(BlockTraits.IS_EXTINGUISHED, true), true);
        block.getLevel().playSound(block.getPosition(), SoundTypes.RANDOM_FIZZ);
        Vector3f center = block.getPosition().toFloat().add(0.5f, 0.45f, 0.5f);
        block.getLevel().spawnParticle(new ParticleEmission(ParticleTypes.SMOKE, 10, Vector3f.from(0.2f, 0.1f, 0.2f)), center);
    }

    private boolean isWater(LiquidState liquid) {
        // Empty liquid is tested first, so getType is only asked of a present liquid.
        return !liquid.isEmpty() && liquid.getType().isSameFamily(LiquidTypes.WATER);
    }
}
