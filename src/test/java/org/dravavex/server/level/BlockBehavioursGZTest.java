/*
 * Exercises the behaviours attached to block types G through Z in the fixture's flat level. The
 * helpers place a block against a face through tryPlaceBlock, read and set states, find entities
 * in a cube around a position, and read the items dropped around a position. The player helper
 * joins over the shared EmbeddedChannel, so every player made in a test writes to one channel that
 * sent drains. Each test builds its blocks at its own x/z spot, acts through the level (use,
 * break, fertilize, tick) or runs a component directly, then checks states, block entities, drops
 * or packets.
 */
package org.dravavex.server.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.NoteBlockInstrument;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.blockentity.ItemFrame;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.misc.DroppedItem;
import org.dravavex.api.entity.misc.FallingBlock;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.Identifier;
import org.dravavex.api.util.data.AttachmentType;
import org.dravavex.api.util.data.CardinalDirection;
import org.dravavex.api.util.data.DripstoneThickness;
import org.dravavex.api.util.data.RedstoneSide;
import org.dravavex.api.util.data.StairShape;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.protocol.bedrock.netty.BedrockPacketWrapper;
import org.dravavex.protocol.bedrock.packet.LevelSoundEventPacket;
import org.dravavex.server.ServerFixture;
import org.dravavex.server.block.BlockPlacementResult;
import org.dravavex.server.block.component.IcicleBlockHandlers;
import org.dravavex.server.blockentity.JukeboxBlockEntity;
import org.dravavex.server.blockentity.NoteBlockEntity;
import org.dravavex.server.blockentity.ShulkerBoxBlockEntity;
import org.dravavex.server.blockentity.SkullBlockEntity;
import org.dravavex.server.level.light.LightOcclusion;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudBlockEntityRegistry;
import org.dravavex.server.registry.CloudItemRegistry;
import org.junit.jupiter.api.Test;

/**
 * The behaviours of the block types from G to Z as the server attaches them, in its flat level:
 * grass at y -61, air from y -60. A player joins over a connection that keeps what it is sent.
 */
class BlockBehavioursGZTest extends ServerFixture {

    private static final int GROUND = -61;
    /**
     * Centre of the clicked face, passed to every use and placement in these tests.
     */
    private static final Vector3f CLICK = Vector3f.from(0.5f, 0.5f, 0.5f);

    /**
     * JUnit makes a new test instance for each test by default, so each test starts with its own
     * empty channel.
     */
    private final EmbeddedChannel channel = new EmbeddedChannel();

    /**
     * A survival player standing at the level's spawn, facing the yaw given.
     */
    private CloudPlayer player(float yaw) {
        // Each call joins another player, with a random UUID, over the same channel.
        CloudPlayer player = join(this.channel, UUID.randomUUID(), "Steve", "1");
        player.setRotation(yaw, 0);
        return player;
    }

    private <T> List<T> sent(Class<T> type) {
        // Pending tasks run first so that queued writes reach the outbound buffer. The loop then
        // drains every message and keeps only packets of the type asked for, so a call also
        // discards everything sent before it; the note-block test uses this as a reset.
        this.channel.runPendingTasks();
        List<T> packets = new ArrayList<>();
        for (Object message; (message = this.channel.readOutbound()) != null; ) {
            if (message instanceof BedrockPacketWrapper wrapper && type.isInstance(wrapper.getPacket())) {
                packets.add(type.cast(wrapper.getPacket()));
            }
        }
        return packets;
    }

    private Vector3i at(int x, int dy, int z) {
        // dy counts from the grass layer: dy 0 is the grass and dy 1 the first air layer.
        return Vector3i.from(x, GROUND + dy, z);
    }

    private void set(Vector3i position, BlockType type) {
        this.level.setBlockState(position, type.getDefaultState());
    }

    private void set(Vector3i position, BlockState state) {
        this.level.setBlockState(position, state);
    }

    private BlockState state(Vector3i position) {
        return this.level.getBlockState(position);
    }

    /**
     * Places the block of the item against the face of the clicked block.
     */
    private @Nullable BlockPlacementResult place(Vector3i clicked, Direction face, ItemStack item, CloudPlayer player) {
        // The new block goes into the neighbour of clicked on face, and both blocks are handed to
        // tryPlaceBlock. A null result is how a refused placement shows up in the assertions.
        return this.level.tryPlaceBlock(this.level.getBlock(face.relative(clicked)), this.level.getBlock(clicked), face, CLICK, item,
                player, false);
    }

    private <T extends Entity> List<T> entities(Class<T> type, Vector3i position, int radius) {
        List<T> found = new ArrayList<>();
        // The box runs from position minus radius to position plus radius plus one, covering whole
        // blocks. For example, radius 1 around (0, 0, 0) spans -1..2 on each axis, a 3×3×3 block
        // region.
        BoundingBox box = new BoundingBox(position.toFloat().sub(radius, radius, radius), position.toFloat().add(radius + 1, radius + 1, radius + 1));
        for (Entity entity : this.level.getNearbyEntities(box)) {
            if (type.isInstance(entity)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    private List<ItemStack> droppedAt(Vector3i position) {
        // Items are searched for within one block of the position on every axis.
        return entities(DroppedItem.class, position, 1).stream().map(DroppedItem::getItem).toList();
    }

    @Test
    void aGrindstoneStandsOnTheTopItWasPlacedOnFacingThePlayer() {
        Vector3i stone = at(3, 1, 3);
        set(stone, BlockTypes.STONE);

        // With yaw 180, the grindstone placed on the stone's top must stand and record direction
        // SOUTH.
        assertNotNull(place(stone, Direction.UP, ItemStack.from(BlockTypes.GRINDSTONE.getDefaultState()), player(180)));

        BlockState grindstone = state(stone.add(0, 1, 0));
        assertEquals(AttachmentType.STANDING, grindstone.ensureTrait(BlockTraits.ATTACHMENT));
        assertEquals(Direction.SOUTH, grindstone.ensureTrait(BlockTraits.DIRECTION));
    }

    @Test
    void boneMealGrowsAWeepingVineDownByAtLeastOneSegment() {
        Vector3i stone = at(4, 5, 4);
        set(stone, BlockTypes.STONE);
        set(stone.add(0, -1, 0), BlockTypes.WEEPING_VINES.getDefaultState().withTrait(BlockTraits.WEEPING_VINES_AGE, 3));

        // Fertilizing the age-3 vine under the stone must add a segment below it, with age 4.
        assertTrue(this.level.fertilize(stone.add(0, -1, 0), null));

        assertEquals(BlockTypes.WEEPING_VINES.getDefaultState().withTrait(BlockTraits.WEEPING_VINES_AGE, 4), state(stone.add(0, -2, 0)));
    }

    @Test
    void berriesArePickedFromACaveVineByHand() {
        Vector3i stone = at(5, 4, 5);
        Vector3i vine = stone.add(0, -1, 0);
        set(stone, BlockTypes.STONE);
        set(vine, BlockTypes.CAVE_VINES_BODY_WITH_BERRIES.getDefaultState().withTrait(BlockTraits.CAVE_VINE_AGE, 10));

        // An empty-hand use returns null. The vine body keeps age 10 but becomes plain CAVE_VINES,
        // and one glow berry is dropped around it.
        assertNull(this.level.useBlock(vine, Direction.NORTH, CLICK, ItemStack.EMPTY, player(0)));

        assertEquals(BlockTypes.CAVE_VINES.getDefaultState().withTrait(BlockTraits.CAVE_VINE_AGE, 10), state(vine));
        assertEquals(List.of(ItemStack.from(ItemTypes.GLOW_BERRIES)), droppedAt(vine));
    }

    @Test
    void anIceCrystalSticksToItsFaceAndBreaksWithIt() {
        Vector3i stone = at(3, 2, 6);
        set(stone, BlockTypes.STONE);
        assertNotNull(place(stone, Direction.NORTH, ItemStack.from(BlockTypes.ICE_CRYSTAL.getDefaultState()), player(0)));
        // Placed on the stone's north face, the crystal sits at z - 1 with block face NORTH;
        // breaking the stone must remove it.
        assertEquals(Direction.NORTH, state(stone.add(0, 0, -1)).ensureTrait(BlockTraits.BLOCK_FACE));

        this.level.breakBlock(stone);

        assertEquals(BlockStates.AIR, state(stone.add(0, 0, -1)));
    }

    @Test
    void aMeltingIcicleBelowAnotherFallsAndLandsAsABlock() {
        Vector3i stone = at(6, 6, 6);
        BlockState icicle = BlockTypes.ICICLE.getDefaultState().withTrait(BlockTraits.IS_HANGING, true);
        set(stone, BlockTypes.STONE);
        set(stone.add(0, -1, 0), icicle.withTrait(BlockTraits.DRIPSTONE_THICKNESS, DripstoneThickness.FRUSTUM));
        set(stone.add(0, -2, 0), icicle.withTrait(BlockTraits.DRIPSTONE_THICKNESS, DripstoneThickness.TIP));

        // Runs the random-tick handler on the tip directly with the level's random source. The tip
        // must turn to air and become one falling block entity, which then has up to 60 level
        // ticks to land at at(6, 1, 6), the first air layer above the grass.
        IcicleBlockHandlers.randomTick(this.level.getBlock(stone.add(0, -2, 0)), this.level.getRandom(), 15, false);

        assertEquals(BlockStates.AIR, state(stone.add(0, -2, 0)));
        assertEquals(1, entities(FallingBlock.class, stone, 3).size());
        for (int i = 0; i < 60 && state(at(6, 1, 6)).getType() != BlockTypes.ICICLE; i++) {
            this.level.tick();
        }
        assertEquals(BlockTypes.ICICLE, state(at(6, 1, 6)).getType());
    }

    @Test
    void aWaterloggedBlockThatFallsLeavesItsWaterInThePrimaryLayerOnly() {
        Vector3i slab = at(6, 6, 10);
        set(slab, BlockTypes.OAK_SLAB);
        this.level.setBlockState(slab, BlockLayer.SECONDARY, BlockStates.WATER, false, true);

        // The icicle's handler, which any block that falls shares.
        this.registry.requireComponent(BlockTypes.ICICLE, BlockComponents.START_FALLING).execute(this.level.getBlock(slab));

        // After the fall starts, the water from the secondary layer must be the primary state at
        // the slab's position, and the secondary layer must be air.
        assertEquals(BlockStates.WATER, state(slab));
        assertEquals(BlockStates.AIR, this.level.getBlock(slab).getSecondaryState());
        assertEquals(1, entities(FallingBlock.class, slab, 1).size());
    }

    @Test
    void anInfestedBlockBrokenWithoutSilkTouchReleasesASilverfishAndDropsNothing() {
        Vector3i infested = at(7, 1, 2);
        set(infested, BlockTypes.INFESTED_STONE);

        // A wooden pickaxe has no silk touch. The break must succeed, drop nothing, and leave
        // exactly one silverfish within a block.
        assertNotNull(this.level.breakBlock(infested, ItemStack.from(ItemTypes.WOODEN_PICKAXE), null, true));

        assertEquals(List.of(), droppedAt(infested));
        assertEquals(1, entities(Entity.class, infested, 1).stream().filter(entity -> entity.getType() == EntityTypes.SILVERFISH).count());
    }

    @Test
    void anItemFramesItemIsPutInTurnedAndDroppedOnceWhenTheFrameBreaks() {
        Vector3i stone = at(2, 2, 8);
        Vector3i framePosition = stone.add(0, 0, -1);
        set(stone, BlockTypes.STONE);
        CloudPlayer player = player(0);
        assertNotNull(place(stone, Direction.NORTH, ItemStack.from(BlockTypes.FRAME.getDefaultState()), player));
        ItemFrame frame = (ItemFrame) this.level.getBlockEntity(framePosition);
        player.getInventory().setSelectedItem(ItemStack.from(ItemTypes.DIAMOND, 5));

        // The first use puts one of the five diamonds into the empty frame. The second use with
        // the remaining four must turn the item to rotation 1 rather than take another diamond.
        this.level.useBlock(framePosition, Direction.NORTH, CLICK, player.getInventory().getSelectedItem(), player);
        this.level.useBlock(framePosition, Direction.NORTH, CLICK, player.getInventory().getSelectedItem(), player);

        assertEquals(ItemStack.from(ItemTypes.DIAMOND), frame.getItem());
        assertEquals(ItemStack.from(ItemTypes.DIAMOND, 4), player.getInventory().getSelectedItem());
        assertEquals(1, frame.getItemRotation());

        this.level.breakBlock(framePosition);
        // Breaking the frame must drop its diamond exactly once.
        assertEquals(1, droppedAt(framePosition).stream().filter(item -> item.getType() == ItemTypes.DIAMOND).count());
    }

    @Test
    void aDiscPutInAJukeboxPlaysAndIsEjectedOnTheNextUse() {
        Vector3i jukebox = at(8, 1, 8);
        set(jukebox, BlockTypes.JUKEBOX);
        CloudPlayer player = player(0);
        // The disc type is looked up by identifier from the item registry.
        ItemStack disc = ItemStack.from(CloudItemRegistry.get().getType(Identifier.parse("music_disc_cat")).orElseThrow());
        player.getInventory().setSelectedItem(disc);

        this.level.useBlock(jukebox, Direction.UP, CLICK, player.getInventory().getSelectedItem(), player);
        assertTrue(player.getInventory().getSelectedItem().isEmpty());
        assertTrue(((JukeboxBlockEntity) this.level.getBlockEntity(jukebox)).isPlaying());
        // While the disc plays, the jukebox must report a signal of 15 when asked for the UP face.
        assertEquals(15, this.level.getBlock(jukebox).requireComponent(BlockComponents.GET_REDSTONE_SIGNAL)
                .execute(this.level.getBlock(jukebox), Direction.UP));

        // An empty-hand use must eject the disc, which drops around the block above the jukebox,
        // and stop playback.
        this.level.useBlock(jukebox, Direction.UP, CLICK, ItemStack.EMPTY, player);
        assertEquals(List.of(disc), droppedAt(jukebox.add(0, 1, 0)));
        assertFalse(((JukeboxBlockEntity) this.level.getBlockEntity(jukebox)).isPlaying());
    }

    @Test
    void boneMealGrowsKelpIntoTheWaterAboveIt() {
        Vector3i kelp = at(9, 1, 3);
        set(kelp, BlockTypes.KELP.getDefaultState().withTrait(BlockTraits.KELP_AGE, 4));
        set(kelp.add(0, 1, 0), BlockStates.WATER);

        // Fertilizing age-4 kelp must put age-5 kelp into the water cell above it.
        assertTrue(this.level.fertilize(kelp, null));

        assertEquals(BlockTypes.KELP.getDefaultState().withTrait(BlockTraits.KELP_AGE, 5), state(kelp.add(0, 1, 0)));
    }

    @Test
    void aLadderOnAWallStaysAndBreaksWithTheWall() {
        Vector3i wall = at(10, 2, 10);
        set(wall, BlockTypes.STONE);
        assertNotNull(place(wall, Direction.NORTH, ItemStack.from(BlockTypes.LADDER.getDefaultState()), player(0)));
        // The ladder goes on the stone's north side facing NORTH; breaking the stone must leave
        // air where it stood.
        assertEquals(Direction.NORTH, state(wall.add(0, 0, -1)).ensureTrait(BlockTraits.FACING_DIRECTION));

        this.level.breakBlock(wall);

        assertEquals(BlockStates.AIR, state(wall.add(0, 0, -1)));
    }

    @Test
    void aLanternHangsUnderTheBlockItWasPlacedOnAndFallsWithIt() {
        Vector3i ceiling = at(11, 4, 3);
        Vector3i lantern = ceiling.add(0, -1, 0);
        set(ceiling, BlockTypes.STONE);
        // The lantern type is fetched by identifier. Placed against the stone's bottom face, it
        // must hang, and breaking the stone must remove it.
        assertNotNull(place(ceiling, Direction.DOWN, ItemStack.from(this.registry.getOrThrow(
                Identifier.parse("lantern")).getDefaultState()), player(0)));
        assertTrue(state(lantern).ensureTrait(BlockTraits.IS_HANGING));

        this.level.breakBlock(ceiling);

        assertEquals(BlockStates.AIR, state(lantern));
    }

    @Test
    void aStraightStairOccludesLightAcrossItsFullFaceOnly() {
        BlockState stair = BlockTypes.OAK_STAIRS.getDefaultState()
                .withTrait(BlockTraits.DIRECTION, Direction.NORTH)
                .withTrait(BlockTraits.STAIR_SHAPE, StairShape.STRAIGHT)
                .withTrait(BlockTraits.IS_UPSIDE_DOWN, false);

        // A north-facing, straight, right-side-up stair with air in the other three state slots
        // must occlude light across its NORTH face but not across UP.
        assertTrue(LightOcclusion.occludes(this.registry, stair, BlockStates.AIR, BlockStates.AIR, BlockStates.AIR, Direction.NORTH));
        assertFalse(LightOcclusion.occludes(this.registry, stair, BlockStates.AIR, BlockStates.AIR, BlockStates.AIR, Direction.UP));
    }

    @Test
    void aLilyPadStandsOnWaterButNotOnGrass() {
        Vector3i water = at(12, 0, 12);
        Vector3i grass = at(13, 0, 12);
        set(water, BlockStates.WATER);
        ItemStack lilyPad = ItemStack.from(BlockTypes.WATERLILY.getDefaultState());
        CloudPlayer player = player(0);

        for (Vector3i below : List.of(water, grass)) {
            // For each target, the cell above it is passed as both the block to fill and the
            // clicked block, with face UP. Only the cell over water may end up holding a lily pad;
            // the one over grass must stay air.
            this.level.tryPlaceBlock(this.level.getBlock(below.add(0, 1, 0)), this.level.getBlock(below.add(0, 1, 0)), Direction.UP, CLICK,
                    lilyPad, player, false);
        }

        assertEquals(BlockTypes.WATERLILY, state(water.add(0, 1, 0)).getType());
        assertEquals(BlockStates.AIR, state(grass.add(0, 1, 0)));
    }

    @Test
    void boneMealOnMangroveLeavesSproutsAHangingPropagule() {
        Vector3i leaves = at(3, 5, 12);
        set(leaves, BlockTypes.MANGROVE_LEAVES);

        // Fertilizing the leaves must put a hanging propagule of stage 0 in the air below them.
        assertTrue(this.level.fertilize(leaves, null));

        BlockState propagule = state(leaves.add(0, -1, 0));
        assertEquals(BlockTypes.MANGROVE_PROPAGULE, propagule.getType());
        assertTrue(propagule.ensureTrait(BlockTraits.IS_HANGING));
        assertEquals(0, propagule.ensureTrait(BlockTraits.PROPAGULE_STAGE));
    }

    @Test
    void pointedDripstoneCollidesWhereItsPositionMovesIt() {
        Vector3i origin = Vector3i.from(0, 0, 0);
        set(origin, BlockTypes.POINTED_DRIPSTONE);

        // The bounds come from the collision shape with an empty collision context, at block (0,
        // 0, 0).
        BoundingBox bounds = this.level.getBlock(origin).getCollisionShape(CollisionContext.empty()).bounds();

        // As the palette data's sample at this position gives it.
        assertEquals(0.220833f, bounds.getMinX(), 1e-4);
        assertEquals(0.254167f, bounds.getMinZ(), 1e-4);
    }

    @Test
    void pointedDripstoneUnderWaterDripsIntoTheCauldronBelowIt() {
        Vector3i cauldron = at(10, 1, 6);
        Vector3i tip = cauldron.add(0, 3, 0);
        set(cauldron, BlockTypes.CAULDRON);
        set(tip, BlockTypes.POINTED_DRIPSTONE.getDefaultState().withTrait(BlockTraits.IS_HANGING, true)
                .withTrait(BlockTraits.DRIPSTONE_THICKNESS, DripstoneThickness.TIP));
        set(tip.add(0, 1, 0), BlockTypes.STONE);
        set(tip.add(0, 2, 0), BlockStates.WATER);

        // Water sits above the stone that the hanging tip is under. The tip's random-tick handler
        // is run once with a source that always gives 0, then 60 ticks must leave the cauldron
        // below with some fill level.
        this.level.getBlock(tip).requireComponent(BlockComponents.ON_RANDOM_TICK).execute(this.level.getBlock(tip), () -> 0L);
        for (int i = 0; i < 60; i++) {
            this.level.tick();
        }

        assertTrue(state(cauldron).ensureTrait(BlockTraits.FILL_LEVEL) > 0);
    }

    @Test
    void aNoteBlockUsedGoesUpOneNoteAndSoundsItsInstrument() {
        Vector3i gold = at(1, 1, 2);
        Vector3i note = gold.add(0, 1, 0);
        set(gold, BlockTypes.GOLD_BLOCK);
        set(note, BlockTypes.NOTE_BLOCK);
        CloudPlayer player = player(0);
        // Drains the packets sent so far, including those sent while joining, so only the sounds
        // from the use below are counted.
        sent(LevelSoundEventPacket.class);

        assertNull(this.level.useBlock(note, Direction.UP, CLICK, ItemStack.EMPTY, player));

        assertEquals(1, ((NoteBlockEntity) this.level.getBlockEntity(note)).getNote());
        List<LevelSoundEventPacket> sounds = sent(LevelSoundEventPacket.class);
        assertEquals(1, sounds.size());
        assertEquals(SoundEvent.NOTE, sounds.get(0).getSound());
        // The expected extra data is 6 << 8 | 1, which is 1537. Its low eight bits hold 1, the
        // note the block entity now reports.
        assertEquals(6 << 8 | 1, sounds.get(0).getExtraData());
    }

    @Test
    void woodenSignsOfEveryFamilyGiveTheBass() {
        // Standing signs of both the crimson and the warped family must give BASS.
        assertEquals(NoteBlockInstrument.BASS, this.registry.requireComponent(BlockTypes.CRIMSON_STANDING_SIGN, BlockComponents.NOTE_BLOCK_INSTRUMENT));
        assertEquals(NoteBlockInstrument.BASS, this.registry.requireComponent(BlockTypes.WARPED_STANDING_SIGN, BlockComponents.NOTE_BLOCK_INSTRUMENT));
    }

    @Test
    void wireBesideARepeaterConnectsAlongItsAxisOnly() {
        Vector3i repeater = at(14, 1, 4);
        set(repeater, BlockTypes.UNPOWERED_REPEATER.getDefaultState().withTrait(BlockTraits.CARDINAL_DIRECTION,
                CardinalDirection.NORTH));
        set(repeater.add(1, 0, 1), BlockTypes.LECTERN);
        // The wire is placed on the block at grass level south of the repeater, and the lectern
        // stands east of the wire. The wire must connect north to the repeater and east to the
        // lectern, while the repeater answers false for its EAST side.
        assertNotNull(place(repeater.add(0, -1, 1), Direction.UP, ItemStack.from(ItemTypes.REDSTONE), player(0)));

        assertEquals(RedstoneSide.SIDE, state(repeater.add(0, 0, 1)).ensureTrait(BlockTraits.REDSTONE_NORTH));
        assertEquals(RedstoneSide.SIDE, state(repeater.add(0, 0, 1)).ensureTrait(BlockTraits.REDSTONE_EAST));
        assertFalse(this.registry.requireComponent(BlockTypes.UNPOWERED_REPEATER, BlockComponents.CONNECTS_TO_REDSTONE_WIRE)
                .execute(this.level.getBlock(repeater), Direction.EAST));
    }

    @Test
    void redstoneWireCarriesALeversSignalLosingOneABlock() {
        Vector3i lever = at(15, 1, 8);
        CloudPlayer player = player(0);
        // The lever is placed on the grass, with wire one and two blocks east of it. Turning it on
        // must give 15 in the first wire and 14 in the second; turning it off again must drop the
        // second wire to 0.
        assertNotNull(place(lever.add(0, -1, 0), Direction.UP, ItemStack.from(BlockTypes.LEVER.getDefaultState()), player));
        set(lever.add(1, 0, 0), BlockTypes.REDSTONE_WIRE);
        set(lever.add(2, 0, 0), BlockTypes.REDSTONE_WIRE);

        this.level.useBlock(lever, Direction.UP, CLICK, ItemStack.EMPTY, player);

        assertEquals(15, state(lever.add(1, 0, 0)).ensureTrait(BlockTraits.REDSTONE_SIGNAL));
        assertEquals(14, state(lever.add(2, 0, 0)).ensureTrait(BlockTraits.REDSTONE_SIGNAL));

        this.level.useBlock(lever, Direction.UP, CLICK, ItemStack.EMPTY, player);
        assertEquals(0, state(lever.add(2, 0, 0)).ensureTrait(BlockTraits.REDSTONE_SIGNAL));
    }

    @Test
    void scaffoldingThreeOutFromItsBaseHasStabilityThree() {
        CloudPlayer player = player(0);
        ItemStack scaffolding = ItemStack.from(BlockTypes.SCAFFOLDING.getDefaultState());
        Vector3i base = at(16, 2, 12);
        set(base.add(0, -1, 0), BlockTypes.STONE);
        // The first scaffolding goes on the stone, at base. Each loop pass clicks the east face of
        // the last one placed, filling base plus 1, 2 and 3 on x.
        assertNotNull(place(base.add(0, -1, 0), Direction.UP, scaffolding, player));
        for (int x = 0; x < 3; x++) {
            assertNotNull(place(base.add(x, 0, 0), Direction.EAST, scaffolding, player));
        }

        assertEquals(0, state(base).ensureTrait(BlockTraits.STABILITY));
        // The supported base has stability 0, and the block three out has stability 3.
        assertEquals(3, state(base.add(3, 0, 0)).ensureTrait(BlockTraits.STABILITY));
    }

    @Test
    void aSeaPickleTakesAnotherAndDropsOneForEach() {
        Vector3i pickle = at(5, 1, 14);
        ItemStack item = ItemStack.from(ItemTypes.SEA_PICKLE);
        CloudPlayer player = player(0);
        // The first pickle is placed on the grass. Clicking its top with another pickle must add
        // to the same block, giving a cluster count of 1, and breaking it must drop a single stack
        // of 2.
        assertNotNull(place(pickle.add(0, -1, 0), Direction.UP, item, player));
        assertNotNull(place(pickle, Direction.UP, item, player));
        assertEquals(1, state(pickle).ensureTrait(BlockTraits.CLUSTER_COUNT));

        this.level.breakBlock(pickle);

        assertEquals(List.of(ItemStack.from(ItemTypes.SEA_PICKLE, 2)), droppedAt(pickle));
    }

    @Test
    void aBrokenShulkerBoxDropsItselfWithItsContents() {
        Vector3i box = at(9, 1, 14);
        set(box, this.registry.getOrThrow(Identifier.parse("red_shulker_box")));
        ShulkerBoxBlockEntity entity = CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.SHULKER_BOX, this.level.getBlock(box));
        entity.getContainer().setItem(0, ItemStack.from(ItemTypes.DIAMOND, 3));
        // The expected drop is taken from the block entity, holding three diamonds, before the box
        // is broken.
        ItemStack expected = entity.asItem();

        this.level.breakBlock(box);

        assertEquals(List.of(expected), droppedAt(box));
    }

    @Test
    void aSkullPlacedOnTopTurnsToThePlayer() {
        Vector3i ground = at(12, 0, 15);
        // The player faces yaw 90. The skull placed on top must face UP and store the rotation
        // that rotationFromYaw(90) gives.
        CloudPlayer player = player(90);

        assertNotNull(place(ground, Direction.UP, ItemStack.from(BlockTypes.SKELETON_SKULL.getDefaultState()), player));

        assertEquals(Direction.UP, state(ground.add(0, 1, 0)).ensureTrait(BlockTraits.FACING_DIRECTION));
        assertEquals(SkullBlockEntity.rotationFromYaw(90),
                ((SkullBlockEntity) this.level.getBlockEntity(ground.add(0, 1, 0))).getClientTag().get("Rotation"));
    }

    @Test
    void aSmallDripleafIsPlacedAsTwoHalves() {
        Vector3i clay = at(14, 0, 14);
        set(clay, BlockTypes.CLAY);

        // One placement on the clay must produce the lower half at +1 and the upper half at +2.
        assertNotNull(place(clay, Direction.UP, ItemStack.from(BlockTypes.SMALL_DRIPLEAF_BLOCK.getDefaultState()), player(0)));

        assertFalse(state(clay.add(0, 1, 0)).ensureTrait(BlockTraits.IS_UPPER_BLOCK));
        assertTrue(state(clay.add(0, 2, 0)).ensureTrait(BlockTraits.IS_UPPER_BLOCK));
    }

    @Test
    void aVineHangsOnTheWallItWasPlacedOnAndBreaksWithIt() {
        Vector3i wall = at(4, 3, 9);
        Vector3i vine = wall.add(0, 0, -1);
        set(wall, BlockTypes.STONE);

        assertNotNull(place(wall, Direction.NORTH, ItemStack.from(BlockStates.VINE), player(0)));
        // A vine on the stone's north face must record direction bits 0x01; breaking the stone
        // must leave air.
        assertEquals(0x01, state(vine).ensureTrait(BlockTraits.VINE_DIRECTION_BITS));

        this.level.breakBlock(wall);
        assertEquals(BlockStates.AIR, state(vine));
    }
}
