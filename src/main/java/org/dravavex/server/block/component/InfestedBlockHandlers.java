package org.dravavex.server.block.component;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.component.BlockAfterBreakHandler;
import org.dravavex.api.block.component.BlockExplosionHandler;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.hostile.Silverfish;
import org.dravavex.api.event.entity.CreatureSpawnEvent;
import org.dravavex.api.event.entity.CreatureSpawnReason;
import org.dravavex.api.event.entity.EntityChangeBlockEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.player.Player;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.registry.CloudEntityRegistry;

@UtilityClass
public final class InfestedBlockHandlers {

    /**
     * Infested blocks drop the block they conceal, but only when collected with Silk Touch — mining
     * them normally leaves nothing behind.
     */
    public static final BlockLootHandler GET_LOOT = (block, context) -> {
        // Any Silk Touch level of 1 or more takes the host drop; otherwise the loot is empty and
        // AFTER_BREAK releases a silverfish instead.
        if (context.enchantmentLevel(EnchantmentTypes.SILK_TOUCH) == 0) {
            return List.of();
        }
        BlockState host = hostState(block);
        // A block without an INFESTATION_HOST component drops nothing, even with Silk Touch.
        return host == null ? List.of() : List.of(ItemStack.from(host));
    };

    /**
     * When an infested block is broken without Silk Touch by anyone but a creative player (the drop
     * was suppressed by {@link #GET_LOOT}), release a silverfish.
     */
    public static final BlockAfterBreakHandler AFTER_BREAK = (block, context) -> {
        Entity breaker = context.entity();
        // && binds tighter than ||, so Silk Touch skips the release for every breaker, not only
        // creative players.
        if (breaker instanceof Player player && player.isCreative()
                || context.enchantmentLevel(EnchantmentTypes.SILK_TOUCH) > 0) {
            return;
        }

        // The break has already happened, so the position is read again to see what actually
        // replaced the block.
        Block replacement = block.getLevel().getLoadedBlock(block.getPosition());
        // Only release a silverfish once the infested block itself is actually gone.
        if (replacement != null && replacement.getState() == BlockStates.AIR) {
            releaseSilverfish(block);
        }
    };

    /**
     * An explosion hitting an infested block also releases the silverfish concealed inside it.
     */
    public static final BlockExplosionHandler ON_EXPLOSION_HIT = (block, cause, sourceBlock) -> {
        // The silverfish is released only when the block is still current.
        boolean current = isCurrent(block);
        if (current) {
            releaseSilverfish(block);
        }
        return current;
    };

    /**
     * Replaces this block with its infested variant on behalf of a silverfish, provided the block has
     * one, mob griefing is enabled and the change is not cancelled.
     */
    public static boolean infest(Block block, Silverfish silverfish) {
        Level level = block.getLevel();
        BlockType type = block.getComponent(BlockComponents.INFESTED_VARIANT);
        if (type == null || !level.getGameRules().get(GameRules.MOB_GRIEFING)) {
            return false;
        }

        BlockState replacement = type.getDefaultState().copyTraits(block.getState());
        // The mob-griefing rule is checked again after the event, because listeners may have
        // changed it while the event was handled.
        return approveChange(block, silverfish, replacement)
                && level.getGameRules().get(GameRules.MOB_GRIEFING)
                && level.setBlockState(block.getPosition(), replacement);
    }

    /**
     * Wakes the silverfish concealed in this infested block. With mob griefing the block is broken,
     * otherwise it reverts to its host block.
     */
    public static boolean wake(Block block, Silverfish silverfish) {
        BlockState host = hostState(block);
        if (host == null) {
            return false;
        }

        Level level = block.getLevel();
        boolean griefing = level.getGameRules().get(GameRules.MOB_GRIEFING);
        return approveChange(block, silverfish, griefing ? BlockStates.AIR : host)
                && griefing == level.getGameRules().get(GameRules.MOB_GRIEFING)
                && (griefing
                ? level.breakBlock(block.getPosition(), ItemStack.EMPTY, null, true) != null
                : level.setBlockState(block.getPosition(), host));
    }

    private static @Nullable BlockState hostState(Block block) {
        BlockType host = block.getComponent(BlockComponents.INFESTATION_HOST);
        // Traits shared with the infested state carry over onto the host's default state.
        return host == null ? null : host.getDefaultState().copyTraits(block.getState());
    }

    private static boolean approveChange(Block block, Silverfish silverfish, BlockState replacement) {
        Level level = block.getLevel();
        EntityChangeBlockEvent event = new EntityChangeBlockEvent(silverfish, block, replacement);
        level.getServer().getEventManager().fire(event);
        // Listeners run before these checks and may cancel the event, kill or move the silverfish,
        // or change the block, so each is checked afterwards.
        return !event.cancellation().isCancelled() && silverfish.isAlive() && !silverfish.isClosed()
                && silverfish.getLevel() == level && isCurrent(block);
    }

    private static boolean isCurrent(Block block) {
        Block current = block.getLevel().getLoadedBlock(block.getPosition());
        // An unloaded position counts as not current.
        return current != null && current.getState() == block.getState();
    }

    private static void releaseSilverfish(Block block) {
        Level level = block.getLevel();
        // Releasing is gated on the tile-drops rule, so with drops off an infested block yields no
        // silverfish.
        if (!level.getGameRules().get(GameRules.DO_TILE_DROPS)) {
            return;
        }

        Vector3i position = block.getPosition();
        // Centred in the block column at floor height, e.g. block (3, 64, -2) spawns at (3.5,
        // 64.0, -1.5).
        Location location = Location.from(position.toFloat().add(0.5f, 0.0f, 0.5f), level);
        Silverfish silverfish = CloudEntityRegistry.get().newEntity(EntityTypes.SILVERFISH, location);
        ((CloudEntity) silverfish).spawn(
                new CreatureSpawnEvent(silverfish, CreatureSpawnReason.SILVERFISH_BLOCK));
    }
}
