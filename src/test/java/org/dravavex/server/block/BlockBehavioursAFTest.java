/*
 * Each test builds a small scene in the flat level, either by setting states directly or by
 * placing and using blocks as a joined player, then checks the resulting states, block entities,
 * drops, screens or redstone signals. Some tests advance the level with tick, and some call a
 * block component directly with a seeded Random so the outcome repeats. Two tests restart the
 * server to check what was saved. The helpers wrap the level's useBlock and tryPlaceBlock, so each
 * player action reads as one call.
 */
package org.dravavex.server.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.blockentity.FlowerPot;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.passive.Tadpole;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.StorageScreen;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.data.BannerData;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.AttachmentType;
import org.dravavex.api.util.data.BannerPattern;
import org.dravavex.api.util.data.Bucket;
import org.dravavex.api.util.data.DyeColor;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.ServerFixture;
import org.dravavex.server.blockentity.BaseBlockEntity;
import org.dravavex.server.blockentity.BellBlockEntity;
import org.dravavex.server.blockentity.ChestBlockEntity;
import org.dravavex.server.blockentity.ConduitBlockEntity;
import org.dravavex.server.blockentity.EnderChestBlockEntity;
import org.dravavex.server.player.CloudPlayer;
import org.junit.jupiter.api.Test;

/**
 * The behaviours of the blocks from air to frosted ice, as the server attaches them, in the flat
 * level it makes: grass at y -61, air from y -60.
 */
class BlockBehavioursAFTest extends ServerFixture {

    /**
     * The top of the grass, so blocks set at GROUND + 1 stand on it and placing on GROUND puts
     * them there.
     */
    private static final int GROUND = -61;
    /**
     * Passed as the click point inside the block for every use and placement.
     */
    private static final Vector3f CENTRE = Vector3f.from(0.5f, 0.5f, 0.5f);

    /**
     * A survival player joined at the spawn, facing south, holding the item.
     */
    private CloudPlayer player(ItemStack held) {
        // Each call joins a new player under a random UUID, so a test calling it twice gets two
        // players.
        CloudPlayer player = join(new EmbeddedChannel(), UUID.randomUUID(), "Steve", "2535");
        player.getInventory().setSelectedItem(held);
        return player;
    }

    private void set(Vector3i position, BlockState state) {
        this.level.setBlockState(position, state);
    }

    private BlockState state(Vector3i position) {
        return this.level.getBlockState(position);
    }

    private boolean use(Vector3i position, Direction face, CloudPlayer player) {
        // True when useBlock returns null; the flower pot test shows that a non-null result is the
        // item handed back when the use did not take it.
        return this.level.useBlock(position, face, CENTRE, player.getInventory().getSelectedItem(), player) == null;
    }

    private boolean place(Vector3i on, Direction face, CloudPlayer player) {
        // The new block goes into the neighbour of on across the clicked face, and on itself is
        // passed as the block clicked; the result is true when tryPlaceBlock returns a result.
        return this.level.tryPlaceBlock(this.level.getBlock(face.relative(on)), this.level.getBlock(on), face, CENTRE,
                player.getInventory().getSelectedItem(), player, false) != null;
    }

    @Test
    void airYieldsNoResources() {
        Block air = this.level.getBlock(Vector3i.from(0, GROUND + 5, 0));
        assertEquals(0, air.requireComponent(BlockComponents.GET_RESOURCE_COUNT).execute(air, new Random(1), 3));
    }

    @Test
    void aBannerPlacedAgainstAWallDropsItsPatternedItem() {
        Vector3i stone = Vector3i.from(4, GROUND + 1, 4);
        set(stone, BlockTypes.STONE.getDefaultState());
        ItemStack banner = ItemStack.builder(ItemTypes.BANNER).setData(ItemDataComponents.COLOR, DyeColor.WHITE)
                .setData(ItemDataComponents.BANNER_DATA, BannerData.of(0, DyeColor.WHITE,
                        List.of(new BannerPattern(BannerPattern.Type.BORDER, DyeColor.RED))))
                .build();

        // Clicking the north face places the banner one block toward negative z, and clicking a
        // side face makes it the wall variant.
        assertTrue(place(stone, Direction.NORTH, player(banner)));
        assertEquals(BlockTypes.WALL_BANNER, state(stone.add(0, 0, -1)).getType());
        // Broken with an empty hand and no player; the drop must equal the original stack, pattern
        // included.
        this.level.breakBlock(stone.add(0, 0, -1), ItemStack.EMPTY, null, true);

        assertEquals(List.of(banner), droppedItems());
    }

    @Test
    void aBellUsedAlongItsFacingRings() {
        Vector3i position = Vector3i.from(2, GROUND + 1, 2);
        set(position, BlockTypes.BELL.getDefaultState().withTrait(BlockTraits.ATTACHMENT, AttachmentType.STANDING)
                .withTrait(BlockTraits.DIRECTION, Direction.NORTH));
        CloudPlayer player = player(ItemStack.EMPTY);

        // The bell faces north, so a click on the east side does not ring it, while a click on the
        // south side, along the same axis, does.
        assertFalse(use(position, Direction.EAST, player));
        assertFalse(((BellBlockEntity) this.level.getBlockEntity(position)).isShaking());
        assertTrue(use(position, Direction.SOUTH, player));
        assertTrue(((BellBlockEntity) this.level.getBlockEntity(position)).isShaking());
    }

    @Test
    void aBigDripleafOnAnotherMakesItAStemAndBoneMealGrowsTheColumn() {
        Vector3i bottom = Vector3i.from(3, GROUND + 1, 3);
        set(bottom.sub(0, 1, 0), BlockTypes.CLAY.getDefaultState());
        CloudPlayer player = player(ItemStack.from(ItemTypes.BIG_DRIPLEAF, 2));
        // The first dripleaf goes on the clay below bottom, and the second goes on top of the
        // first.
        assertTrue(place(bottom.sub(0, 1, 0), Direction.UP, player));
        assertTrue(place(bottom, Direction.UP, player));

        // The lower leaf lost its head once another leaf stood on it.
        assertFalse(state(bottom).ensureTrait(BlockTraits.DRIPLEAF_HEAD));
        // Bone meal extends the column by one: bottom and bottom + 1 become stems, and bottom + 2
        // carries the head.
        assertTrue(this.level.fertilize(bottom, null));
        assertFalse(state(bottom.add(0, 1, 0)).ensureTrait(BlockTraits.DRIPLEAF_HEAD));
        assertTrue(state(bottom.add(0, 2, 0)).ensureTrait(BlockTraits.DRIPLEAF_HEAD));
    }

    @Test
    void aNamedBrewingStandAndEnchantingTableDropItemsOfTheirName() {
        Vector3i stand = Vector3i.from(2, GROUND + 1, 6);
        Vector3i table = Vector3i.from(4, GROUND + 1, 6);
        set(stand, BlockTypes.BREWING_STAND.getDefaultState());
        set(table, BlockTypes.ENCHANTING_TABLE.getDefaultState());
        ((BaseBlockEntity) this.level.getBlockEntity(stand)).setCustomName("Stand");
        ((BaseBlockEntity) this.level.getBlockEntity(table)).setCustomName("Table");

        this.level.breakBlock(stand, ItemStack.from(ItemTypes.WOODEN_PICKAXE), null, true);
        this.level.breakBlock(table, ItemStack.from(ItemTypes.WOODEN_PICKAXE), null, true);

        // Sorted, so the order in which the entities are listed does not matter.
        assertEquals(List.of("Stand", "Table"), droppedItems().stream().map(item -> item.get(ItemDataComponents.CUSTOM_NAME)).sorted().toList());
    }

    @Test
    void rawBeefOnALitCampfireCooks() {
        Vector3i position = Vector3i.from(5, GROUND + 1, 5);
        set(position, BlockTypes.CAMPFIRE.getDefaultState());
        CloudPlayer player = player(ItemStack.from(ItemTypes.BEEF, 2));

        assertTrue(use(position, Direction.UP, player));
        // One of the two beef went onto the fire.
        assertEquals(ItemStack.from(ItemTypes.BEEF), player.getInventory().getSelectedItem());
        tick(601);

        assertEquals(List.of(ItemStack.from(ItemTypes.COOKED_BEEF)), droppedItems());
    }

    @Test
    void waterPouredIntoACauldronFillsIt() {
        Vector3i position = Vector3i.from(6, GROUND + 1, 2);
        set(position, BlockTypes.CAULDRON.getDefaultState());
        CloudPlayer player = player(ItemStack.from(ItemTypes.WATER_BUCKET));

        assertTrue(use(position, Direction.UP, player));

        assertEquals(Bucket.WATER, state(position).ensureTrait(BlockTraits.CAULDRON_TYPE));
        // One water bucket fills the cauldron to level 6, and the empty bucket is left in the
        // hand.
        assertEquals(6, state(position).ensureTrait(BlockTraits.FILL_LEVEL));
        assertEquals(ItemStack.from(ItemTypes.BUCKET), player.getInventory().getSelectedItem());
    }

    @Test
    void aChestPlacedBesideAChestPairsWithIt() {
        // This is the grass, so the chests land at GROUND + 1, the second one block east of the
        // first.
        Vector3i first = Vector3i.from(8, GROUND, 8);
        CloudPlayer player = player(ItemStack.from(ItemTypes.CHEST, 2));

        assertTrue(place(first, Direction.UP, player));
        assertTrue(place(first.add(1, 0, 0), Direction.UP, player));

        ChestBlockEntity chest = (ChestBlockEntity) this.level.getBlockEntity(first.add(0, 1, 0));
        assertTrue(chest.isPaired());
        assertEquals(first.add(1, 1, 0), chest.getPair().getPosition());
        // The player stands two blocks south of the first chest, at chest height, before opening
        // it.
        player.setPosition(first.toFloat().add(0, 1, 2));
        assertTrue(use(first.add(0, 1, 0), Direction.UP, player));
        assertEquals(ScreenTypes.DOUBLE_CHEST, player.getOpenInventory().getType());
    }

    @Test
    void anEnderChestShowsThePlayersOwnSlots() {
        Vector3i position = Vector3i.from(1, GROUND + 1, 2);
        set(position, BlockTypes.ENDER_CHEST.getDefaultState());
        CloudPlayer player = player(ItemStack.EMPTY);
        // The item sits in the player's own ender chest storage, not in the block entity.
        player.getEnderChest().setItem(0, ItemStack.from(ItemTypes.STONE));

        assertTrue(use(position, Direction.UP, player));

        assertEquals(ItemStack.from(ItemTypes.STONE), ((StorageScreen) player.getOpenInventory()).getStorage().getItem(0));
        assertTrue(((EnderChestBlockEntity) this.level.getBlockEntity(position)).isLidOpen());
    }

    @Test
    void aComparatorReadsTheChestBehindIt() {
        Vector3i chest = Vector3i.from(10, GROUND + 1, 2);
        Vector3i comparator = chest.add(0, 0, 1);
        set(chest, BlockTypes.CHEST.getDefaultState());
        // It faces away from the chest: its input side is north.
        set(comparator, BlockTypes.UNPOWERED_COMPARATOR.getDefaultState()
                .withTrait(BlockTraits.CARDINAL_DIRECTION, Direction.NORTH.getCardinalDirection()));
        // These ticks let the comparator settle before the chest changes, and the three ticks
        // after the change let it react.
        tick(3);
        ((ChestBlockEntity) this.level.getBlockEntity(chest)).getContainer().setItem(0, ItemStack.from(ItemTypes.STONE, 64));
        tick(3);

        assertEquals(BlockTypes.POWERED_COMPARATOR, state(comparator).getType());
        Block block = this.level.getBlock(comparator);
        // A single stack of 64 in the chest gives a signal strength of 1 from the comparator.
        assertEquals(1, block.requireComponent(BlockComponents.GET_REDSTONE_SIGNAL).execute(block, Direction.SOUTH));
    }

    @Test
    void anOpenedTrappedChestPowersTheBlockBelowIt() {
        Vector3i chest = Vector3i.from(12, GROUND + 3, 2);
        // The chest stands on stone at GROUND + 2, and the hanging bell is under that stone, so
        // any power reaching the bell must pass through the stone.
        Vector3i bell = chest.sub(0, 2, 0);
        set(chest.sub(0, 1, 0), BlockTypes.STONE.getDefaultState());
        set(chest, BlockTypes.TRAPPED_CHEST.getDefaultState());
        set(bell, BlockTypes.BELL.getDefaultState().withTrait(BlockTraits.ATTACHMENT, AttachmentType.HANGING));

        ((ChestBlockEntity) this.level.getBlockEntity(chest)).startOpen(player(ItemStack.EMPTY));

        assertTrue(state(bell).ensureTrait(BlockTraits.IS_TOGGLED));
        assertTrue(((BellBlockEntity) this.level.getBlockEntity(bell)).isShaking());
    }

    @Test
    void anItemPutInAComposterRaisesItsLevel() {
        Vector3i position = Vector3i.from(2, GROUND + 1, 10);
        set(position, BlockTypes.COMPOSTER.getDefaultState());
        CloudPlayer player = player(ItemStack.from(ItemTypes.WHEAT_SEEDS, 3));

        assertTrue(use(position, Direction.UP, player));

        // One seed raised the level from 0 to 1 and used up one of the three.
        assertEquals(1, state(position).ensureTrait(BlockTraits.COMPOSTER_FILL_LEVEL));
        assertEquals(ItemStack.from(ItemTypes.WHEAT_SEEDS, 2), player.getInventory().getSelectedItem());

        // A ready composter empties into bone meal, which carries its colour and so is saved with its chunk.
        set(position, state(position).withTrait(BlockTraits.COMPOSTER_FILL_LEVEL, 8));
        assertTrue(use(position, Direction.UP, player));
        assertEquals(DyeColor.WHITE, droppedItems().getFirst().get(ItemDataComponents.COLOR));
        // The restart reloads the level saved in the temporary directory, so the drop below is
        // read back from disk.
        stop();
        start();
        assertEquals(List.of(ItemStack.from(ItemTypes.BONE_MEAL)), droppedItems());
    }

    @Test
    void aPlacedConduitKeepsItsBlockEntity() {
        Vector3i position = Vector3i.from(4, GROUND + 1, 10);
        set(position, BlockTypes.CONDUIT.getDefaultState());

        assertInstanceOf(ConduitBlockEntity.class, this.level.getBlockEntity(position));
    }

    @Test
    void copperAloneWeathers() {
        Vector3i position = Vector3i.from(6, GROUND + 1, 10);
        set(position, BlockTypes.COPPER_BLOCK.getDefaultState());
        Random random = new Random(3);

        // Applies random ticks with a fixed seed, at most 2000 of them, and stops at the first
        // change so the assertion sees a single weathering step.
        for (int i = 0; i < 2000 && state(position).getType() == BlockTypes.COPPER_BLOCK; i++) {
            Block block = this.level.getBlock(position);
            block.requireComponent(BlockComponents.ON_RANDOM_TICK).execute(block, random);
        }

        assertEquals(type("exposed_copper"), state(position).getType());
    }

    @Test
    void dryCoralDies() {
        Vector3i position = Vector3i.from(8, GROUND + 1, 10);
        set(position, type("brain_coral_block").getDefaultState());
        tick(100);

        assertEquals(type("dead_brain_coral_block"), state(position).getType());
    }

    @Test
    void aDaylightDetectorGivesTheSkyLightOfTheTimeOfDay() throws InterruptedException {
        Vector3i position = Vector3i.from(10, GROUND + 1, 10);
        // The time of day is set before the detector is placed, and the light is awaited, so the
        // signal reflects the sky light at that time.
        this.level.getDefaultClock().setTotalTicks(6000);
        set(position, BlockTypes.DAYLIGHT_DETECTOR.getDefaultState());
        awaitLight(this.level);
        tick(20);
        Block block = this.level.getBlock(position);
        // The top strength, 15, is read from the upward side.
        assertEquals(15, block.requireComponent(BlockComponents.GET_REDSTONE_SIGNAL).execute(block, Direction.UP));

        // Using the detector turns it into the inverted type, which gives 0 in daylight.
        assertTrue(use(position, Direction.UP, player(ItemStack.EMPTY)));
        tick(20);
        assertEquals(BlockTypes.DAYLIGHT_DETECTOR_INVERTED, state(position).getType());
        assertEquals(0, state(position).ensureTrait(BlockTraits.REDSTONE_SIGNAL));
    }

    @Test
    void aWaterloggedDriedGhastRehydrates() {
        Vector3i position = Vector3i.from(12, GROUND + 1, 10);
        set(position, type("dried_ghast").getDefaultState());
        // Water goes into the secondary layer of the same position, so the ghast is waterlogged.
        this.level.setBlockState(position, BlockLayer.SECONDARY, BlockStates.WATER, false, true);
        Block block = this.level.getBlock(position);

        block.requireComponent(BlockComponents.ON_RANDOM_TICK).execute(block, new Random(1));
        // The random tick does not change the state itself but schedules an update, which the
        // ON_TICK call then runs.
        assertTrue(this.level.isUpdateScheduled(position));
        block.requireComponent(BlockComponents.ON_TICK).execute(block, new Random(1));

        assertEquals(1, state(position).ensureTrait(BlockTraits.REHYDRATION_LEVEL));
    }

    @Test
    void anEndRodOnTheTipOfAnotherFacesIt() {
        Vector3i ground = Vector3i.from(2, GROUND, 12);
        // A stack of two end rods built from the block state.
        CloudPlayer player = player(ItemStack.from(BlockTypes.END_ROD.getDefaultState()).withCount(2));

        assertTrue(place(ground, Direction.UP, player));
        assertTrue(place(ground.add(0, 1, 0), Direction.UP, player));

        // The first rod, placed on the ground, points up; the second, placed on its tip, points
        // down toward it.
        assertEquals(Direction.UP, state(ground.add(0, 1, 0)).ensureTrait(BlockTraits.FACING_DIRECTION));
        assertEquals(Direction.DOWN, state(ground.add(0, 2, 0)).ensureTrait(BlockTraits.FACING_DIRECTION));
    }

    @Test
    void aFlowerPlacedInAPotStaysAfterARestart() {
        Vector3i position = Vector3i.from(4, GROUND + 1, 12);
        set(position, BlockTypes.FLOWER_POT.getDefaultState());
        CloudPlayer player = player(ItemStack.from(ItemTypes.POPPY));

        // With no player the pot hands the poppy back, so nothing was planted.
        assertEquals(ItemStack.from(ItemTypes.POPPY), this.level.useBlock(position, Direction.UP, CENTRE, ItemStack.from(ItemTypes.POPPY), null));
        assertTrue(use(position, Direction.UP, player));
        assertTrue(player.getInventory().getSelectedItem().isEmpty());
        stop();
        start();

        // After the restart the plant is read back from the block entity.
        assertEquals(type("poppy").getDefaultState(), ((FlowerPot) this.level.getBlockEntity(position)).getPlant());
    }

    @Test
    void frogspawnOnWaterHatchesTadpoles() {
        Vector3i position = Vector3i.from(6, GROUND + 1, 12);
        set(position.sub(0, 1, 0), BlockStates.WATER);
        set(position, type("frog_spawn").getDefaultState());
        // Setting frogspawn over water already schedules its update, which the ON_TICK call below
        // carries out at once.
        assertTrue(this.level.isUpdateScheduled(position));

        Block block = this.level.getBlock(position);
        block.requireComponent(BlockComponents.ON_TICK).execute(block, new Random(1));

        assertEquals(BlockStates.AIR, state(position));
        // The box reaches one block out on every side of the spawn position, a 3 by 3 by 3 region.
        List<Entity> tadpoles = this.level.getNearbyEntities(new BoundingBox(position.toFloat().sub(1, 1, 1), position.toFloat().add(2, 2, 2)))
                .stream().filter(Tadpole.class::isInstance).toList();
        assertTrue(tadpoles.size() >= 2 && tadpoles.size() <= 5);
    }

    @Test
    void frostedIceAgesInTheLight() throws InterruptedException {
        Vector3i position = Vector3i.from(8, GROUND + 1, 12);
        set(position, BlockTypes.FROSTED_ICE.getDefaultState());
        awaitLight(this.level);
        // Steps one tick at a time, at most 121 ticks, and stops at the first change so the age is
        // seen right after it moves from 0 to 1.
        for (int i = 0; i < 121 && state(position).ensureTrait(BlockTraits.AGE) == 0; i++) {
            tick(1);
        }

        assertEquals(1, state(position).ensureTrait(BlockTraits.AGE));
    }
}
