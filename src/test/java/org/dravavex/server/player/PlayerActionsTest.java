/*
 * Drives a joined player through the packets its client would send, and checks the player's
 * inventory, the level, and the packets sent back. Joined pairs the player with its
 * EmbeddedChannel. send hands each packet to the session's packet handler in order and then ticks
 * the level once, and received drains everything written to the channel since the last drain. Each
 * test sets up blocks, entities, items or an open screen directly. It clears received() where
 * earlier packets would get in the way, sends its packets, and then makes its checks. join also
 * drains the join packets, so a test starts with an empty channel.
 */
package org.dravavex.server.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;

import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.data.BannerData;
import org.dravavex.api.item.data.BookPage;
import org.dravavex.api.item.data.WrittenBook;
import org.dravavex.api.level.ExplosionBlockInteraction;
import org.dravavex.api.level.ExplosionSettings;
import org.dravavex.api.level.Location;
import org.dravavex.api.map.MapScale;
import org.dravavex.api.player.GameMode;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.BannerPattern;
import org.dravavex.api.util.data.DyeColor;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.PlayerActionType;
import org.dravavex.protocol.bedrock.data.PlayerBlockActionData;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.data.inventory.ContainerType;
import org.dravavex.protocol.bedrock.data.inventory.FullContainerName;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.ItemStackRequest;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.ItemStackRequestSlotData;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.ConsumeAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.CraftLoomAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.CraftRecipeAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.ItemStackRequestAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.TransferItemStackRequestAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.response.ItemStackResponse;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.response.ItemStackResponseStatus;
import org.dravavex.protocol.bedrock.netty.BedrockPacketWrapper;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.BlockEntityDataPacket;
import org.dravavex.protocol.bedrock.packet.ContainerClosePacket;
import org.dravavex.protocol.bedrock.packet.ContainerOpenPacket;
import org.dravavex.protocol.bedrock.packet.InteractPacket;
import org.dravavex.protocol.bedrock.packet.InventorySlotPacket;
import org.dravavex.protocol.bedrock.packet.InventoryTransactionPacket;
import org.dravavex.protocol.bedrock.packet.ItemStackRequestPacket;
import org.dravavex.protocol.bedrock.packet.ItemStackResponsePacket;
import org.dravavex.protocol.bedrock.packet.LecternUpdatePacket;
import org.dravavex.protocol.bedrock.packet.PlayerActionPacket;
import org.dravavex.protocol.bedrock.packet.PlayerAuthInputPacket;
import org.dravavex.protocol.bedrock.packet.UpdateBlockPacket;
import org.dravavex.server.ServerFixture;
import org.dravavex.server.blockentity.LecternBlockEntity;
import org.dravavex.server.container.screen.CloudCartographyContainerScreen;
import org.dravavex.server.container.screen.CloudChestScreen;
import org.dravavex.server.container.screen.CloudEntityStorageScreen;
import org.dravavex.server.container.screen.CloudGrindstoneContainerScreen;
import org.dravavex.server.container.screen.CloudHudScreen;
import org.dravavex.server.container.screen.CloudLecternContainerScreen;
import org.dravavex.server.container.screen.CloudLoomContainerScreen;
import org.dravavex.server.container.screen.CloudPlayerInventoryScreen;
import org.dravavex.server.container.screen.CloudStonecutterContainerScreen;
import org.dravavex.server.container.view.CloudCartographyView;
import org.dravavex.server.container.view.CloudGrindstoneView;
import org.dravavex.server.container.view.CloudLoomView;
import org.dravavex.server.container.view.CloudStonecutterView;
import org.dravavex.server.crafting.CloudStonecuttingRecipe;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.misc.EntityArmorStand;
import org.dravavex.server.entity.misc.EntityExperienceOrb;
import org.dravavex.server.entity.passive.EntityCow;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.dravavex.server.registry.CloudRecipeRegistry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What a joined player does, through the packets its client sends: the player is joined over an
 * embedded channel, which keeps what it is sent. The level is flat, its air starting at y -60.
 */
class PlayerActionsTest extends ServerFixture {

    /**
     * Here GROUND is the first air layer, so place() puts blocks on top of the grass and entities
     * spawn standing on it.
     */
    private static final int GROUND = -60;

    /**
     * Replaced before each test by joinSteve, so every test starts with a fresh player and
     * channel.
     */
    private Joined steve;

    private record Joined(CloudPlayer player, EmbeddedChannel channel) {

        /**
         * Hands the packets to the player, who handles them at the level's next tick.
         */
        void send(CloudLevel level, BedrockPacket... packets) {
            // All packets reach the handler before the single tick, so they are handled in the
            // same tick and in the order given.
            for (BedrockPacket packet : packets) {
                this.player.getSession().getPacketHandler().handlePacket(packet);
            }
            level.tick();
        }

        /**
         * The packets the player was sent since the last call.
         */
        List<BedrockPacket> received() {
            // Runs the tasks queued on the embedded event loop first, so writes made during the
            // tick are in the outbound queue before it is read.
            this.channel.runPendingTasks();
            List<BedrockPacket> packets = new ArrayList<>();
            Object message;
            while ((message = this.channel.readOutbound()) != null) {
                // Each outbound message is a BedrockPacketWrapper, and the packet inside it is
                // what the tests inspect.
                packets.add(((BedrockPacketWrapper) message).getPacket());
            }
            return packets;
        }
    }

    @BeforeEach
    void joinSteve() {
        this.steve = join("Steve");
    }

    private Joined join(String name) {
        EmbeddedChannel channel = new EmbeddedChannel();
        // A name-based UUID is the same for each run and differs between Steve and Alex.
        UUID uuid = UUID.nameUUIDFromBytes(name.getBytes());
        Joined joined = new Joined(join(channel, uuid, name, "2535"), channel);
        // Stands the player at the centre of column (0, 0), so the blocks and entities the tests
        // place near x 2, z 2 are close by.
        joined.player().setPosition(Vector3f.from(0.5f, GROUND, 0.5f));
        // Drains the packets from joining, so a test's first received() holds only what its own
        // actions caused.
        joined.received();
        return joined;
    }

    private void send(BedrockPacket... packets) {
        this.steve.send(this.level, packets);
    }

    private Vector3i place(int x, int z, BlockType type) {
        Vector3i position = Vector3i.from(x, GROUND, z);
        this.level.setBlockState(position, type.getDefaultState());
        return position;
    }

    /**
     * Builds a slot reference for an item-stack request. Destinations and empty slots are given
     * net id 0 in these tests.
     */
    private static ItemStackRequestSlotData slot(ContainerSlotType type, int slot, int stackNetworkId) {
        return new ItemStackRequestSlotData(new FullContainerName(type, null), slot, stackNetworkId);
    }

    private static ItemStackRequestSlotData hotbar(int slot) {
        // Used only as a move destination, so it carries net id 0.
        return slot(ContainerSlotType.HOTBAR_AND_INVENTORY, slot, 0);
    }

    private static ItemStackRequestPacket requests(ItemStackRequest... requests) {
        ItemStackRequestPacket packet = new ItemStackRequestPacket();
        packet.getRequests().addAll(List.of(requests));
        return packet;
    }

    private static ItemStackRequest request(int id, ItemStackRequestAction... actions) {
        return new ItemStackRequest(id, List.of(actions), List.of());
    }

    private static TransferItemStackRequestAction move(int count, ItemStackRequestSlotData from, ItemStackRequestSlotData to) {
        return new TransferItemStackRequestAction(count, from, to);
    }

    /**
     * Reads the net id the inventory manager assigned to this stack. Unboxing throws
     * NullPointerException when the stack has no id.
     */
    private int netId(ItemStack item) {
        return this.steve.player().getInventoryManager().getNetIds().get(item);
    }

    private ItemStack held(int slot) {
        return this.steve.player().getContainer().getItem(slot);
    }

    private static InventoryTransactionPacket useOn(Vector3i position, Direction face) {
        InventoryTransactionPacket packet = new InventoryTransactionPacket();
        packet.setTransactionType(InventoryTransactionPacket.TransactionType.ITEM_USE);
        packet.setActionType(0);
        packet.setBlockPosition(position);
        // The face is sent as the Direction ordinal, and the click position is the centre of the
        // top face.
        packet.setBlockFace(face.ordinal());
        packet.setClickPosition(Vector3f.from(0.5f, 1, 0.5f));
        return packet;
    }

    /**
     * In these tests, action 0 goes with feeding, naming and sneak-clicking, and action 1 with
     * hitting the armor stand.
     */
    private static InventoryTransactionPacket useOn(CloudEntity entity, int action) {
        InventoryTransactionPacket packet = new InventoryTransactionPacket();
        packet.setTransactionType(InventoryTransactionPacket.TransactionType.ITEM_USE_ON_ENTITY);
        packet.setActionType(action);
        packet.setRuntimeEntityId(entity.getRuntimeId());
        return packet;
    }

    /**
     * One block action at the given client tick, on the UP face. The gap between the START_BREAK
     * and BLOCK_PREDICT_DESTROY ticks is how long the block was mined.
     */
    private static PlayerAuthInputPacket breaking(long tick, PlayerActionType action, Vector3i position) {
        PlayerAuthInputPacket packet = new PlayerAuthInputPacket();
        packet.setTick(tick);
        packet.getPlayerActions().add(new PlayerBlockActionData(action, position, Direction.UP.ordinal()));
        return packet;
    }

    /**
     * Spawns standing on the grass at (x, z) and fails the test if the level refuses the entity.
     */
    private <T extends CloudEntity> T spawn(EntityType<? super T> type, float x, float z) {
        T entity = CloudEntityRegistry.get().newEntity(type, Location.from(Vector3f.from(x, GROUND, z), this.level));
        assertTrue(entity.spawn());
        return entity;
    }

    @Test
    void anItemStackRequestMovesPlanksIntoAChestAndAnInvalidOneIsAnError() {
        // The screen is opened directly rather than through a use packet, and the packets that
        // open it are drained, so received() holds only the response and the slot updates.
        Vector3i position = place(2, 2, BlockTypes.CHEST);
        ItemStack planks = ItemStack.from(ItemTypes.OAK_PLANKS, 64);
        this.steve.player().getContainer().setItem(0, planks);
        CloudChestScreen screen = CloudChestScreen.create(this.steve.player(), this.level.getBlock(position));
        assertTrue(this.steve.player().openInventory(screen));
        this.steve.received();

        // The first request moves 10 planks, using their real net id, into chest slot 0. The
        // second, in the same packet, asks for an item from empty chest slot 5, so it must fail
        // without undoing the first: 64 − 10 = 54 planks are left.
        send(requests(request(-1, move(10, slot(ContainerSlotType.HOTBAR_AND_INVENTORY, 0, netId(planks)), slot(ContainerSlotType.LEVEL_ENTITY, 0, 0))),
                request(-3, move(1, slot(ContainerSlotType.LEVEL_ENTITY, 5, 0), hotbar(1)))));

        assertEquals(ItemStack.from(ItemTypes.OAK_PLANKS, 10), screen.getChest().getItem(0));
        assertEquals(54, held(0).getCount());
        List<BedrockPacket> packets = this.steve.received();
        List<ItemStackResponsePacket> responses = packets.stream().filter(ItemStackResponsePacket.class::isInstance)
                .map(ItemStackResponsePacket.class::cast).toList();
        // Both requests are answered in one response packet, with the entries in request order.
        assertEquals(1, responses.size());
        assertEquals(List.of(ItemStackResponseStatus.OK, ItemStackResponseStatus.ERROR),
                responses.getFirst().getEntries().stream().map(ItemStackResponse::getStatus).toList());
        // The slot changes the request made follow its response.
        assertTrue(packets.indexOf(responses.getFirst()) < packets.indexOf(packets.stream()
                .filter(InventorySlotPacket.class::isInstance).findFirst().orElseThrow()));
    }

    @Test
    void thePlayerInventoryScreenKeepsItsCraftingGridInUiSlots28To31() {
        ItemStack dirt = ItemStack.from(ItemTypes.DIRT, 4);
        this.steve.player().getContainer().setItem(0, dirt);
        InteractPacket interact = new InteractPacket();
        interact.setAction(InteractPacket.Action.OPEN_INVENTORY);
        send(interact);
        CloudPlayerInventoryScreen screen = (CloudPlayerInventoryScreen) this.steve.player().getOpenInventory();
        ContainerOpenPacket open = (ContainerOpenPacket) this.steve.received().stream()
                .filter(ContainerOpenPacket.class::isInstance).findFirst().orElseThrow();
        assertEquals(ContainerType.INVENTORY, open.getType());
        assertEquals(this.steve.player().getUniqueId(), open.getUniqueEntityId());

        // Crafting input UI slot 31 is the fourth grid slot: 31 − 28 = 3.
        send(requests(request(-1, move(1, slot(ContainerSlotType.INVENTORY, 0, netId(dirt)), slot(ContainerSlotType.CRAFTING_INPUT, 31, 0)))));
        assertEquals(ItemStack.from(ItemTypes.DIRT, 1), screen.getCraftingGrid().getItem(3));
        // 32 is past the last grid UI slot, 31.
        assertThrows(IndexOutOfBoundsException.class, () -> screen.resolveInventorySlot(ContainerSlotType.CRAFTING_INPUT, 32));

        ContainerClosePacket close = new ContainerClosePacket();
        close.setId(open.getId());
        send(close);
        assertTrue(this.steve.player().getOpenInventory() instanceof CloudHudScreen);
        // Closing gives the dirt in the grid back to the inventory, so slot 0 again equals the
        // original stack of four.
        assertEquals(dirt, held(0));
    }

    @Test
    void aLoomWeavesThePatternItIsAskedForAndGivesBackWhatItHoldsOnClose() {
        Vector3i position = place(2, 2, BlockTypes.LOOM);
        CloudLoomContainerScreen screen = new CloudLoomContainerScreen(this.steve.player(), this.level.getBlock(position));
        assertTrue(this.steve.player().openInventory(screen));
        CloudLoomView loom = (CloudLoomView) screen.getLoom();
        // The banner and the dye go straight into the loom view's slots, so the request only needs
        // to consume them and take the result.
        loom.setBanner(ItemStack.builder(ItemTypes.BANNER).setData(ItemDataComponents.COLOR, DyeColor.WHITE).build());
        loom.setDye(ItemStack.builder(ItemTypes.RED_DYE).amount(2).setData(ItemDataComponents.COLOR, DyeColor.RED).build());

        // One request crafts the pattern, consumes one banner from loom slot 9 and one dye from
        // slot 10, and moves the result from created-output slot 50 to hotbar slot 0. The pattern
        // id "bo" must give the red border asserted below.
        send(requests(request(-1, new CraftLoomAction("bo", 1), new ConsumeAction(1, slot(ContainerSlotType.LOOM_INPUT, 9, 0)),
                new ConsumeAction(1, slot(ContainerSlotType.LOOM_DYE, 10, 0)), move(1, slot(ContainerSlotType.CREATED_OUTPUT, 50, 0), hotbar(0)))));

        assertEquals(BannerData.of(0, DyeColor.WHITE, List.of(new BannerPattern(BannerPattern.Type.BORDER, DyeColor.RED))),
                held(0).get(ItemDataComponents.BANNER_DATA));
        assertTrue(loom.getBanner().isEmpty());
        this.steve.player().closeInventory();
        // Two dye minus the one used leaves 1. It goes to slot 1 on close, because slot 0 holds
        // the banner.
        assertEquals(1, held(1).getCount());
        assertEquals(ItemTypes.RED_DYE, held(1).getType());
    }

    @Test
    void aStonecutterCutsTheRecipeItIsAskedForAndGivesBackItsInputOnClose() {
        Vector3i position = place(2, 2, BlockTypes.STONECUTTER_BLOCK);
        CloudStonecutterContainerScreen screen = new CloudStonecutterContainerScreen(this.steve.player(), this.level.getBlock(position));
        assertTrue(this.steve.player().openInventory(screen));
        CloudStonecutterView stonecutter = (CloudStonecutterView) screen.getStonecutter();
        stonecutter.setInput(ItemStack.from(ItemTypes.STONE, 4));
        CloudStonecuttingRecipe recipe = CloudRecipeRegistry.get().getStonecuttingRecipes(stonecutter.getInput()).getFirst();
        // The recipe is made three times, so the output count is the recipe's result count times
        // 3.
        int made = recipe.getResult().getCount() * 3;

        // Crafts three times, consumes 3 stone from input slot 3, and moves all of the output to
        // hotbar slot 0.
        send(requests(request(-1, new CraftRecipeAction(recipe.getNetId(), 3), new ConsumeAction(3, slot(ContainerSlotType.STONECUTTER_INPUT, 3, 0)),
                move(made, slot(ContainerSlotType.CREATED_OUTPUT, 50, 0), hotbar(0)))));

        assertEquals(recipe.getResult().withCount(made), held(0));
        this.steve.player().closeInventory();
        // 4 − 3 = 1 stone is left in the input and comes back to slot 1 on close.
        assertEquals(ItemStack.from(ItemTypes.STONE, 1), held(1));
        assertTrue(stonecutter.getInput().isEmpty());
    }

    @Test
    void aCartographyTableClonesAMapAndGivesBackWhatItHoldsOnClose() {
        Vector3i position = place(2, 2, BlockTypes.CARTOGRAPHY_TABLE);
        CloudCartographyContainerScreen screen = new CloudCartographyContainerScreen(this.steve.player(), this.level.getBlock(position));
        assertTrue(this.steve.player().openInventory(screen));
        CloudCartographyView cartography = (CloudCartographyView) screen.getCartography();
        ItemStack map = this.server.maps().create(this.level, 0, 0, MapScale.CLOSEST, false).createItem();
        cartography.setInput(map);
        cartography.setAdditional(ItemStack.from(ItemTypes.EMPTY_MAP));
        // A filled map plus an empty map gives two copies, before any request is sent.
        assertEquals(2, cartography.getResult().getCount());

        send(requests(request(-1, move(2, slot(ContainerSlotType.CARTOGRAPHY_RESULT, 50, 0), hotbar(0)))));

        assertEquals(map.withCount(2), held(0));
        // Taking the copies uses up the input map and clears the result.
        assertTrue(cartography.getInput().isEmpty() && cartography.getResult().isEmpty());
        // Paper placed after the craft is still in the table at close and must be given back.
        cartography.setAdditional(ItemStack.from(ItemTypes.PAPER));
        this.steve.player().closeInventory();
        assertEquals(ItemStack.from(ItemTypes.PAPER), held(1));
    }

    @Test
    void aGrindstoneStripsEnchantmentsForExperienceAndGivesBackWhatItHoldsOnClose() {
        Vector3i position = place(2, 2, type("grindstone"));
        CloudGrindstoneContainerScreen screen = new CloudGrindstoneContainerScreen(this.steve.player(), this.level.getBlock(position));
        assertTrue(this.steve.player().openInventory(screen));
        CloudGrindstoneView grindstone = (CloudGrindstoneView) screen.getGrindstone();
        grindstone.setInput(ItemStack.builder(ItemTypes.IRON_SWORD).setData(ItemDataComponents.ENCHANTMENTS,
                Map.of(EnchantmentTypes.SHARPNESS, new Enchantment(EnchantmentTypes.SHARPNESS, 2))).build());

        send(requests(request(-1, move(1, slot(ContainerSlotType.GRINDSTONE_RESULT, 50, 0), hotbar(0)))));

        assertEquals(ItemTypes.IRON_SWORD, held(0).getType());
        assertTrue(held(0).get(ItemDataComponents.ENCHANTMENTS) == null);
        // Taking the stripped sword also spawns an experience orb in the level.
        assertTrue(this.level.getEntities().stream().anyMatch(EntityExperienceOrb.class::isInstance));
        grindstone.setAdditional(ItemStack.from(ItemTypes.GOLDEN_SWORD));
        this.steve.player().closeInventory();
        assertEquals(ItemStack.from(ItemTypes.GOLDEN_SWORD), held(1));
    }

    @Test
    void usingAWindowBlockOrAHopperMinecartOpensItsWindow() {
        List<BlockType> blocks = List.of(BlockTypes.DISPENSER, BlockTypes.HOPPER, BlockTypes.LOOM, BlockTypes.STONECUTTER_BLOCK,
                BlockTypes.CARTOGRAPHY_TABLE, BlockTypes.GRINDSTONE);
        // Places the six blocks along x −3 to 2 at z 2, all near the player. Each use is sent in
        // its own tick.
        for (int i = 0; i < blocks.size(); i++) {
            send(useOn(place(i - 3, 2, blocks.get(i)), Direction.UP));
        }
        // The minecart is used last, so it is the screen left open at the end.
        send(useOn(spawn(EntityTypes.HOPPER_MINECART, 1.5f, -1.5f), 0));

        // Each use opens one window, and the window types appear in the order of the uses. The
        // minecart also opens a hopper window.
        assertEquals(List.of(ContainerType.DISPENSER, ContainerType.HOPPER, ContainerType.LOOM, ContainerType.STONECUTTER,
                ContainerType.CARTOGRAPHY, ContainerType.GRINDSTONE, ContainerType.HOPPER),
                this.steve.received().stream().filter(ContainerOpenPacket.class::isInstance)
                        .map(packet -> ((ContainerOpenPacket) packet).getType()).toList());
        assertTrue(this.steve.player().getOpenInventory() instanceof CloudEntityStorageScreen);
    }

    @Test
    void aLecternTakesABookOpensForItsReaderTurnsItsPagesWithAPulseAndGivesItBack() {
        Vector3i position = place(2, 2, BlockTypes.LECTERN);
        // A written book with three pages, so page 1 is a valid page to turn to.
        ItemStack book = ItemStack.builder(ItemTypes.WRITTEN_BOOK).setData(ItemDataComponents.BOOK_DATA, WrittenBook.of(0, "Tale",
                "Steve", "2535", 0, true, List.of(new BookPage("a", ""), new BookPage("b", ""), new BookPage("c", "")))).build();
        this.steve.player().getContainer().setItem(0, book);
        // Using the lectern with the book in hand puts the book on it and empties slot 0.
        send(useOn(position, Direction.UP));
        LecternBlockEntity lectern = (LecternBlockEntity) this.level.getBlockEntity(position);
        assertEquals(book, lectern.getBook());
        assertTrue(held(0).isEmpty());

        // This is the same lectern, used on another face. A second use of the same face this soon
        // would be ignored, as a later test shows.
        send(useOn(Vector3i.from(2, GROUND, 2), Direction.NORTH));
        assertTrue(this.steve.player().getOpenInventory() instanceof CloudLecternContainerScreen);
        LecternUpdatePacket turn = new LecternUpdatePacket();
        turn.setBlockPosition(position);
        turn.setPage(1);
        send(turn);
        assertEquals(1, lectern.getPage());
        // Turning a page sets the powered trait straight away.
        assertTrue(this.level.getBlockState(position).ensureTrait(BlockTraits.IS_POWERED));
        // Sending nothing only ticks the level. After two more ticks the pulse has ended.
        send();
        send();
        assertFalse(this.level.getBlockState(position).ensureTrait(BlockTraits.IS_POWERED));

        this.steve.received();
        // Slot 0 of the open lectern window holds the book, and moving it to hotbar slot 3 takes
        // it off the lectern.
        send(requests(request(-1, move(1, slot(ContainerSlotType.LEVEL_ENTITY, 0, 0), hotbar(3)))));
        assertEquals(book, held(3));
        assertFalse(lectern.hasBook());
        // The reader closed the window itself, so it is not sent the lectern again.
        List<BedrockPacket> packets = this.steve.received();
        assertFalse(packets.stream().filter(ContainerClosePacket.class::isInstance).map(ContainerClosePacket.class::cast)
                .findFirst().orElseThrow().isServerInitiated());
        // Exactly one block-entity update is sent after the book is taken.
        assertEquals(1, packets.stream().filter(BlockEntityDataPacket.class::isInstance).count());
    }

    @Test
    void aBlockIsNotPlacedWhereItCannotSurviveAndTheClientIsShownTheBlocksAsTheyAre() {
        BlockType dandelion = type("dandelion");
        // Dandelions survive only on a grass block, so a dandelion aimed at the top of stone must
        // be refused.
        this.server.getBlockRegistry().configure(dandelion).set(BlockComponents.CAN_SURVIVE,
                (SurviveBlockHandler) block -> block.getSide(Direction.DOWN).getState().getType() == BlockTypes.GRASS_BLOCK);
        Vector3i stone = place(2, 2, BlockTypes.STONE);
        ItemStack flower = ItemStack.from(ItemTypes.DANDELION);
        this.steve.player().getContainer().setItem(0, flower);

        // Since nothing is placed, the player keeps the flower.
        send(useOn(stone, Direction.UP));

        assertEquals(BlockTypes.AIR, this.level.getBlockState(stone.add(0, 1, 0)).getType());
        assertEquals(flower, held(0));
        // The client is sent the real block at the target position, so it is shown the block as it
        // really is after the refused placement.
        assertTrue(this.steve.received().stream().anyMatch(packet -> packet instanceof UpdateBlockPacket update
                && update.getBlockPosition().equals(stone.add(0, 1, 0))));
    }

    @Test
    void aSlabUsedOnTheTopOfASlabOfItsKindDoublesIt() {
        BlockType slab = type("oak_slab");
        Vector3i stone = place(2, 2, BlockTypes.STONE);
        this.steve.player().getContainer().setItem(0, ItemStack.from(slab.getDefaultState()).withCount(2));

        // The first use puts a slab on the stone. The second, on the top face of that slab, must
        // double it, not place a second slab above it.
        send(useOn(stone, Direction.UP), useOn(stone.add(0, 1, 0), Direction.UP));

        assertEquals(type("oak_double_slab"), this.level.getBlockState(stone.add(0, 1, 0)).getType());
        assertEquals(BlockTypes.AIR, this.level.getBlockState(stone.add(0, 2, 0)).getType());
        // Both slabs are used up by the two uses.
        assertTrue(held(0).isEmpty());
    }

    @Test
    void aPredictedBreakIsConfirmedOnlyOnceEnoughOfTheBlockWasMined() {
        BlockType dirtBlock = type("dirt");
        Vector3i dirt = place(2, 2, dirtBlock);

        // Only 4 ticks pass between start and predicted destroy, far below the time needed, so the
        // block stays.
        send(breaking(1, PlayerActionType.START_BREAK, dirt), breaking(5, PlayerActionType.BLOCK_PREDICT_DESTROY, dirt));
        assertEquals(dirtBlock, this.level.getBlockState(dirt).getType());

        // By hand a block of hardness 1.5 takes 45 ticks, and two thirds of it suffice.
        send(breaking(10, PlayerActionType.START_BREAK, dirt), breaking(40, PlayerActionType.BLOCK_PREDICT_DESTROY, dirt));
        // The 30 ticks of mining, from tick 10 to 40, are two thirds of 45, so this prediction is
        // confirmed and the block drops itself.
        assertEquals(BlockTypes.AIR, this.level.getBlockState(dirt).getType());
        assertEquals(List.of(ItemStack.from(ItemTypes.DIRT)), droppedItems());
    }

    @Test
    void aSecondUseOfTheSameFaceWithin110MillisecondsIsIgnored() {
        AtomicInteger uses = new AtomicInteger();
        // The handler counts every call and always reports the use as handled.
        this.server.getBlockRegistry().configure(BlockTypes.CRAFTING_TABLE).set(BlockComponents.USE,
                (UseBlockHandler) (block, player, face, item) -> uses.incrementAndGet() > 0);
        Vector3i table = place(2, 2, BlockTypes.CRAFTING_TABLE);

        // All three uses arrive in one tick, well within 110 ms. The repeat on UP is ignored, and
        // NORTH is a different face.
        send(useOn(table, Direction.UP), useOn(table, Direction.UP), useOn(table, Direction.NORTH));

        // The first UP use and the NORTH use each reach the handler: 2 calls.
        assertEquals(2, uses.get());
    }

    @Test
    void twoCowsFedWheatHaveABabyAndGiveExperience() {
        EntityCow mother = spawn(EntityTypes.COW, 1.5f, 2.5f);
        EntityCow father = spawn(EntityTypes.COW, 2.5f, 2.5f);
        this.steve.player().getContainer().setItem(0, ItemStack.from(ItemTypes.WHEAT, 2));

        send(useOn(mother, 0), useOn(father, 0));
        // 80 ticks give the fed cows time to breed.
        for (int tick = 0; tick < 80; tick++) {
            this.level.tick();
        }

        assertTrue(held(0).isEmpty());
        // Both wheat were fed, and a baby cow and an experience orb are in the level.
        assertTrue(this.level.getEntities().stream().anyMatch(entity -> entity instanceof EntityCow cow && cow.isBaby()));
        assertTrue(this.level.getEntities().stream().anyMatch(EntityExperienceOrb.class::isInstance));
    }

    @Test
    void aNameTagNamesAnIronGolem() {
        CloudEntity golem = spawn(EntityTypes.IRON_GOLEM, 2.5f, 2.5f);
        this.steve.player().getContainer().setItem(0, ItemStack.builder(ItemTypes.NAME_TAG).setData(ItemDataComponents.CUSTOM_NAME, "Bob").build());

        send(useOn(golem, 0));

        assertEquals(Component.text("Bob"), golem.customName());
        assertTrue(held(0).isEmpty());
    }

    @Test
    void anArmorStandChangesPoseOnASneakClickAndBreaksOnTwoQuickHitsButDropsNothingToACreativeHit() {
        // The stand is spawned in front of the player, at the same spot as the other entity tests.
        EntityArmorStand stand = spawn(EntityTypes.ARMOR_STAND, 2.5f, 2.5f);
        PlayerActionPacket sneak = new PlayerActionPacket();
        sneak.setAction(PlayerActionType.START_SNEAK);

        // With the player sneaking, an interact changes the stand's pose from 0 to 1.
        send(sneak, useOn(stand, 0));
        assertEquals(1, stand.getPoseIndex());
        // One hit alone does not break the stand.
        send(useOn(stand, 1));
        assertFalse(stand.isClosed());
        // The second hit, one tick later, breaks it, and it drops itself as an armor stand item.
        send(useOn(stand, 1));
        assertTrue(stand.isClosed());
        assertEquals(List.of(ItemTypes.ARMOR_STAND), droppedItems().stream().map(ItemStack::getType).toList());

        // The gamemode is changed before Alex joins, so Alex plays in creative.
        this.server.getConfig().setGamemode(GameMode.CREATIVE);
        Joined alex = join("Alex");
        EntityArmorStand second = spawn(EntityTypes.ARMOR_STAND, 2.5f, 2.5f);
        // A single creative hit breaks the second stand.
        alex.send(this.level, useOn(second, 1));
        assertTrue(second.isClosed());
        // The count stays at 1, so the creative break added no drop.
        assertEquals(1, droppedItems().size());
    }

    @Test
    void anExplosionBesideThePlayerHurtsIt() {
        float health = this.steve.player().getHealth();

        // The explosion is two blocks from the player along x, close enough for its damage to
        // lower the player's health.
        this.level.explode(Vector3f.from(2.5f, GROUND, 0.5f), new ExplosionSettings(4, ExplosionBlockInteraction.KEEP, false, null, null));

        assertTrue(this.steve.player().getHealth() < health);
    }
}
