/*
 * Maps each block entity type to the way its entities are built, the id they are saved under and
 * the block types that may carry them, and maps each saved id back to its type. The private
 * constructor fills both maps once through register, and the single instance serves every lookup
 * after that. newEntity and load both build through create, which finds the type's factory and
 * makes an entity for a chunk and position. load also finds the type from the tag's id and then
 * reads the entity's own data. isValid and getPersistentId read the same definitions.
 */
package org.dravavex.server.registry;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.registry.BlockEntityRegistry;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.blockentity.BannerBlockEntity;
import org.dravavex.server.blockentity.BarrelBlockEntity;
import org.dravavex.server.blockentity.BaseBlockEntity;
import org.dravavex.server.blockentity.BeaconBlockEntity;
import org.dravavex.server.blockentity.BellBlockEntity;
import org.dravavex.server.blockentity.BrewingStandBlockEntity;
import org.dravavex.server.blockentity.CampfireBlockEntity;
import org.dravavex.server.blockentity.CauldronBlockEntity;
import org.dravavex.server.blockentity.ChestBlockEntity;
import org.dravavex.server.blockentity.ComparatorBlockEntity;
import org.dravavex.server.blockentity.ConduitBlockEntity;
import org.dravavex.server.blockentity.DaylightDetectorBlockEntity;
import org.dravavex.server.blockentity.DispenserBlockEntity;
import org.dravavex.server.blockentity.EnchantingTableBlockEntity;
import org.dravavex.server.blockentity.EnderChestBlockEntity;
import org.dravavex.server.blockentity.FlowerPotBlockEntity;
import org.dravavex.server.blockentity.FurnaceBlockEntity;
import org.dravavex.server.blockentity.HopperBlockEntity;
import org.dravavex.server.blockentity.ItemFrameBlockEntity;
import org.dravavex.server.blockentity.JukeboxBlockEntity;
import org.dravavex.server.blockentity.LecternBlockEntity;
import org.dravavex.server.blockentity.NoteBlockEntity;
import org.dravavex.server.blockentity.ShulkerBoxBlockEntity;
import org.dravavex.server.blockentity.SkullBlockEntity;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.chunk.CloudChunk;

/**
 * The block entity types of the server, each with the class its block entities are made of, the id
 * they are stored under and the block types they belong to.
 */
@Log4j2
public final class CloudBlockEntityRegistry implements BlockEntityRegistry {

    /**
     * Made when the class loads; the constructor calls CloudBlockRegistry.get() for the shulker
     * box types, so the block registry is built first if it doesn't exist yet.
     */
    private static final CloudBlockEntityRegistry INSTANCE = new CloudBlockEntityRegistry();

    /**
     * Keyed by object identity, so a type matches only the very object registered, not one that is
     * merely equal.
     */
    private final Map<BlockEntityType<?>, Definition> definitions = new IdentityHashMap<>();
    /**
     * The reverse of the stored ids, used when reading saved tags; ids match case-sensitively,
     * e.g. Chest.
     */
    private final Map<String, BlockEntityType<?>> byPersistentId = new HashMap<>();

    private CloudBlockEntityRegistry() {
        // Each type gets one definition; the set names every block type a block entity of that
        // type may belong to.
        register(BlockEntityTypes.BANNER, "Banner", BannerBlockEntity::new, Set.of(BlockTypes.STANDING_BANNER, BlockTypes.WALL_BANNER));
        register(BlockEntityTypes.BARREL, "Barrel", BarrelBlockEntity::new, Set.of(BlockTypes.BARREL));
        register(BlockEntityTypes.BEACON, "Beacon", BeaconBlockEntity::new, Set.of(BlockTypes.BEACON));
        register(BlockEntityTypes.BELL, "Bell", BellBlockEntity::new, Set.of(BlockTypes.BELL));
        register(BlockEntityTypes.BREWING_STAND, "BrewingStand", BrewingStandBlockEntity::new, Set.of(BlockTypes.BREWING_STAND));
        register(BlockEntityTypes.CAMPFIRE, "Campfire", CampfireBlockEntity::new, Set.of(BlockTypes.CAMPFIRE, BlockTypes.SOUL_CAMPFIRE));
        register(BlockEntityTypes.CAULDRON, "Cauldron", CauldronBlockEntity::new, Set.of(BlockTypes.CAULDRON));
        // Both chest types take their block sets from VanillaChestBlocks, asked by entity type.
        register(BlockEntityTypes.CHEST, "Chest", ChestBlockEntity::new, VanillaChestBlocks.blocksFor(BlockEntityTypes.CHEST));
        register(BlockEntityTypes.COMPARATOR, "Comparator", ComparatorBlockEntity::new,
                Set.of(BlockTypes.POWERED_COMPARATOR, BlockTypes.UNPOWERED_COMPARATOR));
        register(BlockEntityTypes.CONDUIT, "Conduit", ConduitBlockEntity::new, Set.of(BlockTypes.CONDUIT));
        register(BlockEntityTypes.DAYLIGHT_DETECTOR, "DaylightDetector", DaylightDetectorBlockEntity::new,
                Set.of(BlockTypes.DAYLIGHT_DETECTOR, BlockTypes.DAYLIGHT_DETECTOR_INVERTED));
        register(BlockEntityTypes.DISPENSER, "Dispenser", DispenserBlockEntity::new, Set.of(BlockTypes.DISPENSER));
        // Stored ids need not match the type constants: this one is EnchantTable, and the note
        // block's is Music.
        register(BlockEntityTypes.ENCHANTING_TABLE, "EnchantTable", EnchantingTableBlockEntity::new, Set.of(BlockTypes.ENCHANTING_TABLE));
        register(BlockEntityTypes.ENDER_CHEST, "EnderChest", EnderChestBlockEntity::new, VanillaChestBlocks.blocksFor(BlockEntityTypes.ENDER_CHEST));
        register(BlockEntityTypes.FLOWER_POT, "FlowerPot", FlowerPotBlockEntity::new, Set.of(BlockTypes.FLOWER_POT));
        register(BlockEntityTypes.FURNACE, "Furnace", FurnaceBlockEntity::new, Set.of(BlockTypes.FURNACE, BlockTypes.LIT_FURNACE));
        // Glow item frames share the item frame class but have their own stored id, so each reads
        // back as its own type.
        register(BlockEntityTypes.GLOW_ITEM_FRAME, "GlowItemFrame", ItemFrameBlockEntity::new, Set.of(BlockTypes.GLOW_FRAME));
        register(BlockEntityTypes.HOPPER, "Hopper", HopperBlockEntity::new, Set.of(BlockTypes.HOPPER));
        register(BlockEntityTypes.ITEM_FRAME, "ItemFrame", ItemFrameBlockEntity::new, Set.of(BlockTypes.FRAME));
        register(BlockEntityTypes.JUKEBOX, "Jukebox", JukeboxBlockEntity::new, Set.of(BlockTypes.JUKEBOX));
        register(BlockEntityTypes.LECTERN, "Lectern", LecternBlockEntity::new, Set.of(BlockTypes.LECTERN));
        register(BlockEntityTypes.NOTE_BLOCK, "Music", NoteBlockEntity::new, Set.of(BlockTypes.NOTE_BLOCK));
        // Every block type whose id name ends in shulker_box gets this type, e.g. red_shulker_box
        // and shulker_box itself.
        register(BlockEntityTypes.SHULKER_BOX, "ShulkerBox", ShulkerBoxBlockEntity::new, CloudBlockRegistry.get().getTypes().stream()
                .filter(type -> type.getId().getName().endsWith("shulker_box"))
                .collect(Collectors.toUnmodifiableSet()));
        register(BlockEntityTypes.SKULL, "Skull", SkullBlockEntity::new, Set.of(BlockTypes.SKELETON_SKULL, BlockTypes.WITHER_SKELETON_SKULL,
                BlockTypes.ZOMBIE_HEAD, BlockTypes.PLAYER_HEAD, BlockTypes.CREEPER_HEAD, BlockTypes.DRAGON_HEAD, BlockTypes.PIGLIN_HEAD));
    }

    public static CloudBlockEntityRegistry get() {
        return INSTANCE;
    }

    /**
     * Writes both maps; registering a type or id again would overwrite the earlier entry without
     * error.
     */
    private void register(BlockEntityType<?> type, String persistentId, Factory factory, Set<BlockType> blocks) {
        this.definitions.put(type, new Definition(persistentId, factory, blocks));
        this.byPersistentId.put(persistentId, type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T newEntity(BlockEntityType<? super T> type, Block block) {
        Vector3i position = block.getPosition();
        // The level must be a CloudLevel or the cast fails; shifting by 4 divides by 16 rounding
        // down, so x = -1 lies in chunk -1 and x = 17 in chunk 1.
        CloudChunk chunk = ((CloudLevel) block.getLevel()).getChunk(position.getX() >> 4, position.getZ() >> 4);
        // The cast to T is unchecked; the object returned is whatever the type's factory builds.
        return (T) this.create(type, chunk, position);
    }

    private BaseBlockEntity create(BlockEntityType<?> type, CloudChunk chunk, Vector3i position) {
        Definition definition = this.definitions.get(type);
        // A type never registered fails with IllegalArgumentException.
        Preconditions.checkArgument(definition != null, "Block entities of type %s cannot be made", type);
        // The type is handed to the factory so a class shared by two types, such as the item frame
        // class, knows which of them it is.
        return definition.factory().create(type, chunk, position);
    }

    /**
     * A block entity read from its stored tag into its chunk, or null for a tag of an unknown id.
     */
    public @Nullable BaseBlockEntity load(NbtMap tag, CloudChunk chunk) {
        // A tag without an id is looked up with a fallback id, and a lookup that finds no type
        // takes the unknown branch.
        BlockEntityType<?> type = this.byPersistentId.get(tag.getString("id", ""));
        if (type == null) {
            // Returning null instead of throwing lets the rest of the chunk load.
            log.warn("Level '{}': skipped a stored block entity of unknown id {}", chunk.getLevel().getId(), tag.getString("id", ""));
            return null;
        }
        // The position comes from the tag's x, y and z.
        BaseBlockEntity blockEntity = this.create(type, chunk, Vector3i.from(tag.getInt("x"), tag.getInt("y"), tag.getInt("z")));
        // Type-specific fields are read only after construction, when the entity already has its
        // chunk and position.
        blockEntity.loadAdditionalData(tag);
        return blockEntity;
    }

    /**
     * Whether a block entity of the type belongs to a block in the state.
     */
    public boolean isValid(BlockEntityType<?> type, BlockState state) {
        Definition definition = this.definitions.get(type);
        // False both for an unregistered type and for a block not in the type's set; only the
        // state's block type counts, not its traits.
        return definition != null && definition.blocks().contains(state.getType());
    }

    /**
     * The id block entities of the type are stored under, such as {@code Chest}.
     */
    public String getPersistentId(BlockEntityType<?> type) {
        Definition definition = this.definitions.get(type);
        // An unregistered type fails with IllegalArgumentException instead of returning null.
        Preconditions.checkArgument(definition != null, "Unknown block entity type %s", type);
        return definition.persistentId();
    }

    @FunctionalInterface
    private interface Factory {

        /**
         * Shaped like the block entity constructors, so each class registers by constructor
         * reference.
         */
        BaseBlockEntity create(BlockEntityType<?> type, Chunk chunk, Vector3i position);
    }

    private record Definition(String persistentId, Factory factory, Set<BlockType> blocks) {
    }
}
