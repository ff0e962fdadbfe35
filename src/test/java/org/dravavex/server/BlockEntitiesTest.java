/*
 * Tests block entities in the fixture's server and level. Each test places a block, creates its
 * entity through the registry and drives the server with direct tick calls. It then checks
 * inventories, block state, events or dropped items. Tests that call restart close the server and
 * start a new one, then look the entity up afresh at its position, so they check what was stored
 * and read back. Event listeners are subscribed on the server current at that moment.
 */
package org.dravavex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.netty.channel.embedded.EmbeddedChannel;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.blockentity.CauldronContents;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.event.block.BeaconActivatedEvent;
import org.dravavex.api.event.block.BlockRedstoneEvent;
import org.dravavex.api.event.block.NotePlayEvent;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.data.BannerData;
import org.dravavex.api.level.Location;
import org.dravavex.api.potion.PotionForm;
import org.dravavex.api.potion.PotionTypes;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.BannerPattern;
import org.dravavex.api.util.data.DyeColor;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.BedrockPeer;
import org.dravavex.protocol.bedrock.BedrockServerSession;
import org.dravavex.server.blockentity.BannerBlockEntity;
import org.dravavex.server.blockentity.BeaconBlockEntity;
import org.dravavex.server.blockentity.BellBlockEntity;
import org.dravavex.server.blockentity.CampfireBlockEntity;
import org.dravavex.server.blockentity.CauldronBlockEntity;
import org.dravavex.server.blockentity.ChestBlockEntity;
import org.dravavex.server.blockentity.FurnaceBlockEntity;
import org.dravavex.server.blockentity.HopperBlockEntity;
import org.dravavex.server.blockentity.JukeboxBlockEntity;
import org.dravavex.server.blockentity.NoteBlockEntity;
import org.dravavex.server.entity.misc.EntityExperienceOrb;
import org.dravavex.server.entity.vehicle.EntityHopperMinecart;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudBlockEntityRegistry;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Block entities made through the registry in the level the server makes, ticked as the server ticks:
 * a flat level whose ground is at y -61, so blocks are placed at y -60.
 */
class BlockEntitiesTest extends ServerFixture {

    /**
     * The class comment puts the ground at y -61, so -60 is the first layer above it.
     */
    private static final int GROUND = -60;

    @BeforeEach
    @Override
    protected void start() {
        // restart calls this method too, so each new server also has its tick statistics started.
        super.start();
        this.server.getTickStatistics().start();
    }

    private void restart() {
        // After this the earlier entity objects belong to the closed server. Tests read back
        // through this.level.getBlockEntity instead.
        this.server.close();
        start();
    }

    private <T extends BlockEntity> T place(BlockState state, BlockEntityType<? super T> type, int x, int y, int z) {
        Vector3i position = Vector3i.from(x, y, z);
        // The block state is set before the entity is created, because the registry builds the
        // entity from the block now at that position.
        this.level.setBlockState(position, state);
        // T is fixed by the caller's variable type, so a test can take, for example, a
        // ChestBlockEntity back with no cast.
        return CloudBlockEntityRegistry.get().newEntity(type, this.level.getBlock(position));
    }

    @Override
    protected void tick(int ticks) {
        // Each step is one full server tick, so a count here is exactly the number of ticks a
        // block entity sees.
        for (int i = 0; i < ticks; i++) {
            this.server.tick();
        }
    }

    @Test
    void blockEntitiesAreStoredWithTheirChunkWithUnknownKeysAndPluginData() {
        ChestBlockEntity chest = place(BlockTypes.CHEST.getDefaultState(), BlockEntityTypes.CHEST, 2, GROUND, 2);
        // The coordinates given match where the chest was placed. Foo is a key the chest does not
        // use, and the plugin compound carries one plugin value; both must outlive the restart.
        chest.loadAdditionalData(NbtMap.builder().putString("id", "Chest").putInt("x", 2).putInt("y", GROUND).putInt("z", 2)
                .putInt("Foo", 1)
                .putCompound("CloudburstPluginData", NbtMap.builder().putInt("example:mark", 5).build()).build());
        chest.setItem(3, ItemStack.from(ItemTypes.DIAMOND, 64));
        restart();

        ChestBlockEntity loaded = assertInstanceOf(ChestBlockEntity.class, this.level.getBlockEntity(Vector3i.from(2, GROUND, 2)));
        assertEquals(ItemStack.from(ItemTypes.DIAMOND, 64), loaded.getItem(3));
        // The stored tag is expected to keep the unknown key and the plugin compound beside the
        // chest's own data.
        NbtMap tag = loaded.getServerTag();
        assertEquals("Chest", tag.getString("id"));
        assertEquals(1, tag.getInt("Foo"));
        assertEquals(5, tag.getCompound("CloudburstPluginData").getInt("example:mark"));
    }

    @Test
    void bannerTakesItsDesignAndNameFromItsItemAndGivesThemBack() {
        // A base colour of white, with one red top stripe.
        BannerData design = BannerData.of(0, DyeColor.WHITE, List.of(new BannerPattern(BannerPattern.Type.STRIPE_TOP, DyeColor.RED)));
        ItemStack item = ItemStack.from(ItemTypes.BANNER).toBuilder()
                .setData(ItemDataComponents.BANNER_DATA, design)
                .setData(ItemDataComponents.CUSTOM_NAME, "Flag").build();
        BannerBlockEntity banner = place(BlockTypes.STANDING_BANNER.getDefaultState(), BlockEntityTypes.BANNER, 0, GROUND, 0);
        banner.applyPlacementItem(item);
        restart();

        BannerBlockEntity loaded = assertInstanceOf(BannerBlockEntity.class, this.level.getBlockEntity(Vector3i.from(0, GROUND, 0)));
        // With true, the item carries the design and the custom name. With false, the item tested
        // on the next lines carries only the base colour.
        ItemStack loot = loaded.asItem(true);
        assertEquals(design, loot.get(ItemDataComponents.BANNER_DATA));
        assertEquals("Flag", loot.get(ItemDataComponents.CUSTOM_NAME));
        assertEquals(DyeColor.WHITE, loaded.asItem(false).get(ItemDataComponents.COLOR));
    }

    @Test
    void beaconOnAThreeByThreeIronBaseReachesTierOne() {
        // A 3 by 3 layer of iron blocks on y -60, centred under the beacon at x 0, z 0.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                this.level.setBlockState(Vector3i.from(x, GROUND, z), BlockTypes.IRON_BLOCK.getDefaultState());
            }
        }
        List<BeaconActivatedEvent> activations = new ArrayList<>();
        // Subscribed before the beacon exists, so the activation on its first tick is recorded.
        this.server.getEventManager().subscribe(BeaconActivatedEvent.class, activations::add);
        BeaconBlockEntity beacon = place(BlockTypes.BEACON.getDefaultState(), BlockEntityTypes.BEACON, 0, GROUND + 1, 0);
        tick(1);

        assertEquals(1, beacon.getTier());
        assertTrue(beacon.isActive());
        assertEquals(1, activations.size());
        // A base of one layer gives tier 1, which is expected to reach 20 blocks.
        assertEquals(20, beacon.getEffectRange());
    }

    @Test
    void bellRingsAndStopsShakingAfterFiftyTicks() {
        BellBlockEntity bell = place(BlockTypes.BELL.getDefaultState(), BlockEntityTypes.BELL, 0, GROUND, 0);
        assertTrue(bell.ring(null, Direction.NORTH));
        // Still shaking after 49 ticks, and stopped on the 50th: the shake lasts exactly 50 ticks.
        tick(49);
        assertTrue(bell.isShaking());
        tick(1);
        assertFalse(bell.isShaking());
    }

    @Test
    void campfireCooksOneItemAndEjectsItsItemsWhenDoused() {
        CampfireBlockEntity campfire = place(BlockTypes.CAMPFIRE.getDefaultState(), BlockEntityTypes.CAMPFIRE, 0, GROUND, 0);
        // A stack of five is offered, but slot 0 ends up holding a single beef, so the campfire
        // takes one item.
        assertTrue(campfire.addItem(ItemStack.from(ItemTypes.BEEF, 5)));
        assertEquals(ItemStack.from(ItemTypes.BEEF), campfire.getItem(0));
        // 600 ticks is enough for the one beef to cook and be dropped as a single cooked beef.
        tick(600);
        assertEquals(List.of(ItemStack.from(ItemTypes.COOKED_BEEF)), droppedItems());
        assertTrue(campfire.getItem(0).isEmpty());

        assertTrue(campfire.addItem(ItemStack.from(ItemTypes.BEEF)));
        // item comes from the fixture, used here for an item type with no constant in ItemTypes.
        assertTrue(campfire.addItem(ItemStack.from(item("minecraft:porkchop"))));
        campfire.ejectIngredients();
        // Three items are lying in the level: the cooked beef from before, plus the beef and
        // porkchop thrown out by ejectIngredients.
        assertEquals(3, droppedItems().size());
        assertTrue(campfire.getItem(0).isEmpty() && campfire.getItem(1).isEmpty());
    }

    @Test
    void cauldronContentsAreStoredAndLoaded() {
        CauldronBlockEntity cauldron = place(BlockTypes.CAULDRON.getDefaultState(), BlockEntityTypes.CAULDRON, 0, GROUND, 0);
        // A splash potion of swiftness, with the third part left null, is expected to come back
        // equal after the restart.
        CauldronContents contents = new CauldronContents(PotionTypes.SWIFTNESS, PotionForm.SPLASH, null);
        cauldron.setContents(contents);
        restart();

        CauldronBlockEntity loaded = assertInstanceOf(CauldronBlockEntity.class, this.level.getBlockEntity(Vector3i.from(0, GROUND, 0)));
        assertEquals(contents, loaded.getContents());
    }

    @Test
    void furnaceSmeltsWithFuelLitAndGivesExperience() {
        FurnaceBlockEntity furnace = place(BlockTypes.FURNACE.getDefaultState(), BlockEntityTypes.FURNACE, 0, GROUND, 0);
        furnace.setSmelting(ItemStack.from(item("minecraft:raw_gold")));
        furnace.setFuel(ItemStack.from(ItemTypes.COAL));
        // On the first tick the coal is burnt at once and the block turns into a lit furnace.
        tick(1);
        assertEquals(BlockTypes.LIT_FURNACE, this.level.getBlockState(furnace.getPosition()).getType());
        assertTrue(furnace.getFuel().isEmpty());
        // 200 ticks in all smelt one raw gold into one ingot and empty the input slot.
        tick(199);
        assertEquals(ItemStack.from(ItemTypes.GOLD_INGOT), furnace.getResult());
        assertTrue(furnace.getSmelting().isEmpty());

        // Breaking the furnace releases the experience stored from the smelt as an orb worth 1.
        furnace.onBreak();
        EntityExperienceOrb orb = (EntityExperienceOrb) this.level.getEntities().stream()
                .filter(EntityExperienceOrb.class::isInstance).findFirst().orElseThrow();
        assertEquals(1, orb.getExperience());
    }

    @Test
    void jukeboxPlaysADiscAndGivesItsComparatorSignal() {
        JukeboxBlockEntity jukebox = place(BlockTypes.JUKEBOX.getDefaultState(), BlockEntityTypes.JUKEBOX, 0, GROUND, 0);
        // Setting the disc is enough to start it playing; the test inserts it through no other
        // path.
        jukebox.setItem(0, ItemStack.from(item("minecraft:music_disc_cat")));
        tick(20);
        assertTrue(jukebox.isPlaying());
        // This disc is expected to give a comparator signal of 2.
        assertEquals(2, jukebox.getComparatorOutput());
        assertTrue(jukebox.blocksExtractionBelow(0));
    }

    @Test
    void noteBlockKeepsItsPitch() {
        NoteBlockEntity noteBlock = place(BlockTypes.NOTE_BLOCK.getDefaultState(), BlockEntityTypes.NOTE_BLOCK, 0, GROUND, 0);
        noteBlock.setNote(12);
        restart();

        List<NotePlayEvent> played = new ArrayList<>();
        this.server.getEventManager().subscribe(NotePlayEvent.class, played::add);
        NoteBlockEntity loaded = assertInstanceOf(NoteBlockEntity.class, this.level.getBlockEntity(Vector3i.from(0, GROUND, 0)));
        assertTrue(loaded.play());
        assertEquals(12, played.getFirst().getNote());
    }

    @Test
    void hopperMovesAnItemIntoAFurnacesFuelSlotFromTheSide() {
        // The furnace is at x 1 and the hopper at x 0 faces east, so the hopper pushes into the
        // furnace through its side.
        FurnaceBlockEntity furnace = place(BlockTypes.FURNACE.getDefaultState(), BlockEntityTypes.FURNACE, 1, GROUND, 0);
        HopperBlockEntity hopper = place(BlockTypes.HOPPER.getDefaultState().withTrait(BlockTraits.FACING_DIRECTION, Direction.EAST),
                BlockEntityTypes.HOPPER, 0, GROUND, 0);
        // Two coal go in. After one tick the furnace holds one in its fuel slot and the hopper
        // still holds one, so one item moves per transfer. Entering from the side, it goes to fuel
        // and never to the smelting slot.
        hopper.setItem(0, ItemStack.from(ItemTypes.COAL, 2));
        tick(1);

        assertEquals(ItemStack.from(ItemTypes.COAL), furnace.getFuel());
        assertTrue(furnace.getSmelting().isEmpty());
        assertEquals(ItemStack.from(ItemTypes.COAL), hopper.getItem(0));
    }

    @Test
    void trappedChestSignalsWhileAViewerHasItOpen() {
        ChestBlockEntity chest = place(BlockTypes.TRAPPED_CHEST.getDefaultState(), BlockEntityTypes.CHEST, 0, GROUND, 0);
        List<BlockRedstoneEvent> signals = new ArrayList<>();
        this.server.getEventManager().subscribe(BlockRedstoneEvent.class, signals::add);
        // The session sits on an EmbeddedChannel, so no socket is opened. The player is built
        // directly and never joins the server.
        BedrockServerSession session = new BedrockServerSession(new BedrockPeer(new EmbeddedChannel(), BedrockServerSession::new), 0);
        CloudPlayer steve = new CloudPlayer(session, UUID.randomUUID(), "Steve", "",
                Location.from(Vector3f.from(0.5f, GROUND, 2.5f), this.level));

        chest.startOpen(steve);
        // One viewer gives signal 1, and the first redstone event carries that value.
        assertEquals(1, chest.getRedstoneSignal());
        assertEquals(1, signals.getFirst().getNewSignal());
        chest.stopOpen(steve);
        assertEquals(0, chest.getRedstoneSignal());
        // When the viewer closes the chest, the last event brings the signal back to 0.
        assertEquals(0, signals.getLast().getNewSignal());
    }

    @Test
    void hopperMinecartCollectsADroppedItem() {
        // The cart stands at the ground layer, and the diamonds are dropped one block above it.
        EntityHopperMinecart cart = CloudEntityRegistry.get().newEntity(EntityTypes.HOPPER_MINECART,
                Location.from(Vector3f.from(0.5f, GROUND, 0.5f), this.level));
        assertTrue(cart.spawn());
        this.level.dropItem(Vector3f.from(0.5f, GROUND + 1, 0.5f), ItemStack.from(ItemTypes.DIAMOND, 3), Vector3f.ZERO);
        // Two ticks are enough for the whole stack of 3 to reach the cart's first slot, with no
        // item entity left behind.
        tick(2);

        assertEquals(ItemStack.from(ItemTypes.DIAMOND, 3), cart.getInventory().getItem(0));
        assertTrue(droppedItems().isEmpty());
    }
}
