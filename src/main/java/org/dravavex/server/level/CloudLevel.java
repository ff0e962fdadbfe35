package org.dravavex.server.level;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongList;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.SplittableRandom;
import java.util.function.Predicate;
import java.util.random.RandomGenerator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponent;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockPlacementContext;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.block.component.AttackBlockHandler;
import org.dravavex.api.block.component.BlockAfterBreakHandler;
import org.dravavex.api.block.component.BlockShapeContext;
import org.dravavex.api.block.component.BooleanBlockHandler;
import org.dravavex.api.block.component.EntityBlockHandler;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.LiquidChangeBlockHandler;
import org.dravavex.api.block.component.LootContext;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.event.block.BlockGrowEvent;
import org.dravavex.api.event.level.StructureGrowEvent;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.component.UseOnHandler;
import org.dravavex.api.player.Player;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.block.BlockPlacementTarget;
import org.dravavex.server.block.BlockPlacementResult;
import org.dravavex.server.entity.EntityMovementSegment;
import org.dravavex.server.registry.CloudItemRegistry;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.BlockShapeMode;
import org.dravavex.api.level.Difficulty;
import org.dravavex.api.level.ExplosionBlockInteraction;
import org.dravavex.api.level.ExplosionSettings;
import org.dravavex.api.level.FluidCollisionMode;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.RayTraceContext;
import org.dravavex.api.level.particle.ParticleEmission;
import org.dravavex.api.level.particle.ParticleEmitter;
import org.dravavex.api.level.sound.SoundPlayback;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.util.BlockHitResult;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.data.LevelEvent;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.LevelSoundEventPacket;
import org.dravavex.protocol.bedrock.packet.PlaySoundPacket;
import org.dravavex.protocol.bedrock.packet.SpawnParticleEffectPacket;
import org.dravavex.server.blockentity.BaseBlockEntity;
import org.dravavex.protocol.bedrock.packet.UpdateBlockPacket;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.block.BlockPlacementTarget;
import org.dravavex.server.entity.misc.EntityDroppedItem;
import org.dravavex.server.entity.misc.EntityExperienceOrb;
import org.dravavex.server.network.LevelEffectPacketFactory;
import org.dravavex.server.network.SoundPacketFactory;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudBlockEntityRegistry;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.gamerule.GameRuleMap;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.CloudServer;
import org.dravavex.server.block.CloudBlock;
import org.dravavex.server.configuration.LevelConfiguration;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.level.chunk.CloudChunkSection;
import org.dravavex.server.level.generator.Generator;
import org.dravavex.server.level.light.CloudLevelLightView;
import org.dravavex.server.level.light.LightOcclusion;
import org.dravavex.server.level.light.LightPositions;
import org.dravavex.server.level.light.LightScheduler;
import org.dravavex.server.level.provider.leveldb.LevelDBProvider;
import org.dravavex.server.registry.CloudBlockRegistry;
import org.dravavex.server.registry.GeneratorRegistry;

/**
 * A live level: its chunks, loaded from storage or generated, its clock, its light and the block
 * updates that run each tick.
 */
@Log4j2
public class CloudLevel implements Level {

    /**
     * Chunks this far around the spawn chunk are kept loaded.
     */
    public static final int SPAWN_RADIUS = 3;
    private static final int RANDOM_TICKS_PER_SECTION = 3;
    /**
     * Chunks loaded on demand away from the spawn, with no player in them, are stored and let go this often, in ticks.
     */
    private static final int UNLOAD_INTERVAL = 600;

    @Getter
    private final CloudServer server;
    @Getter
    private final String id;
    @Getter
    private final CloudLevelData data;
    private final LevelDBProvider provider;
    private final Generator generator;
    private final DimensionHeight height;
    private final CloudBlockRegistry registry;
    private final Long2ObjectMap<CloudChunk> chunks = Long2ObjectMaps.synchronize(new Long2ObjectOpenHashMap<>());
    /**
     * The level's entities by their runtime id, and its block entities by position.
     */
    private final Map<Long, CloudEntity> entities = new ConcurrentHashMap<>();
    private final Map<Vector3i, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    /**
     * The block entities that tick, and those whose data is to be sent to the players again.
     */
    private final Set<BaseBlockEntity> updatingBlockEntities = new LinkedHashSet<>();
    private final Set<BaseBlockEntity> blockEntitySyncs = new LinkedHashSet<>();
    private final LevelClock clock = new LevelClock();
    @Getter
    private final CloudWorldClock defaultClock = new CloudWorldClock(this, this.clock);
    @Getter
    private final GameRuleMap gameRules = new GameRuleMap();
    private final ExecutorService lightExecutor;
    @Getter
    private final LightScheduler lightScheduler;
    private final PriorityQueue<ScheduledUpdate> scheduledUpdates = new PriorityQueue<>();
    private final Map<Vector3i, ScheduledUpdate> scheduledByPosition = new HashMap<>();
    private final Queue<NeighbourUpdate> neighbourUpdates = new ArrayDeque<>();
    /**
     * Blocks changed this tick, to send to the players who see them at its end.
     */
    private final Set<Vector3i> changedBlocks = new LinkedHashSet<>();
    private final SplittableRandom random = new SplittableRandom();
    private long currentTick;
    private int loadedEntities;
    private int loadedBlockEntities;
    private long updateOrder;
    private boolean updatingNeighbours;

    @Inject
    public CloudLevel(CloudServer server, @Named("level") String id, LevelDBProvider provider, CloudLevelData data,
                      GeneratorRegistry generators) {
        this.server = server;
        this.id = id;
        this.data = data;
        this.provider = provider;
        this.height = DimensionHeight.of(data.getDimension());
        this.registry = server.getBlockRegistry();
        this.generator = generators.create(data.getGenerator(), this.height)
                .orElseThrow(() -> new IllegalArgumentException("Unknown level generator: " + data.getGenerator()));
        if (data.getSpawn() == null) {
            data.setSpawn(this.generator.getSpawn());
        }
        this.clock.setTotalTicks(data.getTime());
        this.gameRules.set(GameRules.DO_DAYLIGHT_CYCLE, data.isDaylightCycle());
        this.lightExecutor = Executors.newSingleThreadExecutor(Thread.ofPlatform().daemon().name("Light " + id).factory());
        this.lightScheduler = new LightScheduler(new CloudLevelLightView(this.registry, this.height.minHeight(),
                this.height.maxHeight(), data.getDimension() == 0, this::getLoadedChunk),
                task -> CompletableFuture.runAsync(task, this.lightExecutor));
    }

    @Override
    public int getDimension() {
        return this.data.getDimension();
    }

    @Override
    public int getMinHeight() {
        return this.height.minHeight();
    }

    @Override
    public int getMaxHeight() {
        return this.height.maxHeight();
    }

    private boolean outsideHeight(int y) {
        return y < getMinHeight() || y >= getMaxHeight();
    }

    /**
     * Loads or generates the chunks around the spawn, and says how many of each.
     */
    public void loadSpawnChunks() {
        int generated = 0;
        int loaded = 0;
        int spawnX = this.data.getSpawn().getX() >> 4;
        int spawnZ = this.data.getSpawn().getZ() >> 4;
        for (int x = spawnX - SPAWN_RADIUS; x <= spawnX + SPAWN_RADIUS; x++) {
            for (int z = spawnZ - SPAWN_RADIUS; z <= spawnZ + SPAWN_RADIUS; z++) {
                if (getChunk(x, z).isDirty()) {
                    generated++;
                } else {
                    loaded++;
                }
            }
        }
        log.info("Level '{}': {} chunks loaded from storage, {} chunks generated, {} entities loaded, {} block entities loaded, time {}",
                this.id, loaded, generated, this.loadedEntities, this.loadedBlockEntities, this.clock.getTotalTicks());
    }

    public Collection<CloudChunk> getChunks() {
        return List.copyOf(this.chunks.values());
    }

    public Collection<CloudEntity> getEntities() {
        return Collections.unmodifiableCollection(this.entities.values());
    }

    public Collection<BlockEntity> getBlockEntities() {
        return Collections.unmodifiableCollection(this.blockEntities.values());
    }

    public @Nullable CloudChunk getLoadedChunk(long key) {
        return this.chunks.get(key);
    }

    /**
     * The chunk, loaded from storage or else generated.
     */
    public CloudChunk getChunk(int x, int z) {
        CloudChunk chunk = this.chunks.get(CloudChunk.key(x, z));
        if (chunk != null) {
            return chunk;
        }
        try {
            chunk = this.provider.loadChunk(x, z, this.height);
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to load chunk " + x + ", " + z + " of level " + this.id, e);
        }
        List<NbtMap> storedEntities = List.of();
        List<NbtMap> storedBlockEntities = List.of();
        boolean generated = chunk == null;
        if (generated) {
            chunk = new CloudChunkBuilder(x, z, this.height).build();
            this.generator.generate(chunk);
        } else {
            try {
                storedEntities = this.provider.loadEntities(x, z);
                storedBlockEntities = this.provider.loadBlockEntities(x, z);
            } catch (IOException e) {
                throw new UncheckedIOException("Unable to load the entities of chunk " + x + ", " + z + " of level " + this.id, e);
            }
        }
        chunk.setLevel(this);
        this.chunks.put(chunk.getKey(), chunk);
        this.lightScheduler.chunkLoaded(x, z);
        for (NbtMap tag : storedEntities) {
            CloudEntity entity = CloudEntityRegistry.get().load(tag, this);
            if (entity != null) {
                entity.restoreFromStorage();
                this.loadedEntities++;
            }
        }
        for (NbtMap tag : storedBlockEntities) {
            if (CloudBlockEntityRegistry.get().load(tag, chunk) != null) {
                this.loadedBlockEntities++;
            }
        }
        // Entities put back from storage leave the chunk as it was stored.
        chunk.setDirty(generated);
        return chunk;
    }

    @Override
    public Block getBlock(Vector3i position) {
        return new CloudBlock(this, position, states(position, true));
    }

    @Override
    public @Nullable Block getLoadedBlock(Vector3i position) {
        BlockState[] states = states(position, false);
        return states == null ? null : new CloudBlock(this, position, states);
    }

    @Override
    public BlockState getBlockState(Vector3i position) {
        if (outsideHeight(position.getY())) {
            return BlockStates.AIR;
        }
        return getChunk(position.getX() >> 4, position.getZ() >> 4)
                .getBlockState(position.getX() & 0xF, position.getY(), position.getZ() & 0xF);
    }

    /**
     * The block entity at the position, its chunk loaded if need be.
     */
    @Override
    public @Nullable BlockEntity getBlockEntity(Vector3i position) {
        getChunk(position.getX() >> 4, position.getZ() >> 4);
        return this.blockEntities.get(position);
    }

    /**
     * The block entity at the position, or null when there is none or its chunk is not loaded.
     */
    public @Nullable BlockEntity getLoadedBlockEntity(Vector3i position) {
        return this.blockEntities.get(position);
    }

    private BlockState @Nullable [] states(Vector3i position, boolean load) {
        if (outsideHeight(position.getY())) {
            return new BlockState[] {BlockStates.AIR, BlockStates.AIR};
        }
        CloudChunk chunk = load ? getChunk(position.getX() >> 4, position.getZ() >> 4)
                : getLoadedChunk(CloudChunk.key(position.getX() >> 4, position.getZ() >> 4));
        if (chunk == null) {
            return null;
        }
        int x = position.getX() & 0xF;
        int z = position.getZ() & 0xF;
        return new BlockState[] {chunk.getBlockState(x, position.getY(), z, BlockLayer.PRIMARY),
                chunk.getBlockState(x, position.getY(), z, BlockLayer.SECONDARY)};
    }

    /**
     * Sets a block's layer. A new type hears {@code ON_ADDED} after the old one hears {@code ON_REMOVE};
     * a new state of the same type, {@code ON_STATE_CHANGED}. The players who see the block are sent
     * the change at once when {@code direct}, else at the end of the tick.
     */
    @Override
    public boolean setBlockState(Vector3i position, BlockLayer layer, BlockState state, boolean direct, boolean update) {
        if (outsideHeight(position.getY())) {
            return false;
        }
        CloudChunk chunk = getChunk(position.getX() >> 4, position.getZ() >> 4);
        BlockState previous = chunk.setBlockState(position.getX() & 0xF, position.getY(), position.getZ() & 0xF, layer, state);
        if (previous == state) {
            return true;
        }
        if (direct) {
            sendBlocks(List.of(position), EnumSet.of(UpdateBlockPacket.Flag.NETWORK, UpdateBlockPacket.Flag.PRIORITY));
        } else {
            this.changedBlocks.add(position);
        }
        if (LightOcclusion.affectsLight(this.registry, previous, state)) {
            this.lightScheduler.blocksChanged(LongList.of(LightPositions.pack(position.getX(), position.getY(), position.getZ())));
        }
        if (layer == BlockLayer.PRIMARY) {
            if (previous.getType() != state.getType()) {
                // The removed type hears of it on a block that still holds the state it had.
                runHandler(previous.getType(), BlockComponents.ON_REMOVE, new CloudBlock(this, position, new BlockState[] {previous,
                        chunk.getBlockState(position.getX() & 0xF, position.getY(), position.getZ() & 0xF, BlockLayer.SECONDARY)}));
                // A block entity the new type does not keep goes with the old block.
                if (this.blockEntities.get(position) instanceof BaseBlockEntity blockEntity && !blockEntity.isValid()) {
                    blockEntity.close();
                }
                runHandler(state.getType(), BlockComponents.ON_ADDED, position);
            } else {
                runHandler(state.getType(), BlockComponents.ON_STATE_CHANGED, position);
            }
        } else {
            liquidChanged(position, previous, state);
        }
        if (update) {
            updateAround(position);
        }
        LevelSpatialQueries.wakeEntities(position, this::getNearbyEntities, entity -> ((CloudEntity) entity).wake());
        return true;
    }

    private void runHandler(BlockType type, BlockComponent<ComplexBlockHandler> key, Vector3i position) {
        runHandler(type, key, getBlock(position));
    }

    private void runHandler(BlockType type, BlockComponent<ComplexBlockHandler> key, Block block) {
        ComplexBlockHandler handler = this.registry.getComponent(type, key);
        if (handler != null) {
            handler.execute(block);
        }
    }

    /**
     * Neighbour updates run one after another; those they cause wait in line, up to the level's
     * limit of chained updates.
     */
    @Override
    public void updateAround(Vector3i position) {
        updateNeighbours(position, null, false);
    }

    /**
     * As {@link #updateAround(Vector3i)}, leaving out the neighbour on the face given, for a change
     * of redstone power: a neighbour with {@code ON_REDSTONE_UPDATE} hears that instead.
     */
    public void updateAroundRedstone(Vector3i position, @Nullable Direction except) {
        updateNeighbours(position, except, true);
    }

    private void updateNeighbours(Vector3i position, @Nullable Direction except, boolean redstone) {
        this.neighbourUpdates.add(new NeighbourUpdate(position, except, redstone));
        if (this.updatingNeighbours) {
            return;
        }
        this.updatingNeighbours = true;
        int limit = levelConfiguration().getLevel().getMaxChainedNeighborUpdates();
        int count = 0;
        try {
            NeighbourUpdate update;
            while ((update = this.neighbourUpdates.poll()) != null) {
                Vector3i source = update.source();
                Block changed = getBlock(source);
                for (Direction direction : Direction.values()) {
                    if (direction == update.except()) {
                        continue;
                    }
                    Block neighbour = getLoadedBlock(direction.relative(source));
                    NeighborBlockHandler handler = neighbour == null ? null
                            : this.registry.getComponent(neighbour.getState().getType(), BlockComponents.ON_NEIGHBOUR_CHANGED);
                    ComplexBlockHandler redstoneHandler = neighbour == null || !update.redstone() ? null
                            : this.registry.getComponent(neighbour.getState().getType(), BlockComponents.ON_REDSTONE_UPDATE);
                    if (handler != null || redstoneHandler != null) {
                        if (limit >= 0 && ++count > limit) {
                            log.warn("Level '{}': more than {} chained neighbour updates at {}", this.id, limit, source);
                            this.neighbourUpdates.clear();
                            return;
                        }
                        if (redstoneHandler != null) {
                            redstoneHandler.execute(neighbour);
                        } else {
                            handler.execute(neighbour, changed);
                        }
                    }
                }
            }
        } finally {
            this.updatingNeighbours = false;
        }
    }

    /**
     * Tells the comparators beside the block, or beyond a block beside it that conducts redstone,
     * that what they read changed.
     */
    public void updateComparatorOutputLevel(Vector3i position) {
        Block changed = getBlock(position);
        for (Direction direction : Direction.values()) {
            if (!direction.getAxis().isHorizontal()) {
                continue;
            }
            Block side = getLoadedBlock(direction.relative(position));
            if (side == null) {
                continue;
            }
            if (side.requireComponent(BlockComponents.CONDUCTS_REDSTONE).execute(side.getState())) {
                side = getLoadedBlock(direction.relative(side.getPosition()));
            }
            if (side != null && (side.getState().getType() == BlockTypes.POWERED_COMPARATOR
                    || side.getState().getType() == BlockTypes.UNPOWERED_COMPARATOR)) {
                NeighborBlockHandler handler = this.registry.getComponent(side.getState().getType(), BlockComponents.ON_NEIGHBOUR_CHANGED);
                if (handler != null) {
                    handler.execute(side, changed);
                }
            }
        }
    }

    /**
     * A block keeps one pending update; asking again before it runs changes nothing.
     */
    @Override
    public void scheduleUpdate(Vector3i position, int delay) {
        if (this.scheduledByPosition.containsKey(position)) {
            return;
        }
        ScheduledUpdate update = new ScheduledUpdate(position, getBlockState(position).getType(),
                this.currentTick + Math.max(1, delay), this.updateOrder++);
        this.scheduledUpdates.add(update);
        this.scheduledByPosition.put(position, update);
    }

    @Override
    public boolean isUpdateScheduled(Vector3i position) {
        return this.scheduledByPosition.containsKey(position);
    }

    @Override
    public int getBlockLightAt(int x, int y, int z) {
        return light(x, y, z, true);
    }

    public int getSkyLightAt(int x, int y, int z) {
        return light(x, y, z, false);
    }

    private int light(int x, int y, int z, boolean block) {
        CloudChunk chunk = outsideHeight(y) ? null : getLoadedChunk(CloudChunk.key(x >> 4, z >> 4));
        CloudChunkSection section = chunk == null ? null : chunk.getSections()[y - getMinHeight() >> 4];
        if (section == null) {
            return 0;
        }
        int index = CloudChunkSection.blockIndex(x & 0xF, y - getMinHeight() & 0xF, z & 0xF);
        return block ? section.getBlockLightArray().get(index) : section.getSkyLightArray().get(index);
    }

    /**
     * One server tick: the clock (while the daylight cycle runs), the updates due, random block ticks,
     * and now and then the chunks away from the spawn are stored and let go.
     */
    public void tick() {
        this.currentTick++;
        if (this.gameRules.get(GameRules.DO_DAYLIGHT_CYCLE)) {
            this.clock.tick();
        }
        LevelConfiguration settings = levelConfiguration();
        int budget = settings.getLevel().getMaxBlockTicks();
        ScheduledUpdate due;
        while (budget-- > 0 && (due = this.scheduledUpdates.peek()) != null && due.tick() <= this.currentTick) {
            this.scheduledUpdates.poll();
            this.scheduledByPosition.remove(due.position());
            Block block = getBlock(due.position());
            TickBlockHandler handler = this.registry.getComponent(block.getState().getType(), BlockComponents.ON_TICK);
            if (block.getState().getType() == due.type() && handler != null) {
                handler.execute(block, this.random);
            }
        }
        randomTicks(settings.getChunkTicking().perTick());
        for (CloudEntity entity : List.copyOf(this.entities.values())) {
            entity.onUpdate((int) this.currentTick);
        }
        tickBlockEntities();
        if (!this.changedBlocks.isEmpty()) {
            sendBlocks(List.copyOf(this.changedBlocks), EnumSet.of(UpdateBlockPacket.Flag.NETWORK));
            this.changedBlocks.clear();
        }
        if (this.currentTick % UNLOAD_INTERVAL == 0) {
            unloadAwayFromSpawn();
        }
        this.lightScheduler.checkFailure();
    }

    /**
     * A few random blocks of each section of {@code count} random loaded chunks hear
     * {@code ON_RANDOM_TICK}.
     */
    private void randomTicks(int count) {
        List<CloudChunk> loaded = new ArrayList<>(this.chunks.values());
        for (int i = 0; i < count && !loaded.isEmpty(); i++) {
            CloudChunk chunk = loaded.remove(this.random.nextInt(loaded.size()));
            CloudChunkSection[] sections = chunk.getSections();
            for (int index = 0; index < sections.length; index++) {
                if (sections[index] == null) {
                    continue;
                }
                for (int n = 0; n < RANDOM_TICKS_PER_SECTION; n++) {
                    int block = this.random.nextInt(CloudChunkSection.SIZE);
                    BlockState state = sections[index].getBlockStorageArray()[0].getBlock(block);
                    TickBlockHandler handler = this.registry.getComponent(state.getType(), BlockComponents.ON_RANDOM_TICK);
                    if (handler != null) {
                        handler.execute(getBlock(Vector3i.from(chunk.getX() << 4 | block >> 8, getMinHeight() + (index << 4 | block & 0xF),
                                chunk.getZ() << 4 | block >> 4 & 0xF)), this.random);
                    }
                }
            }
        }
    }

    /**
     * Runs the scheduled block entities; one that answers false waits until it is scheduled again.
     * Then the block entities whose data changed are sent to the players of their chunks.
     */
    private void tickBlockEntities() {
        for (BaseBlockEntity blockEntity : List.copyOf(this.updatingBlockEntities)) {
            this.updatingBlockEntities.remove(blockEntity);
            if (!blockEntity.isClosed() && blockEntity.onUpdate()) {
                this.updatingBlockEntities.add(blockEntity);
            }
        }
        for (BaseBlockEntity blockEntity : List.copyOf(this.blockEntitySyncs)) {
            this.blockEntitySyncs.remove(blockEntity);
            if (!blockEntity.isClosed() && blockEntity.isSpawnable()) {
                addChunkPacket(blockEntity.getPosition(), blockEntity.createUpdatePacket());
            }
        }
    }

    private void unloadAwayFromSpawn() {
        int spawnX = this.data.getSpawn().getX() >> 4;
        int spawnZ = this.data.getSpawn().getZ() >> 4;
        for (CloudChunk chunk : new ArrayList<>(this.chunks.values())) {
            if ((Math.abs(chunk.getX() - spawnX) > SPAWN_RADIUS || Math.abs(chunk.getZ() - spawnZ) > SPAWN_RADIUS)
                    && chunk.getPlayers().isEmpty()) {
                saveChunk(chunk);
                this.chunks.remove(chunk.getKey());
                chunk.getEntities().forEach(entity -> this.entities.remove(entity.getRuntimeId()));
                chunk.getBlockEntities().forEach(BaseBlockEntity::close);
                this.lightScheduler.chunkUnloaded(chunk.getX(), chunk.getZ());
            }
        }
    }

    private void saveChunk(CloudChunk chunk) {
        if (chunk.isDirty()) {
            try {
                this.provider.saveChunk(chunk, chunk.getEntities().stream().map(CloudEntity::saveNbt).toList(),
                        chunk.getBlockEntities().stream().map(BaseBlockEntity::getServerTag).toList());
            } catch (IOException e) {
                throw new UncheckedIOException("Unable to save chunk " + chunk.getX() + ", " + chunk.getZ() + " of level " + this.id, e);
            }
            chunk.setDirty(false);
        }
    }

    private LevelConfiguration levelConfiguration() {
        return this.server.getConfig().getLevelConfiguration(this.id);
    }


    // region Block hooks: breaking, placing, using, fertilizing, entities inside blocks and liquids

    /**
     * Breaks the block: the loot of the tool and the player, the creative loot for a creative player,
     * is asked before the block goes; its break effect shows, its {@code ON_DESTROY} takes it out of
     * the level, the loot is dropped under {@code doTileDrops}, and {@code AFTER_BREAK} runs.
     */
    @Override
    public @Nullable Block breakBlock(Vector3i position, @Nullable ItemStack tool, @Nullable Player player, boolean drop) {
        if (outsideHeight(position.getY())) {
            return null;
        }
        Block block = getBlock(position);
        if (block.getState() == BlockStates.AIR) {
            return null;
        }
        LootContext context = new LootContext(player, tool == null ? ItemStack.EMPTY : tool);
        List<ItemStack> drops = List.of();
        if (drop) {
            drops = block.requireComponent(player != null && player.isCreative() ? BlockComponents.GET_CREATIVE_LOOT
                    : BlockComponents.GET_LOOT).execute(block, context);
        }
        playBlockBreakEffect(position, block.getState());
        block.requireComponent(BlockComponents.ON_DESTROY).execute(block, player);
        if (drop) {
            if (this.gameRules.get(GameRules.DO_TILE_DROPS)) {
                for (ItemStack item : drops) {
                    if (!item.isEmpty()) {
                        dropItem(position, item);
                    }
                }
            }
            BlockAfterBreakHandler afterBreak = block.getComponent(BlockComponents.AFTER_BREAK);
            if (afterBreak != null) {
                afterBreak.execute(block, context);
            }
        }
        return block;
    }

    @Override
    public void cancelScheduledUpdate(Vector3i position) {
        ScheduledUpdate update = this.scheduledByPosition.remove(position);
        if (update != null) {
            this.scheduledUpdates.remove(update);
        }
    }

    @Override
    public @Nullable CloudChunk getLoadedChunk(int x, int z) {
        return getLoadedChunk(CloudChunk.key(x, z));
    }

    public void scheduleUpdate(Block block, int delay) {
        scheduleUpdate(block.getPosition(), delay);
    }

    /**
     * Neighbour updates the changes cause wait until all changes are made.
     */
    @Override
    public void batchBlockUpdates(Runnable changes) {
        if (this.updatingNeighbours) {
            changes.run();
            return;
        }
        this.updatingNeighbours = true;
        try {
            changes.run();
        } finally {
            this.updatingNeighbours = false;
        }
        NeighbourUpdate first = this.neighbourUpdates.poll();
        if (first != null) {
            updateNeighbours(first.source(), first.except(), first.redstone());
        }
    }

    /**
     * Whether the position lies within the spawn protection around the level's spawn.
     */
    public boolean isInSpawnRadius(Vector3i position) {
        int radius = this.server.getConfig().getSpawnProtection();
        Vector3i spawn = this.data.getSpawn();
        return radius > 0 && spawn != null && Math.abs(position.getX() - spawn.getX()) <= radius
                && Math.abs(position.getZ() - spawn.getZ()) <= radius;
    }

    /**
     * The brighter of the block light and the sky light at the position.
     */
    public int getFullLight(Vector3i position) {
        return Math.max(getBlockLightAt(position.getX(), position.getY(), position.getZ()),
                getSkyLightAt(position.getX(), position.getY(), position.getZ()));
    }

    @Override
    public void playBlockBreakEffect(Vector3i position, BlockState state) {
        Vector3f center = position.toFloat().add(0.5f, 0.5f, 0.5f);
        addChunkPacket(center, LevelEffectPacketFactory.blockDestruction(center, state, false));
    }

    /**
     * Places the block of the item, clicked on the face of {@code clicked} at the click position: in
     * the clicked block when it may be replaced, as if placed on its top, else in {@code adjacent},
     * the block beside that face, when that may be replaced. The type must be placeable there, its
     * {@code RESOLVE_PLACEMENT_STATE} gives the state, which must be able to stand there with no
     * entity in its way, and its {@code ON_PLACE} writes it. Null when nothing was placed; else
     * where, and what is left of the item: one less but for a creative player.
     */
    public @Nullable BlockPlacementResult tryPlaceBlock(Block adjacent, Block clicked, Direction face, Vector3f clickPosition,
                                                         ItemStack item, @Nullable Player player, boolean playSound) {
        BlockState placement = CloudItemRegistry.get().requireComponent(item.getType(), ItemBehaviors.GET_BLOCK).execute(item)
                .orElse(null);
        if (placement == null || placement == BlockStates.AIR) {
            return null;
        }
        BlockPlacementContext context = new BlockPlacementContext(clicked, face, clickPosition);
        BlockPlacementTarget target = BlockPlacementTarget.resolve(placement, adjacent, context);
        if (target == null) {
            return null;
        }
        Block block = target.block();
        Direction placementFace = target.placementFace();
        if (!this.registry.requireComponent(placement.getType(), BlockComponents.CAN_BE_PLACED).execute(block)) {
            return null;
        }
        Vector3i position = block.getPosition();
        BlockState state = this.registry.requireComponent(placement.getType(), BlockComponents.RESOLVE_PLACEMENT_STATE)
                .execute(placement, block, player, placementFace, clickPosition);
        if (state == null || !state.isSupported(this, position)
                || hasPlacementObstruction(this.registry.requireComponent(state.getType(), BlockComponents.GET_COLLISION_SHAPE)
                .execute(state, BlockShapeContext.of(position), CollisionContext.placement()), position)
                || !this.registry.requireComponent(state.getType(), BlockComponents.ON_PLACE)
                .execute(state, player, position, placementFace, clickPosition)) {
            return null;
        }
        // The block entity of the placed block takes what the item carries, a banner's design.
        if (this.blockEntities.get(position) instanceof BaseBlockEntity blockEntity) {
            blockEntity.applyPlacementItem(item);
        }
        if (playSound) {
            addLevelSoundEvent(position, SoundEvent.PLACE, BlockPalette.INSTANCE.getDefinition(state).getRuntimeId());
        }
        return new BlockPlacementResult(position, player != null && player.isCreative() ? item : item.decreaseCount());
    }

    /**
     * Uses the block's face with the item: the block's {@code USE} first, then, when that does not
     * take the use, the item's {@code USE_ON}. Null when the block took it, its handler having
     * changed what the player holds; else the stack to hold instead of the item, the very item when
     * nothing used it.
     */
    public @Nullable ItemStack useBlock(Vector3i position, Direction face, Vector3f clickPosition, ItemStack item,
                                        @Nullable Player player) {
        Block block = getBlock(position);
        UseBlockHandler use = block.getComponent(BlockComponents.USE);
        if (use != null && use.execute(block, player, face, item)) {
            return null;
        }
        UseOnHandler useOn = CloudItemRegistry.get().getComponent(item.getType(), ItemBehaviors.USE_ON);
        return useOn == null || player == null ? item : useOn.execute(item, player, position, face, clickPosition);
    }

    /**
     * A player hits the block's face: the block's {@code ATTACK}, and, when that does not take the
     * hit, {@code ON_START_MINING} as the player starts to mine it. True when the hit was taken.
     */
    public boolean attackBlock(Vector3i position, Direction face, Player player) {
        Block block = getBlock(position);
        AttackBlockHandler attack = block.getComponent(BlockComponents.ATTACK);
        if (attack != null && attack.execute(block, player, face)) {
            return true;
        }
        EntityBlockHandler startMining = block.getComponent(BlockComponents.ON_START_MINING);
        if (startMining != null) {
            startMining.execute(block, player);
        }
        return false;
    }

    /**
     * The item a player picks from the block.
     */
    public ItemStack pickBlock(Vector3i position) {
        Block block = getBlock(position);
        return block.requireComponent(BlockComponents.GET_PICK_BLOCK).execute(block);
    }

    /**
     * Bone meal used on the block: the changes of its {@code FERTILIZE} are made, a grown structure
     * as a whole after a {@link StructureGrowEvent}, other changes each after a
     * {@link BlockGrowEvent}, and the growth particles show. True when the bone meal is used up.
     */
    public boolean fertilize(Vector3i position, @Nullable Player player) {
        Block block = getBlock(position);
        FertilizeBlockHandler handler = block.getComponent(BlockComponents.FERTILIZE);
        FertilizationResult result = handler == null ? FertilizationResult.none() : handler.execute(block, player, this.random);
        if (!result.applicable() || result.changes().isEmpty()) {
            return result.applicable();
        }
        if (result.structure()) {
            StructureGrowEvent event = new StructureGrowEvent(Location.from(position, this), result.treeType(), true, player, result.changes());
            this.server.getEventManager().fire(event);
            if (!event.cancellation().isCancelled()) {
                batchBlockUpdates(() -> event.getBlocks().forEach(change -> change.block().set(change.newState())));
            }
        } else {
            batchBlockUpdates(() -> {
                for (BlockChange change : result.changes()) {
                    BlockGrowEvent event = new BlockGrowEvent(change.block(), change.newState());
                    this.server.getEventManager().fire(event);
                    if (!event.cancellation().isCancelled()) {
                        change.block().set(event.getNewState());
                    }
                }
            });
        }
        addLevelEvent(position.toFloat().add(0.5f, 0.5f, 0.5f), LevelEvent.PARTICLE_CROP_GROWTH, 0);
        for (Vector3i particle : result.particles()) {
            addLevelEvent(particle.toFloat().add(0.5f, 0.5f, 0.5f), LevelEvent.PARTICLE_CROP_GROWTH, 0);
        }
        return true;
    }

    /**
     * The blocks along the entity's path, sampled as the path asks, whose {@code INSIDE_SHAPE} the
     * entity's box meets hear {@code ON_ENTITY_INSIDE} once each.
     */
    public void checkInsideBlocks(Entity entity, EntityMovementSegment path) {
        Set<Vector3i> reached = new HashSet<>();
        int steps = path.steps();
        for (int step = 0; step <= steps && !entity.isClosed(); step++) {
            BoundingBox box = path.interpolate((float) step / steps);
            for (int x = (int) Math.floor(box.getMinX()); x < Math.ceil(box.getMaxX()); x++) {
                for (int y = Math.max(getMinHeight(), (int) Math.floor(box.getMinY())); y < Math.min(getMaxHeight(), Math.ceil(box.getMaxY())); y++) {
                    for (int z = (int) Math.floor(box.getMinZ()); z < Math.ceil(box.getMaxZ()); z++) {
                        Vector3i position = Vector3i.from(x, y, z);
                        CloudChunk chunk = reached.contains(position) ? null : getLoadedChunk(CloudChunk.key(x >> 4, z >> 4));
                        // The block is made only for a state whose type has a handler.
                        EntityInsideBlockHandler handler = chunk == null ? null : this.registry.getComponent(
                                chunk.getBlockState(x & 0xF, y, z & 0xF).getType(), BlockComponents.ON_ENTITY_INSIDE);
                        if (handler == null) {
                            continue;
                        }
                        Block block = getBlock(position);
                        if (block.requireComponent(BlockComponents.INSIDE_SHAPE)
                                .execute(block.getState(), BlockShapeContext.of(position)).move(x, y, z).overlaps(box)) {
                            reached.add(position);
                            handler.execute(block, entity, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the emitter's particles at the position to the players of its chunk.
     */
    @Override
    public void spawnParticleEffect(ParticleEmitter emitter, Vector3f position) {
        SpawnParticleEffectPacket packet = new SpawnParticleEffectPacket();
        packet.setDimensionId(getDimension());
        packet.setIdentifier(emitter.type().identifier());
        packet.setPosition(position);
        packet.setUniqueEntityId(emitter.entity() == null ? -1 : emitter.entity().getUniqueId());
        Map<String, Object> variables = new LinkedHashMap<>();
        emitter.variables().forEach((name, variable) -> variables.put(name, variable.value()));
        packet.setMolangVariables(variables);
        addChunkPacket(position, packet);
    }

    /**
     * A change of the liquid a block holds in its second layer is told to the block.
     */
    private void liquidChanged(Vector3i position, BlockState previous, BlockState state) {
        Block block = getBlock(position);
        LiquidChangeBlockHandler handler = block.getComponent(BlockComponents.ON_LIQUID_CHANGED);
        if (handler != null && block.getState().getLiquidState().isEmpty() && !previous.getLiquidState().equals(state.getLiquidState())) {
            handler.execute(block, previous.getLiquidState());
        }
    }

    // endregion

    // region Block entities

    /**
     * Takes in a new block entity. Its chunk took it in first and closed one already at its
     * position, which left the level then.
     */
    public void registerBlockEntity(BaseBlockEntity blockEntity) {
        this.blockEntities.put(blockEntity.getPosition(), blockEntity);
    }

    public void unregisterBlockEntity(BaseBlockEntity blockEntity) {
        this.blockEntities.remove(blockEntity.getPosition(), blockEntity);
        this.updatingBlockEntities.remove(blockEntity);
        this.blockEntitySyncs.remove(blockEntity);
    }

    /**
     * Runs the block entity's update from the next tick on.
     */
    public void scheduleBlockEntityUpdate(BaseBlockEntity blockEntity) {
        this.updatingBlockEntities.add(blockEntity);
    }

    /**
     * Sends the block entity's data to the players of its chunk at the end of the tick.
     */
    public void queueBlockEntitySync(BlockEntity blockEntity) {
        this.blockEntitySyncs.add((BaseBlockEntity) blockEntity);
    }

    public void sendBlockEntityUpdate(BlockEntity blockEntity, CloudPlayer player) {
        player.sendPacket(((BaseBlockEntity) blockEntity).createUpdatePacket());
    }

    /**
     * The ticks the level has run since it was loaded.
     */
    public long getGameTime() {
        return this.currentTick;
    }

    // endregion
    // region Entities

    public void addEntity(CloudEntity entity) {
        this.entities.put(entity.getRuntimeId(), entity);
    }

    public void removeEntity(CloudEntity entity) {
        this.entities.remove(entity.getRuntimeId());
    }

    public @Nullable CloudEntity getEntity(long runtimeId) {
        return this.entities.get(runtimeId);
    }

    /**
     * The entities, players among them, whose boxes meet the box.
     */
    public Collection<Entity> getNearbyEntities(BoundingBox box) {
        return getNearbyEntities(box, entity -> true);
    }

    @Override
    public Collection<Entity> getNearbyEntities(BoundingBox box, Predicate<Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (int x = (int) Math.floor(box.getMinX() - 2) >> 4; x <= (int) Math.floor(box.getMaxX() + 2) >> 4; x++) {
            for (int z = (int) Math.floor(box.getMinZ() - 2) >> 4; z <= (int) Math.floor(box.getMaxZ() + 2) >> 4; z++) {
                CloudChunk chunk = getLoadedChunk(CloudChunk.key(x, z));
                if (chunk == null) {
                    continue;
                }
                // A chunk keeps its players apart from its other entities.
                for (CloudEntity entity : Iterables.concat(chunk.getEntities(), chunk.getPlayers())) {
                    if (entity.isValid() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                        found.add(entity);
                    }
                }
            }
        }
        return found;
    }

    /**
     * As {@link #getNearbyEntities(BoundingBox)}, leaving out one entity.
     */
    public Collection<Entity> getNearbyEntities(@Nullable Entity except, BoundingBox box) {
        return getNearbyEntities(box, entity -> entity != except);
    }

    /**
     * The entities that others collide with whose boxes meet the box.
     */
    public Set<Entity> getCollidingEntities(BoundingBox box) {
        return Set.copyOf(getNearbyEntities(box, entity -> ((CloudEntity) entity).canCollide()));
    }

    /**
     * Whether any block the entity's box meets would stop it.
     */
    public boolean hasCollision(Entity entity) {
        return !getCollisionBoxes(entity.getBoundingBox()).isEmpty();
    }

    /**
     * Whether a block of the state at the position would stop the entity within the box.
     */
    public boolean hasBlockCollision(Entity entity, BlockState state, Vector3i position, BoundingBox box) {
        return state.getCollisionShape().move(position.getX(), position.getY(), position.getZ()).overlaps(box);
    }

    /**
     * Whether an entity others collide with stands where the shape would be placed at the position.
     */
    public boolean hasPlacementObstruction(VoxelShape shape, Vector3i position) {
        if (shape.isEmpty()) {
            return false;
        }
        BoundingBox bounds = shape.bounds().move(position);
        return !getNearbyEntities(bounds, entity -> ((CloudEntity) entity).canCollide() && entity.isAlive()).isEmpty();
    }

    /**
     * The collision boxes of the loaded blocks the box meets.
     */
    public List<BoundingBox> getCollisionBoxes(BoundingBox box) {
        List<BoundingBox> boxes = new ArrayList<>();
        for (int x = (int) Math.floor(box.getMinX()); x < Math.ceil(box.getMaxX()); x++) {
            for (int y = Math.max(getMinHeight(), (int) Math.floor(box.getMinY()) - 1); y < Math.min(getMaxHeight(), Math.ceil(box.getMaxY())); y++) {
                for (int z = (int) Math.floor(box.getMinZ()); z < Math.ceil(box.getMaxZ()); z++) {
                    CloudChunk chunk = getLoadedChunk(CloudChunk.key(x >> 4, z >> 4));
                    if (chunk == null) {
                        continue;
                    }
                    chunk.getBlockState(x & 0xF, y, z & 0xF, BlockLayer.PRIMARY).getCollisionShape().move(x, y, z).forEachBox(
                            (minX, minY, minZ, maxX, maxY, maxZ) -> {
                                BoundingBox block = new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
                                if (block.intersects(box)) {
                                    boxes.add(block);
                                }
                            });
                }
            }
        }
        return boxes;
    }

    /**
     * Where a ray first meets a loaded block's shape, or, as asked, a liquid; null when it meets
     * nothing.
     */
    public @Nullable BlockHitResult rayTraceBlocks(RayTraceContext context) {
        Vector3f from = context.from();
        Vector3f delta = context.to().sub(from);
        float length = (float) Math.sqrt(delta.lengthSquared());
        int steps = Math.max(1, (int) Math.ceil(length * 16));
        Vector3i last = null;
        for (int i = 0; i <= steps; i++) {
            Vector3f point = from.add(delta.mul((float) i / steps));
            Vector3i position = point.toInt();
            if (position.equals(last)) {
                continue;
            }
            last = position;
            Block block = outsideHeight(position.getY()) ? null : getLoadedBlock(position);
            if (block == null) {
                continue;
            }
            var liquid = block.getLiquid();
            boolean liquidHit = !liquid.isEmpty() && (context.fluidMode() == FluidCollisionMode.ANY
                    || context.fluidMode() == FluidCollisionMode.SOURCE_ONLY && liquid.isSource());
            VoxelShape shape = context.shapeMode() == BlockShapeMode.OUTLINE ? block.getState().getOutlineShape()
                    : block.getState().getCollisionShape();
            boolean[] inside = {false};
            Vector3f local = point.sub(position.getX(), position.getY(), position.getZ());
            shape.forEachBox((minX, minY, minZ, maxX, maxY, maxZ) -> inside[0] |= local.getX() >= minX && local.getX() <= maxX
                    && local.getY() >= minY && local.getY() <= maxY && local.getZ() >= minZ && local.getZ() <= maxZ);
            if (liquidHit || inside[0]) {
                Vector3f previous = from.add(delta.mul((float) Math.max(0, i - 1) / steps));
                return new BlockHitResult(block, entryFace(previous.toInt(), position, delta), point);
            }
        }
        return null;
    }

    private static Direction entryFace(Vector3i previous, Vector3i position, Vector3f delta) {
        Vector3i step = previous.sub(position);
        for (Direction direction : Direction.values()) {
            if (direction.relative(Vector3i.ZERO).equals(step)) {
                return direction;
            }
        }
        float x = Math.abs(delta.getX());
        float y = Math.abs(delta.getY());
        float z = Math.abs(delta.getZ());
        if (y >= x && y >= z) {
            return delta.getY() > 0 ? Direction.DOWN : Direction.UP;
        }
        if (x >= z) {
            return delta.getX() > 0 ? Direction.WEST : Direction.EAST;
        }
        return delta.getZ() > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    public EntityDroppedItem dropItem(Vector3f position, ItemStack item) {
        return dropItem(position, item, Vector3f.from(this.random.nextDouble() * 0.2 - 0.1, 0.2,
                this.random.nextDouble() * 0.2 - 0.1));
    }

    public EntityDroppedItem dropItem(Vector3i position, ItemStack item) {
        return dropItem(position.toFloat().add(0.5f, 0.5f, 0.5f), item);
    }

    /**
     * Drops the item as an entity with the motion; an empty item gives an entity that is never
     * spawned.
     */
    public EntityDroppedItem dropItem(Vector3f position, ItemStack item, Vector3f motion) {
        EntityDroppedItem dropped = CloudEntityRegistry.get().newEntity(EntityTypes.ITEM, Location.from(position, this));
        dropped.setItem(item);
        dropped.setMotion(motion);
        dropped.setPickupDelay(10);
        if (!item.isEmpty()) {
            dropped.spawn();
        }
        return dropped;
    }

    /**
     * Drops an item that came out of the block at the position.
     */
    public EntityDroppedItem dropBlockItem(Vector3i position, ItemStack item) {
        return dropItem(position, item);
    }

    /**
     * Drops an item a block at the position held.
     */
    public EntityDroppedItem dropBlockContents(Vector3i position, ItemStack item) {
        return dropBlockItem(position, item);
    }

    public void dropExpOrb(Vector3i position, int experience) {
        dropExpOrb(position.toFloat().add(0.5f, 0.5f, 0.5f), experience);
    }

    public void dropExpOrb(Vector3f position, int experience) {
        if (experience > 0) {
            EntityExperienceOrb orb = CloudEntityRegistry.get().newEntity(EntityTypes.XP_ORB, Location.from(position, this));
            orb.setExperience(experience);
            orb.spawn();
        }
    }

    /**
     * Entities in the blast are hurt and pushed the less the farther they are; blocks within its
     * power are broken, as the settings allow, and fire may be set on the ground left.
     */
    public void explode(Vector3f position, ExplosionSettings settings) {
        float power = settings.power();
        float reach = power * 2;
        addLevelSoundEvent(position, SoundEvent.EXPLODE);
        addLevelEvent(position, LevelEvent.PARTICLE_EXPLOSION, (int) power);
        DamageSource source = settings.damageSource() != null ? settings.damageSource()
                : DamageSource.builder(DamageTypes.EXPLOSION).directEntity(settings.source()).position(position).build();
        BoundingBox area = new BoundingBox(position.sub(reach, reach, reach), position.add(reach, reach, reach));
        for (Entity entity : getNearbyEntities(settings.source(), area)) {
            float distance = (float) Math.sqrt(entity.getPosition().distanceSquared(position));
            if (distance >= reach) {
                continue;
            }
            float impact = 1 - distance / reach;
            CloudEntity.applyDamage(entity, (int) ((impact * impact + impact) / 2 * 7 * reach + 1), source);
            if (entity instanceof CloudEntity cloudEntity && distance > 0) {
                float resistance = entity instanceof org.dravavex.server.entity.CloudLivingEntity living
                        ? living.getExplosionKnockbackResistance() : 0;
                cloudEntity.setMotion(cloudEntity.getMotion().add(entity.getPosition().sub(position).normalize()
                        .mul(impact * (1 - resistance))));
            }
        }
        if (settings.blockInteraction() == ExplosionBlockInteraction.KEEP) {
            return;
        }
        int radius = (int) Math.ceil(power);
        Vector3i center = position.toInt();
        List<Vector3i> broken = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Vector3i target = center.add(x, y, z);
                    if (x * x + y * y + z * z > power * power || outsideHeight(target.getY())) {
                        continue;
                    }
                    BlockState state = getBlockState(target);
                    if (state != BlockStates.AIR && !state.getType().isLiquid() && state.getHardness() >= 0) {
                        broken.add(target);
                    }
                }
            }
        }
        // A block the explosion spares stays, and no fire is set in its place.
        broken.removeIf(target -> {
            Block block = getBlock(target);
            return !block.requireComponent(BlockComponents.ON_EXPLOSION_HIT).execute(block, settings, position);
        });
        for (Vector3i target : broken) {
            setBlockState(target, BlockStates.AIR);
        }
        if (settings.fire()) {
            for (Vector3i target : broken) {
                if (this.random.nextInt(3) == 0 && getBlockState(target.add(0, -1, 0)).isSolid()) {
                    setBlockState(target, org.dravavex.api.block.BlockTypes.FIRE.getDefaultState());
                }
            }
        }
    }

    /**
     * Sends both layers of the blocks, chunk by chunk, to the players who see each chunk.
     */
    private void sendBlocks(List<Vector3i> positions, Set<UpdateBlockPacket.Flag> flags) {
        Map<Long, List<Block>> byChunk = new LinkedHashMap<>();
        for (Vector3i position : positions) {
            byChunk.computeIfAbsent(CloudChunk.key(position.getX() >> 4, position.getZ() >> 4), key -> new ArrayList<>())
                    .add(getBlock(position));
        }
        byChunk.forEach((key, blocks) -> {
            CloudPlayer[] audience = getChunkViewers(CloudChunk.fromKeyX(key), CloudChunk.fromKeyZ(key)).toArray(CloudPlayer[]::new);
            if (audience.length > 0) {
                BlockUpdateBatch.capture(blocks.toArray(Block[]::new), flags, BlockPalette.INSTANCE::getDefinition)
                        .deliver(audience, (player, packet) -> ((CloudPlayer) player).sendPacket(packet));
            }
        });
    }

    /**
     * The players of the level who see the chunk: those within their view distance of it. Block
     * changes, and block-entity updates, go to them.
     */
    public List<CloudPlayer> getChunkViewers(int chunkX, int chunkZ) {
        List<CloudPlayer> viewers = new ArrayList<>();
        for (CloudChunk chunk : this.chunks.values()) {
            for (CloudPlayer player : chunk.getPlayers()) {
                if (player.isChunkSent(chunkX, chunkZ)) {
                    viewers.add(player);
                }
            }
        }
        return viewers;
    }

    /**
     * The players standing in this level, by their unique id.
     */
    public Map<java.util.UUID, CloudPlayer> getPlayers() {
        Map<java.util.UUID, CloudPlayer> players = new java.util.LinkedHashMap<>();
        for (CloudChunk chunk : this.chunks.values()) {
            chunk.getPlayers().forEach(player -> players.put(player.getServerId(), player));
        }
        return players;
    }

    // endregion
    // region Effects heard and seen

    /**
     * Sends the packet to the players who see the chunk of the position.
     */
    public void addChunkPacket(Vector3f position, BedrockPacket packet) {
        CloudServer.broadcastPacket(getChunkViewers(position.getFloorX() >> 4, position.getFloorZ() >> 4), packet);
    }

    public void addChunkPacket(Vector3i position, BedrockPacket packet) {
        addChunkPacket(position.toFloat(), packet);
    }

    public void addLevelEvent(Vector3f position, LevelEvent event, int data) {
        addChunkPacket(position, LevelEffectPacketFactory.event(position, event, data));
    }

    public void addLevelSoundEvent(Vector3f position, SoundEvent sound) {
        addLevelSoundEvent(position, sound, -1, null);
    }

    public void addLevelSoundEvent(Vector3i position, SoundEvent sound) {
        addLevelSoundEvent(position.toFloat().add(0.5f, 0.5f, 0.5f), sound);
    }

    public void addLevelSoundEvent(Vector3f position, SoundEvent sound, int extraData) {
        addLevelSoundEvent(position, sound, extraData, null);
    }

    public void addLevelSoundEvent(Vector3i position, SoundEvent sound, int extraData) {
        addLevelSoundEvent(position.toFloat().add(0.5f, 0.5f, 0.5f), sound, extraData, null);
    }

    /**
     * A sound the client knows as an event; the entity type, if given, picks its variant.
     */
    public void addLevelSoundEvent(Vector3f position, SoundEvent sound, int extraData, @Nullable EntityType<?> entityType) {
        LevelSoundEventPacket packet = new LevelSoundEventPacket();
        packet.setSound(sound);
        packet.setPosition(position);
        packet.setExtraData(extraData);
        packet.setIdentifier(entityType == null ? "" : entityType.getId().toString());
        addChunkPacket(position, packet);
    }

    /**
     * Shows the particle at the position to the players of its chunk, as many times as the emission
     * asks, spread about the position.
     */
    public void spawnParticle(ParticleEmission emission, Vector3f position) {
        List<CloudPlayer> viewers = getChunkViewers(position.getFloorX() >> 4, position.getFloorZ() >> 4);
        for (int i = 0; i < emission.count(); i++) {
            Vector3f spread = emission.spread();
            SpawnParticleEffectPacket packet = new SpawnParticleEffectPacket();
            packet.setDimensionId(getDimension());
            packet.setIdentifier(emission.type().identifier());
            packet.setPosition(position.add((float) this.random.nextGaussian() * spread.getX(),
                    (float) this.random.nextGaussian() * spread.getY(), (float) this.random.nextGaussian() * spread.getZ()));
            CloudServer.broadcastPacket(viewers, packet);
        }
    }

    public void playSound(Vector3f position, SoundType sound) {
        playSound(position, new SoundPlayback(sound, 1, 1));
    }

    public void playSound(Vector3i position, SoundType sound) {
        playSound(position.toFloat().add(0.5f, 0.5f, 0.5f), sound);
    }

    public void playSound(Vector3i position, SoundType sound, float volume, float pitch) {
        playSound(position.toFloat().add(0.5f, 0.5f, 0.5f), new SoundPlayback(sound, volume, pitch));
    }

    public void playSound(Vector3f position, SoundType sound, float volume, float pitch) {
        playSound(position, new SoundPlayback(sound, volume, pitch));
    }

    public void playSound(Vector3f position, SoundPlayback playback) {
        addChunkPacket(position, SoundPacketFactory.play(playback, position));
    }

    /**
     * The number of ticks the level has run.
     */
    public int getCurrentTick() {
        return (int) this.currentTick;
    }

    public Difficulty getDifficulty() {
        return this.server.getDifficulty();
    }

    public RandomGenerator getRandom() {
        return this.random;
    }

    // endregion

    /**
     * Keeps the stored time with the clock's.
     */
    public void synchronizeDaylightTime() {
        this.data.setTime(this.clock.getTotalTicks());
    }

    /**
     * Players are told the clock's pace once they can join; the level has nothing else to change.
     */
    public void synchronizeDaylightSettings() {
    }

    /**
     * Stores the changed chunks and the level data.
     */
    public void save() {
        new ArrayList<>(this.chunks.values()).forEach(this::saveChunk);
        this.data.setTime(this.clock.getTotalTicks());
        this.data.setDaylightCycle(this.gameRules.get(GameRules.DO_DAYLIGHT_CYCLE));
        this.provider.saveLevelData(this.data).join();
    }

    /**
     * Saves and closes the level's storage and light.
     */
    public void close() {
        try {
            save();
        } finally {
            this.lightScheduler.close();
            this.lightExecutor.shutdown();
            try {
                this.provider.close();
            } catch (IOException e) {
                log.error("Unable to close the storage of level '{}'", this.id, e);
            }
        }
    }

    private record NeighbourUpdate(Vector3i source, @Nullable Direction except, boolean redstone) {
    }

    private record ScheduledUpdate(Vector3i position, BlockType type, long tick, long order) implements Comparable<ScheduledUpdate> {

        @Override
        public int compareTo(ScheduledUpdate other) {
            int byTick = Long.compare(this.tick, other.tick);
            return byTick != 0 ? byTick : Long.compare(this.order, other.order);
        }
    }
}
