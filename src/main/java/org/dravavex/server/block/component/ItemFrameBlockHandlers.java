/*
 * Frame blocks are tied to an ItemFrame block entity, which ON_PLACE creates only after the
 * default placement succeeds; every later handler reads that entity back from the level. Player
 * changes to the framed item fire PlayerItemFrameChangeEvent, then compare the frame against
 * snapshots taken before firing and apply only the event's stack. A fixed frame blocks item
 * changes, needs no support and is not marked for explosion. Whether the framed item drops is
 * settled by shouldDrop, a fresh random roll each call, gated by the entity-drops game rule.
 */
package org.dravavex.server.block.component;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.AttackBlockHandler;
import org.dravavex.api.block.component.BlockDestroyHandler;
import org.dravavex.api.block.component.BlockExplosionHandler;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlaceBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.ProjectileHitBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.blockentity.ItemFrame;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.misc.Painting;
import org.dravavex.api.event.player.ItemFrameChangeAction;
import org.dravavex.api.event.player.PlayerItemFrameChangeEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.Direction;
import org.dravavex.server.block.util.BlockSupport;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

/**
 * Behaviour shared by item frames and glow item frames: placement, survival, rotating/extracting
 * the held item and dropping it when the frame is broken.
 */
@UtilityClass
public final class ItemFrameBlockHandlers {

    /**
     * Does the ordinary placement work; ON_PLACE wraps it with the painting check, block entity
     * creation and sound.
     */
    private static final PlaceBlockHandler DEFAULT_PLACE = new DefaultBlockPlaceHandler();

    /**
     * The frame faces the clicked face, and HAS_MAP is reset to false whatever the incoming state
     * held.
     */
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, clickPos) ->
        state.withTrait(BlockTraits.FACING_DIRECTION, face).withTrait(BlockTraits.HAS_MAP, false);

    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        // A fixed frame survives without support, so ON_NEIGHBOUR_CHANGED never breaks it.
        if (blockEntity instanceof ItemFrame itemFrame && itemFrame.isFixed()) {
            return true;
        }
        // Support is the block behind the frame: for a frame facing north, the neighbour one step
        // south must have a sturdy north face.
        Direction facing = block.getState().ensureTrait(BlockTraits.FACING_DIRECTION);
        return BlockSupport.isFaceSturdy(block.getLevel(), facing.getOpposite().relative(block.getPosition()), facing);
    };

    public static final PlaceBlockHandler ON_PLACE = (state, player, blockPosition, face, clickPos) -> {
        float x = blockPosition.getX();
        float y = blockPosition.getY();
        float z = blockPosition.getZ();

        // Covers the unit cube of the target position; any painting there that is not closed
        // blocks placement.
        BoundingBox boundingBox = new BoundingBox(x, y, z, x + 1, y + 1, z + 1);

        // Check if there are paintings already occupying the space; without a player nothing is
        // placed, as with the default handler
        if (player == null || !player.getLevel().getNearbyEntities(boundingBox,
            entity -> entity instanceof Painting && !entity.isClosed()).isEmpty()) {
            return false;
        }

        // If default placement fails, no block entity is created and no sound plays.
        if (!DEFAULT_PLACE.execute(state, player, blockPosition, face, clickPos)) {
            return false;
        }

        // This must be invoked after the block is placed
        CloudBlockEntityRegistry.get().newEntity(
            state.getType() == BlockTypes.GLOW_FRAME ? BlockEntityTypes.GLOW_ITEM_FRAME : BlockEntityTypes.ITEM_FRAME,
            player.getLevel().getBlock(blockPosition));

        player.getLevel().playSound(blockPosition, SoundTypes.BLOCK_ITEMFRAME_PLACE, 1, 1);
        return true;
    };

    public static final UseBlockHandler USE = (block, player, face, item) -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        // Only a player puts in or turns the item.
        if (player == null || !(blockEntity instanceof ItemFrame itemFrame) || itemFrame.isFixed()) {
            return false;
        }

        ItemStack itemOnFrame = itemFrame.getItem();
        // An empty frame takes the held item; a filled frame rotates its item whatever the player
        // holds, so an empty hand still rotates.
        boolean add = itemOnFrame.isEmpty();
        if (add && item.isEmpty()) {
            return false;
        }

        // When adding, the event carries the held item with count 1; when rotating, it carries the
        // framed item.
        PlayerItemFrameChangeEvent event = new PlayerItemFrameChangeEvent(player, itemFrame,
            add ? item.withCount(1) : itemOnFrame,
            add ? ItemFrameChangeAction.PLACE : ItemFrameChangeAction.ROTATE);
        player.getServer().getEventManager().fire(event);

        // The frame item and selected item are compared with the values captured before firing, so
        // a change made by a listener aborts without applying anything.
        if (event.cancellation().isCancelled() || itemFrame.isFixed()
            || !itemFrame.getItem().equals(itemOnFrame)
            || !player.getInventory().getSelectedItem().equals(item)) {
            // Cancelled, or the frame or held item changed meanwhile; the interaction is still consumed
            return true;
        }

        // The event's stack is what ends up in the frame, so a listener can replace it, even
        // during a rotation.
        itemFrame.setItem(event.getItemStack());

        if (add) {
            if (!player.isCreative()) {
                // Only one item leaves the held stack, matching the count-1 stack placed in the
                // frame.
                player.getInventory().setSelectedItem(item.decreaseCount());
            }
        } else {
            // Checked after setItem because the event stack may be empty; rotation cycles through
            // 0 to 7, so 7 plus 1 gives 8, masked back to 0.
            if (!itemFrame.getItem().isEmpty()) {
                itemFrame.setItemRotation((itemFrame.getItemRotation() + 1) & 0x07);
            }
        }

        block.getLevel().playSound(block.getPosition(), add
            ? SoundTypes.BLOCK_ITEMFRAME_ADD_ITEM
            : SoundTypes.BLOCK_ITEMFRAME_ROTATE_ITEM, 1, 1);

        return true;
    };

    public static final AttackBlockHandler ATTACK = (block, player, face) -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        if (!(blockEntity instanceof ItemFrame itemFrame)) {
            return false;
        }

        if (itemFrame.isFixed()) {
            // For a fixed frame the item is never touched; the result is true for non-creative
            // players and false for creative ones.
            return !player.isCreative();
        }

        // Returns false and removes nothing when the frame holds no item.
        if (itemFrame.getItem().isEmpty()) {
            return false;
        }

        removeItem(block, itemFrame, player);
        return true;
    };

    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbourPosition) -> {
        if (!CAN_SURVIVE.execute(block)) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
        }
    };

    public static final BlockExplosionHandler ON_EXPLOSION_HIT = (block, explosionType, toBlow) -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        // Only a fixed frame yields false; a block with no ItemFrame entity yields true.
        return !(blockEntity instanceof ItemFrame itemFrame) || !itemFrame.isFixed();
    };

    public static final ProjectileHitBlockHandler ON_PROJECTILE_HIT = (hitResult, projectile) -> {
        Block block = hitResult.block();
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        if (!(blockEntity instanceof ItemFrame itemFrame) || itemFrame.isFixed()) {
            return;
        }

        // An unfixed empty frame hit by a projectile breaks, while a filled one only loses its
        // item.
        if (itemFrame.getItem().isEmpty()) {
            block.getLevel().breakBlock(block.getPosition());
            return;
        }

        Entity owner = projectile.getOwner();
        // A non-player owner or no owner passes null, so removeItem fires no event and no creative
        // check applies.
        removeItem(block, itemFrame, owner instanceof Player player ? player : null);
    };

    public static final BlockLootHandler GET_LOOT = (block, context) -> {
        // With entity drops off, nothing drops at all, not even the frame block's own loot.
        if (!block.getLevel().getGameRules().get(GameRules.DO_ENTITY_DROPS)) {
            return List.of();
        }

        List<ItemStack> drops = new ArrayList<>(DefaultBlockHandlers.GET_LOOT.execute(block, context));

        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        // The framed item is added to the default loot only if a fresh roll against its drop
        // chance succeeds.
        if (blockEntity instanceof ItemFrame itemFrame && shouldDrop(block, itemFrame)) {
            drops.add(itemFrame.getItem());
        }
        return drops;
    };

    public static final ComplexBlockHandler ON_REMOVE = block -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        if (blockEntity instanceof ItemFrame itemFrame) {
            if (shouldDrop(block, itemFrame)) {
                block.getLevel().dropItem(block.getPosition(), itemFrame.getItem());
            }
            // The frame is emptied whether or not the roll dropped the item.
            itemFrame.setItem(ItemStack.EMPTY);
        }
    };

    public static final BlockDestroyHandler ON_DESTROY = (block, cause) -> {
        // The break's loot already took the framed item, so ON_REMOVE must not drop it again.
        if (block.getLevel().getBlockEntity(block.getPosition()) instanceof ItemFrame itemFrame) {
            // Emptying happens before the block is set to air, so any later ON_REMOVE finds an
            // empty frame.
            itemFrame.setItem(ItemStack.EMPTY);
        }
        block.getLevel().playSound(block.getPosition(), SoundTypes.BLOCK_ITEMFRAME_BREAK, 1, 1);
        block.set(BlockStates.AIR);
    };

    private static void removeItem(Block block, ItemFrame itemFrame, @Nullable Player player) {
        ItemStack dropItem = itemFrame.getItem();
        if (player != null) {
            PlayerItemFrameChangeEvent event = new PlayerItemFrameChangeEvent(player, itemFrame, dropItem,
                ItemFrameChangeAction.REMOVE);
            player.getServer().getEventManager().fire(event);
            // On cancellation or a changed frame the item stays in place and no sound plays.
            if (event.cancellation().isCancelled() || itemFrame.isFixed()
                || !itemFrame.getItem().equals(dropItem)) {
                return;
            }
            // From here the drop uses the event's stack, which a listener may have replaced or
            // emptied.
            dropItem = event.getItemStack();
        }

        // Creative players never get a drop; the item is still cleared from the frame below.
        if ((player == null || !player.isCreative())
            && !dropItem.isEmpty() && shouldDrop(block, itemFrame)) {
            block.getLevel().dropItem(block.getPosition(), dropItem);
        }

        itemFrame.setItem(ItemStack.EMPTY);
        block.getLevel().playSound(block.getPosition(), SoundTypes.BLOCK_ITEMFRAME_REMOVE_ITEM, 1, 1);
    }

    private static boolean shouldDrop(Block block, ItemFrame frame) {
        // nextFloat lies in [0, 1), so a drop chance of 0.25 drops about one time in four, a
        // chance of 1 or more always drops and 0 or less never does.
        return !frame.getItem().isEmpty() &&
            block.getLevel().getGameRules().get(GameRules.DO_ENTITY_DROPS) &&
            ThreadLocalRandom.current().nextFloat() < frame.getItemDropChance();
    }
}
