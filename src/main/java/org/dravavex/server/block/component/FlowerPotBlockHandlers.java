/*
 * Keeps a flower pot standing only on a sturdy, non-trapdoor top, creates its block entity on add,
 * and moves a plant between the player's hand and the pot. Use decides between placing (empty pot,
 * pottable block held) and taking out (planted pot, empty hand). It then fires a cancellable
 * manipulate event and rechecks the hand, block, block entity and plant before changing anything.
 * Loot and pick results read the plant from the same block entity through one helper that treats
 * air as no plant.
 */
package org.dravavex.server.block.component;

import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.SupportType;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.blockentity.FlowerPot;
import org.dravavex.api.event.player.PlayerFlowerPotManipulateEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.util.Direction;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

/**
 * The flower pot's ground support and plant interaction.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class FlowerPotBlockHandlers {

    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        Block below = block.getSide(Direction.DOWN);
        // A trapdoor below never supports the pot, even if its top is sturdy; any other block must
        // give centre support on its upper face.
        return !below.getState().is(BlockTags.TRAPDOOR) && below.isFaceSturdy(Direction.UP, SupportType.CENTER);
    };

    public static final ComplexBlockHandler ON_ADDED = block -> {
        // Created only when missing, so adding the block again keeps an existing pot and its
        // plant.
        if (block.getLevel().getBlockEntity(block.getPosition()) == null) {
            CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.FLOWER_POT, block);
        }
    };

    public static final UseBlockHandler USE = (block, player, face, held) -> {
        // Without a player nothing is put in or taken out.
        if (player == null) {
            return false;
        }
        BlockEntity current = block.getLevel().getBlockEntity(block.getPosition());
        // A block entity of another kind counts as no pot, and the contents then read as air.
        FlowerPot pot = current instanceof FlowerPot flowerPot ? flowerPot : null;
        BlockState contents = pot == null ? BlockStates.AIR : pot.getPlant();

        // An empty pot means placing; a planted pot can only be emptied with an empty hand, and a
        // planted pot with an item in hand returns false.
        boolean placing = contents == BlockStates.AIR;
        BlockState newPlant = BlockStates.AIR;
        ItemStack plantItem;
        if (placing) {
            BlockState heldBlock = held.getBlockState().orElse(BlockStates.AIR);
            if (!heldBlock.is(BlockTags.POTTABLE_PLANTS)) {
                return false;
            }
            if (current != null && pot == null) {
                // An existing block entity that cannot take a plant.
                return false;
            }
            // The pot stores the default state of the held block's type, and the event reports a
            // single item.
            newPlant = heldBlock.getType().getDefaultState();
            plantItem = held.withCount(1);
        } else if (held.isEmpty()) {
            // Taking out yields one item built from the stored plant state.
            plantItem = ItemStack.from(contents);
        } else {
            return false;
        }

        PlayerFlowerPotManipulateEvent event = new PlayerFlowerPotManipulateEvent(player, block, plantItem, placing);
        player.getServer().getEventManager().fire(event);
        // Returns true even when aborted, so the use still counts as handled. Each check catches a
        // change during the event: the selected item swapped, the block no longer a pot, the block
        // entity replaced, or the pot closed or its plant changed.
        if (event.cancellation().isCancelled()
                || !player.getInventory().getSelectedItem().equals(held)
                || block.getLevel().getBlockState(block.getPosition()).getType() != BlockTypes.FLOWER_POT
                || block.getLevel().getBlockEntity(block.getPosition()) != current
                || pot != null && (pot.isClosed() || pot.getPlant() != contents)) {
            return true;
        }

        // The pot is created here when the block had no block entity at use time.
        if (pot == null) {
            pot = CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.FLOWER_POT, block);
        }
        pot.setPlant(newPlant);

        if (placing) {
            if (!player.isCreative()) {
                // Creative players keep the held item; others get the stack with its count
                // decreased.
                player.getInventory().setSelectedItem(held.decreaseCount());
            }
        } else {
            // addItem returns what did not fit, and each leftover stack is dropped at the player's
            // position.
            for (ItemStack remaining : player.getInventory().addItem(plantItem)) {
                block.getLevel().dropItem(player.getPosition(), remaining);
            }
        }
        return true;
    };

    public static final BlockLootHandler GET_LOOT = (block, context) -> {
        ItemStack pot = ItemStack.from(ItemTypes.FLOWER_POT);
        ItemStack plant = getPlantItem(block);
        // The pot always drops; the plant is added only when there is one.
        return plant.isEmpty() ? java.util.List.of(pot) : java.util.List.of(pot, plant);
    };

    // Picking a planted pot gives its plant; an empty pot gives the pot itself.
    public static final PickBlockHandler GET_PICK_BLOCK = block -> {
        ItemStack plant = getPlantItem(block);
        return plant.isEmpty() ? ItemStack.from(ItemTypes.FLOWER_POT) : plant;
    };

    private static ItemStack getPlantItem(Block block) {
        // Air counts as empty; any other stored plant becomes one item.
        if (block.getLevel().getBlockEntity(block.getPosition()) instanceof FlowerPot pot
                && pot.getPlant() != BlockStates.AIR) {
            return ItemStack.from(pot.getPlant());
        }
        return ItemStack.EMPTY;
    }
}
