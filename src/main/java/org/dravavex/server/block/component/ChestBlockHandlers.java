/*
 * Runs the chest, trapped chest, copper chest and ender chest blocks through the block component
 * handlers: creating their block entities, pairing two chests into a double chest on placement,
 * unpairing on removal, opening screens, loot, comparator output, trapped-chest redstone and
 * copper weathering. The pair link held by each ChestBlockEntity is the shared state. Placement
 * joins a chest with a neighbour and, for copper chests, rewrites both halves to one copper type.
 * Added, removal and weathering handlers then keep that link and type consistent.
 */
package org.dravavex.server.block.component;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.BooleanBlockStateHandler;
import org.dravavex.api.block.component.ComparatorOutputHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.PlaceBlockHandler;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.entity.passive.Cat;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.component.IntItemHandler;
import org.dravavex.api.level.sound.SoundPlayback;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.SlabSlot;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.blockentity.BaseBlockEntity;
import org.dravavex.server.blockentity.ChestBlockEntity;
import org.dravavex.server.blockentity.EnderChestBlockEntity;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.screen.CloudChestScreen;
import org.dravavex.server.container.screen.CloudEnderChestScreen;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudBlockEntityRegistry;
import org.dravavex.server.registry.CloudItemRegistry;
import org.dravavex.server.registry.VanillaChestBlocks;
import org.dravavex.server.registry.VanillaCopperBlocks;

@UtilityClass
public class ChestBlockHandlers {

    public static final ComplexBlockHandler CHEST_ADDED = ChestBlockHandlers::chestAdded;

    public static final PlaceBlockHandler PLACE_CHEST = (blockState, player, position, direction,
                                                         clickPosition) -> placeChest(blockState, player, position);

    /**
     * The handler's block still carries the removed state, while refresh reads the current one. A
     * copper chest replaced by another copper chest, as applyType does, keeps its pair and
     * viewers. Any other removal unpairs the chest and closes it.
     */
    public static final ComplexBlockHandler CHEST_REMOVED = block -> {
        BlockType removedType = block.getState().getType();
        BlockType refreshedType = block.refresh().getState().getType();
        if ((VanillaChestBlocks.isCopper(removedType) && VanillaChestBlocks.isCopper(refreshedType))) {
            return;
        }
        BlockEntity blockEntity = blockEntity(block);
        if (blockEntity instanceof ChestBlockEntity chest) {
            chest.unpair();
            chest.close();
        }
    };

    /**
     * A block entity is only created when none exists at the position, so an ender chest whose
     * entity is already present keeps it.
     */
    public static final ComplexBlockHandler ENDER_CHEST_ADDED = (block) -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        if (blockEntity == null) {
            CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.ENDER_CHEST, block);
        }
    };

    /**
     * Any Silk Touch level above zero drops the ender chest itself; otherwise it drops 8 obsidian.
     */
    public static final BlockLootHandler ENDER_CHEST_LOOT = (block, context) ->
            List.of(context.enchantmentLevel(EnchantmentTypes.SILK_TOUCH) > 0 ?
                    ItemStack.from(ItemTypes.ENDER_CHEST) :
                    ItemStack.from(ItemTypes.OBSIDIAN, 8)
            );

    public static final ComparatorOutputHandler GET_COMPARATOR_OUTPUT = ChestBlockHandlers::getComparatorOutput;

    /**
     * Reports the chest's signal on every face, or 0 when no chest block entity is at the
     * position.
     */
    public static final RedstoneSignalHandler GET_TRAPPED_SIGNAL = (block, direction) -> {
        BlockEntity blockEntity = blockEntity(block);
        return blockEntity instanceof ChestBlockEntity chest ? chest.getRedstoneSignal() : 0;
    };

    /**
     * Only the DOWN face, toward the block below, passes the trapped-chest signal through; every
     * other face reports 0.
     */
    public static final RedstoneSignalHandler GET_DIRECT_TRAPPED_SIGNAL = (block, face) -> {
        return face == Direction.DOWN ? GET_TRAPPED_SIGNAL.execute(block, face) : 0;
    };

    public static final TickBlockHandler WEATHER_CHEST = ChestBlockHandlers::weatherChest;

    /**
     * A player opens the chest's screen, the double chest's when it is paired; a blocked chest takes
     * the use without opening.
     */
    public static final UseBlockHandler OPEN_CHEST = (block, player, face, item) -> {
        // Users that are not CloudPlayer return false, so the use is not taken.
        if (!(player instanceof CloudPlayer client)) {
            return false;
        }
        CloudChestScreen screen = CloudChestScreen.create(client, block);
        if (screen != null) {
            client.openInventory(screen);
        }
        return true;
    };

    /**
     * A player opens the slots of its own ender chest.
     */
    public static final UseBlockHandler OPEN_ENDER_CHEST = (block, player, face, item) -> {
        if (!(player instanceof CloudPlayer client)) {
            return false;
        }
        if (blockEntity(block) instanceof EnderChestBlockEntity enderChest) {
            client.openInventory(new CloudEnderChestScreen(client, block, enderChest));
        }
        return true;
    };

    /**
     * Two states join only when their types may join, both carry a cardinal direction and that
     * direction is equal. The containsKey checks run first, so ensureTrait is never reached for a
     * state lacking the trait.
     */
    public static boolean canJoin(BlockState block1, BlockState block2) {
        if (!canJoinTypes(block1.getType(), block2.getType())) {
            return false;
        }
        if (!block1.getTraits().containsKey(BlockTraits.CARDINAL_DIRECTION) || !block2.getTraits().containsKey(BlockTraits.CARDINAL_DIRECTION)) {
            return false;
        }
        return block1.ensureTrait(BlockTraits.CARDINAL_DIRECTION) == block2.ensureTrait(BlockTraits.CARDINAL_DIRECTION);
    }

    /**
     * Copper chests join across types, so two copper chests at different weathering stages or wax
     * states can still form one double chest.
     */
    private static boolean canJoinTypes(BlockType first, BlockType second) {
        return first == second || VanillaChestBlocks.isCopper(first) && VanillaChestBlocks.isCopper(second);
    }

    /**
     * The chest is blocked by a redstone-conducting block above, a bottom slab above, or a sitting
     * cat in the one-block space above. For a chest at (10, 64, -3) the cat search box runs from
     * (10, 65, -3) to (11, 66, -2).
     */
    public static boolean isBlocked(Block block) {
        Block top = block.getSide(Direction.UP);
        BlockState topState = top.getState();
        if (conductsRedstone(top, topState)) {
            return true;
        } else if (topState.getType().is(BlockTags.SLAB) && topState.ensureTrait(BlockTraits.SLAB_SLOT) == SlabSlot.BOTTOM) {
            return true;
        }
        Vector3i position = block.getPosition();
        BoundingBox space = new BoundingBox(position.getX(), position.getY() + 1, position.getZ(), position.getX() + 1,
                position.getY() + 2, position.getZ() + 1);

        return !block.getLevel().getNearbyEntities(space, (e) -> e instanceof Cat cat && cat.isSitting()).isEmpty();
    }

    /**
     * Narrower than isBlocked: only a redstone-conducting block above counts, not slabs or cats.
     */
    public static boolean isBlockedByBlock(Block block) {
        Block blockAbove = block.getSide(Direction.UP);
        return conductsRedstone(blockAbove, blockAbove.getState());
    }

    private static boolean conductsRedstone(Block block, BlockState blockState) {
        return block.<BooleanBlockStateHandler>requireComponent(BlockComponents.CONDUCTS_REDSTONE).execute(blockState);
    }

    /**
     * The sound starts at the block centre. For a paired chest only the lead half plays, shifted
     * halfway toward its pair, so one sound sits at the double chest's centre. A chest at (0, 64,
     * 0) paired with (1, 64, 0) plays at (1.0, 64.5, 0.5). Volume is 0.5 and pitch is random in
     * [0.9, 1).
     */
    public static void playLidSound(BaseBlockEntity chest, boolean opening) {
        BlockType blockType = chest.getBlockState().getType();
        Vector3f position = chest.getPosition().toFloat().add(0.5f, 0.5f, 0.5f);
        if (chest instanceof ChestBlockEntity chestEntity) {
            ChestBlockEntity pair = chestEntity.getPair();
            if (pair != null) {
                if (!chestEntity.isPairLead()) {
                    return; // Paired chests emit a single sound
                }

                position = position.add(pair.getPosition().sub(chest.getPosition()).toFloat().mul(0.5f));
            }
        }

        float pitch = ThreadLocalRandom.current().nextFloat(0.9f, 1f);
        chest.getLevel().playSound(position, new SoundPlayback(VanillaChestBlocks.lidSound(blockType, opening), 0.5f, pitch));
    }

    /**
     * Creates the chest entity when missing. When an already paired chest is copper, its pair is
     * rewritten to the same type and both entities are queued for sync, so the two halves match.
     */
    private static void chestAdded(Block block) {
        BlockEntity blockEntity = blockEntity(block);

        if (blockEntity == null) {
            blockEntity = CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.CHEST, block);
        }

        if (blockEntity instanceof ChestBlockEntity chest) {
            BlockType currentType = block.getState().getType();
            ChestBlockEntity pair = chest.getPair();
            if (pair != null && VanillaChestBlocks.isCopper(currentType) && block.getLevel() instanceof CloudLevel level) {
                applyType(pair, currentType);
                level.queueBlockEntitySync(chest);
                level.queueBlockEntitySync(pair);
            }
            return;
        }
    }

    /**
     * The block is set first, and pairing only runs once that succeeds and the level is a
     * CloudLevel. The neighbour clockwise from the facing is tried first; the counter-clockwise
     * one is only tried when that fails. The result reports placement alone, so an unpaired chest
     * still returns true. With no player it returns false.
     */
    private static boolean placeChest(BlockState placedState, Player player, Vector3i position) {
        if (player != null && player.getLevel().setBlockState(position, placedState, true, true)) {
            if (player.getLevel() instanceof CloudLevel level) {
                var placed = level.getLoadedBlockEntity(position);
                if (placed instanceof ChestBlockEntity chest) {
                    var facing = placedState.ensureTrait(BlockTraits.CARDINAL_DIRECTION).toDirection();
                    if (!pairAt(level, chest, facing.rotateClockwise())) pairAt(level, chest, facing.rotateCounterClockwise());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The neighbour's pairWithPlacedChest decides whether the two join. For a copper placed chest,
     * both halves then take the type picked by preferredCopperType.
     */
    private static boolean pairAt(CloudLevel level, ChestBlockEntity placed, Direction side) {
        var position = side.relative(placed.getPosition());
        var loaded = level.getLoadedBlockEntity(position);
        if (loaded instanceof ChestBlockEntity chest && chest.pairWithPlacedChest(placed)) {
            BlockType currentType = placed.getBlockState().getType();
            if (VanillaChestBlocks.isCopper(currentType)) {
                BlockType result = preferredCopperType(currentType, chest.getBlockState().getType());
                applyType(placed, result);
                applyType(chest, result);
            }
            return true;
        }
        return false;
    }

    /**
     * Nothing is written when the type already matches. Otherwise the new type's default state
     * takes over the current traits, so facing and other traits survive the type change.
     */
    private static void applyType(ChestBlockEntity chest, BlockType type) {
        BlockState currentState = chest.getBlockState();
        if (currentState.getType() != type) {
            chest.getBlock().set(type.getDefaultState().copyTraits(currentState), false, true);
        }
    }

    /**
     * Compares weathering stages of the unwaxed forms, falling back to the type itself where
     * unwaxed gives null. The lower-or-equal stage wins, so a tie picks first. When both types
     * have an unwaxed form, the chosen original type is returned and keeps its wax. Otherwise the
     * chosen side's unwaxed form is returned, so a waxed chest joined to an unwaxed one ends up
     * unwaxed.
     */
    private static BlockType preferredCopperType(BlockType first, BlockType second) {
        BlockType firstBase = VanillaCopperBlocks.unwaxed(first);
        BlockType secondBase = VanillaCopperBlocks.unwaxed(second);
        BlockType firstOxidation = java.util.Objects.requireNonNullElse(firstBase, first);
        BlockType secondOxidation = java.util.Objects.requireNonNullElse(secondBase, second);
        boolean firstMoreOxidized = VanillaCopperBlocks.weatheringStage(firstOxidation) <= VanillaCopperBlocks.weatheringStage(secondOxidation);
        if (firstBase != null && secondBase != null) {
            return firstMoreOxidized ? first : second;
        }
        return firstMoreOxidized ? firstOxidation : secondOxidation;
    }

    /**
     * Weathering is skipped while anyone views the chest. For a double chest, only the non-lead
     * half ticks, and only when its pair exists and has no viewers either.
     */
    private static void weatherChest(Block block, RandomGenerator random) {
        BlockEntity blockEntity = blockEntity(block);
        if (!(blockEntity instanceof ChestBlockEntity chest) || chest.hasViewers()) {
            return;
        }
        if (chest.isPaired()) {
            ChestBlockEntity pair = chest.getPair();
            if (chest.isPairLead() || pair == null || pair.hasViewers()) {
                return;
            }
        }
        CopperWeatheringBlockHandlers.ON_RANDOM_TICK.execute(block, random);
    }

    /**
     * Each occupied slot adds count divided by the lower of the slot limit and the item's stack
     * size. The maxStackSize check skips slots where that would divide by zero. An empty or
     * blocked chest gives 0; otherwise the output is 1 plus 14 times the average fill, capped at
     * 15. With 27 slots, one full stack gives 1 + 0 = 1, half of all slots full gives 1 + 7 = 8,
     * and all full gives 15.
     */
    private static int getComparatorOutput(Block block) {
        BlockEntity blockEntity = blockEntity(block);

        if (!(blockEntity instanceof ChestBlockEntity chest) || chest.isBlocked()) {
            return 0;
        }

        CloudContainer inventory = chest.getContainer();
        double percentFull = 0;
        for (int i = 0; i < inventory.size(); i++) {
            ItemStack item = inventory.getItem(i);
            if (!item.isEmpty()) {
                int maxStackSize = CloudItemRegistry.get().<IntItemHandler>requireComponent(item.getType(), ItemBehaviors.GET_MAX_STACK_SIZE).execute(item);
                maxStackSize = Math.min(inventory.getMaxStackSize(i), maxStackSize);
                if (maxStackSize > 0) {
                    percentFull += (double) item.getCount() / maxStackSize;
                }
            }
        }

        return percentFull == 0 ? 0 : Math.min(15, 1 + (int) (14 * percentFull / inventory.size()));
    }

    /**
     * Looked up from the level on every call rather than cached, so it reflects the entity
     * currently at the position.
     */
    private static BlockEntity blockEntity(Block block) {
        return block.getLevel().getBlockEntity(block.getPosition());
    }
}
