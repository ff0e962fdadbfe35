/*
 * Runs a composter whose fill-level trait climbs from 0 to 7 (FULL); a scheduled tick then turns 7
 * into 8 (READY), the state that yields bone meal. Items arrive one at a time from a player
 * through USE or from a container above through insertFromAbove, and bone meal leaves through USE
 * or a container below through extractFromBelow. Every path fires events first. It then checks
 * with isStale that the block state is still the one read before, and that the source item is
 * untouched, before it changes anything. applyFill writes a raised state and schedules the
 * maturation tick once the fill reaches FULL.
 */
package org.dravavex.server.block.component;

import java.util.Objects;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.event.block.CompostItemEvent;
import org.dravavex.api.event.entity.EntityChangeBlockEvent;
import org.dravavex.api.event.entity.EntityCompostItemEvent;
import org.dravavex.api.event.inventory.InventoryMoveItemEvent;
import org.dravavex.api.inventory.view.ComposterView;
import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.inventory.view.SlotGroupType;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.protocol.bedrock.data.LevelEvent;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudItemRegistry;
import org.jspecify.annotations.Nullable;

@UtilityClass
public class ComposterBlockHandlers {
    /**
     * Level at which no more items are accepted; ON_TICK later turns it into READY.
     */
    private static final int FULL = 7;
    private static final int READY = 8;
    /**
     * Delay passed to scheduleUpdate when a fill reaches FULL, so ON_TICK runs that many ticks
     * later.
     */
    private static final int MATURATION_TICKS = 20;

    /**
     * Only CloudPlayer users act. A READY composter is emptied and drops one bone meal one block
     * above, whatever is held. A non-compostable item returns false. A FULL composter returns true
     * without taking the item.
     */
    public final UseBlockHandler USE = (block, player, face, item) -> {
        if (!(player instanceof CloudPlayer client)) {
            return false;
        }
        int fill = level(block);
        if (fill == READY) {
            empty(block);
            world(block).dropBlockContents(block.getPosition().add(0, 1, 0), boneMeal());
            return true;
        }
        Integer chance = compostingChance(item);
        if (chance == null) {
            return false;
        }
        if (fill == FULL) {
            return true;
        }

        BlockState before = block.getState();
        // The event carries a one-item copy and the rolled layer count (0 or 1), which listeners
        // may change through getLevelsToRaise.
        EntityCompostItemEvent event = new EntityCompostItemEvent(client, block, item.withCount(1), roll(block, chance));
        client.getServer().getEventManager().fire(event);
        // filledState returns the same instance for 0 layers, so after != before marks a real
        // raise, and only then is the change event fired.
        BlockState after = filledState(before, event.getLevelsToRaise());
        if (!event.cancellation().isCancelled() && after != before) {
            EntityChangeBlockEvent change = new EntityChangeBlockEvent(client, block, after);
            client.getServer().getEventManager().fire(change);
            if (change.cancellation().isCancelled()) {
                return true;
            }
        }
        // The item is taken only if, after the events, the player is still in the block's level,
        // the state is the one read before, and the selected item still equals item. Otherwise the
        // click still returns true with no change.
        if (!event.cancellation().isCancelled()
                && client.getLevel() == block.getLevel()
                && !isStale(block, before)
                && item.equals(client.getInventory().getSelectedItem())) {
            if (!client.isCreative()) {
                client.getInventory().setSelectedItem(item.decreaseCount());
            }
            // Also runs when the roll failed (after == before): particles and the plain fill sound
            // play without a raise.
            applyFill(block, before, after);
        }
        return true;
    };

    /**
     * Reached through the update scheduled by applyFill; if the composter was emptied or changed
     * meanwhile, level is no longer FULL and nothing happens.
     */
    public final TickBlockHandler ON_TICK = (block, random) -> {
        if (level(block) == FULL) {
            block.set(block.getState().withTrait(BlockTraits.COMPOSTER_FILL_LEVEL, READY), false, true);
            world(block).addLevelSoundEvent(block.getPosition(), SoundEvent.COMPOSTER_READY);
        }
    };

    /**
     * Returns false at FULL or READY. Only the first compostable stack in slot order is tried, and
     * any failure there returns false without trying later slots.
     */
    public boolean insertFromAbove(Block block, SlotGroup source, CloudContainer inventory) {
        if (level(block) >= FULL) {
            return false;
        }

        BlockState before = block.getState();
        // The composter stands in as the move destination through a one-slot view holding an empty
        // item.
        ComposterView input = new TransferSlot(block, ItemStack.EMPTY);
        for (int slot = 0; slot < inventory.size(); slot++) {
            ItemStack original = inventory.getItem(slot);
            if (compostingChance(original) == null) {
                continue;
            }
            InventoryMoveItemEvent transfer = InventoryMoveItemEvent.transfer(source, input, source, original.withCount(1));
            world(block).getServer().getEventManager().fire(transfer);
            // The slot is compared by reference, so a listener that replaces the stack object
            // aborts the transfer even if the new stack looks equal.
            if (transfer.cancellation().isCancelled() || isClosed(source) || isStale(block, before) || inventory.getItem(slot) != original) {
                return false;
            }
            ItemStack item = transfer.getItem();
            Integer chance = compostingChance(item);
            // Listeners may swap the moved item; it must still be compostable and exactly one.
            if (chance == null || item.getCount() != 1) {
                return false;
            }
            CompostItemEvent event = new CompostItemEvent(block, item, roll(block, chance));
            world(block).getServer().getEventManager().fire(event);
            if (isClosed(source) || isStale(block, before) || inventory.getItem(slot) != original) {
                return false;
            }
            inventory.setItem(slot, original.decreaseCount());
            // The fill is capped: fill 6 with 3 layers from a listener gives 6 + min(3, 1) = 7.
            applyFill(block, before, filledState(before, event.getLevelsToRaise()));
            return true;
        }
        return false;
    }

    /**
     * Works only at READY and when the inventory can take one bone meal. The composter is emptied
     * before the item is added, and anything addItem hands back is dropped at the composter.
     */
    public boolean extractFromBelow(Block block, SlotGroup target, CloudContainer inventory) {
        ItemStack result = boneMeal();
        if (level(block) != READY || !inventory.canAddItem(result)) {
            return false;
        }
        BlockState before = block.getState();
        // The source view holds the bone meal, so listeners see what is being pulled out.
        InventoryMoveItemEvent transfer = InventoryMoveItemEvent.transfer(new TransferSlot(block, result), target, target, result);
        world(block).getServer().getEventManager().fire(transfer);
        ItemStack item = transfer.getItem();
        if (transfer.cancellation().isCancelled()
                || isClosed(target)
                || isStale(block, before)
                || item.isEmpty()
                || item.getCount() != 1
                || !inventory.canAddItem(item)) {
            return false;
        }
        empty(block);
        for (ItemStack remaining : inventory.addItem(item)) {
            world(block).dropBlockContents(block.getPosition(), remaining);
        }
        return true;
    }

    private ItemStack boneMeal() {
        return ItemStack.from(ItemTypes.BONE_MEAL);
    }

    /**
     * Returns null for empty stacks and for types with no composting-chance component; every
     * caller treats null as "not compostable".
     */
    private @Nullable Integer compostingChance(ItemStack item) {
        return item.isEmpty() ? null : CloudItemRegistry.get().getComponent(item.getType(), ItemBehaviors.COMPOSTING_CHANCE);
    }

    /**
     * Returns 1 whenever the composter is empty. Otherwise nextInt(100) gives 0..99, so a chance
     * of 30 succeeds for 30 of the 100 values, and a chance of 100 or more always succeeds.
     */
    private int roll(Block block, int chance) {
        return level(block) == 0 || world(block).getRandom().nextInt(100) < chance ? 1 : 0;
    }

    /**
     * Raises the fill without passing FULL: fill 5 with 4 layers gives 5 + min(4, 2) = 7.
     */
    private BlockState filledState(BlockState state, int layers) {
        int fill = state.ensureTrait(BlockTraits.COMPOSTER_FILL_LEVEL);
        return layers == 0 ? state : state.withTrait(BlockTraits.COMPOSTER_FILL_LEVEL, fill + Math.min(layers, FULL - fill));
    }

    private void applyFill(Block block, BlockState before, BlockState after) {
        CloudLevel level = world(block);
        boolean raised = after != before;
        if (raised) {
            block.set(after, false, true);
            if (after.ensureTrait(BlockTraits.COMPOSTER_FILL_LEVEL) == FULL) {
                // Schedules on the block re-read from the level after the set.
                level.scheduleUpdate(level.getBlock(block.getPosition()), MATURATION_TICKS);
            }
        }
        // The particle is placed at the block centre by adding 0.5 on each axis.
        level.addLevelEvent(block.getPosition().toFloat().add(0.5f, 0.5f, 0.5f), LevelEvent.PARTICLE_CROP_GROWTH, 0);
        level.addLevelSoundEvent(block.getPosition(), raised ? SoundEvent.COMPOSTER_FILL_LAYER : SoundEvent.COMPOSTER_FILL);
    }

    private void empty(Block block) {
        block.set(block.getState().withTrait(BlockTraits.COMPOSTER_FILL_LEVEL, 0), false, true);
        world(block).addLevelSoundEvent(block.getPosition(), SoundEvent.COMPOSTER_EMPTY);
    }

    private int level(Block block) {
        return block.getState().ensureTrait(BlockTraits.COMPOSTER_FILL_LEVEL);
    }

    private CloudLevel world(Block block) {
        return (CloudLevel) block.getLevel();
    }

    /**
     * True when the position is no longer loaded, or when its state is not the same instance as
     * expected (compared with !=).
     */
    private boolean isStale(Block block, BlockState expected) {
        Block current = world(block).getLoadedBlock(block.getPosition());
        return current == null || current.getState() != expected;
    }

    private boolean isClosed(SlotGroup group) {
        // Only block-entity groups can count as closed; any other group never does.
        return group instanceof BlockEntity entity && entity.isClosed();
    }

    /**
     * A read-only, one-slot view that presents the composter's contents to move events. getItem
     * accepts only index 0, and setItem always throws.
     */
    private record TransferSlot(Block block, ItemStack item) implements ComposterView {
        public Block getBlock() {
            return block;
        }

        @Override
        public SlotGroupType<ComposterView> getSlotGroupType() {
            return SlotGroupTypes.COMPOSTER;
        }

        @Override
        public int size() {
            return 1;
        }

        @Override
        public ItemStack getItem(int slot) {
            Objects.checkIndex(slot, size());
            return item;
        }

        @Override
        public void setItem(int slot, ItemStack item) {
            throw new UnsupportedOperationException("Composter transfer views are read-only");
        }
    }
}
