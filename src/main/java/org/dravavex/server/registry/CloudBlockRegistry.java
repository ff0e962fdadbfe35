package org.dravavex.server.registry;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponent;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.NoteBlockInstrument;
import org.dravavex.api.block.component.BlockExplosionHandler;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.BlockSupportShapeHandler;
import org.dravavex.api.block.component.BooleanBlockHandler;
import org.dravavex.api.block.component.BooleanBlockStateHandler;
import org.dravavex.api.block.component.CollisionShapeHandler;
import org.dravavex.api.block.component.ComparatorOutputHandler;
import org.dravavex.api.block.component.IgnitedStateHandler;
import org.dravavex.api.block.component.LightOcclusionShapeHandler;
import org.dravavex.api.block.component.RedstoneConnectionHandler;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.ReplaceBlockHandler;
import org.dravavex.api.block.component.ResourceCountBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.VoxelShapeBlockHandler;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.api.util.Identifier;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.block.component.DefaultBlockHandlers;
import org.dravavex.server.block.component.DefaultBlockPlaceHandler;
import org.dravavex.server.block.component.DefaultPlacementStateHandler;
import org.dravavex.server.level.collision.CloudVoxelShapes;

/**
 * The block types of the server, made once from {@link VanillaBlockTypes#create()}, with the
 * components each type is configured with. Keys asked of any block have a default for every type.
 */
@Log4j2
public class CloudBlockRegistry implements BlockRegistry {

    // region Defaults of the keys, among them the hooks of placing, using, breaking and what happens to a block

    private static final Map<BlockComponent<?>, Object> DEFAULTS = Map.ofEntries(
            Map.entry(BlockComponents.CAN_SURVIVE, (SurviveBlockHandler) block -> true),
            Map.entry(BlockComponents.CAN_BE_REPLACED, (ReplaceBlockHandler) (block, placement, context) -> block.getState().isReplaceable()),
            Map.entry(BlockComponents.GET_REDSTONE_SIGNAL, (RedstoneSignalHandler) (block, face) -> 0),
            Map.entry(BlockComponents.GET_DIRECT_REDSTONE_SIGNAL, (RedstoneSignalHandler) (block, face) -> 0),
            Map.entry(BlockComponents.CONDUCTS_REDSTONE, (BooleanBlockStateHandler) BlockState::isSolid),
            Map.entry(BlockComponents.NOTE_BLOCK_INSTRUMENT, NoteBlockInstrument.HARP),
            // Light passes every face; opaque blocks stop it by their dampening.
            Map.entry(BlockComponents.GET_LIGHT_OCCLUSION_SHAPE, (LightOcclusionShapeHandler) state -> CloudVoxelShapes.empty()),
            // The hooks of placing, using, breaking and what happens to a block.
            Map.entry(BlockComponents.RESOLVE_PLACEMENT_STATE, DefaultPlacementStateHandler.INSTANCE),
            Map.entry(BlockComponents.ON_PLACE, new DefaultBlockPlaceHandler()),
            Map.entry(BlockComponents.CAN_BE_PLACED, (BooleanBlockHandler) block -> true),
            Map.entry(BlockComponents.GET_LOOT, DefaultBlockHandlers.GET_LOOT),
            // A creative player's break drops nothing.
            Map.entry(BlockComponents.GET_CREATIVE_LOOT, (BlockLootHandler) (block, context) -> List.of()),
            Map.entry(BlockComponents.GET_RESOURCE_COUNT, (ResourceCountBlockHandler) (block, random, bonusLevel) -> 1),
            Map.entry(BlockComponents.GET_PICK_BLOCK, DefaultBlockHandlers.GET_PICK_BLOCK),
            Map.entry(BlockComponents.ON_DESTROY, DefaultBlockHandlers.DESTROY),
            Map.entry(BlockComponents.ON_EXPLOSION_HIT, (BlockExplosionHandler) (block, explosion, origin) -> true),
            // An entity is inside a block when its box meets the block's cell.
            Map.entry(BlockComponents.INSIDE_SHAPE, (VoxelShapeBlockHandler) (state, context) -> CloudVoxelShapes.block()),
            // Negative: the block gives a comparator nothing of its own, so the comparator reads its signal.
            Map.entry(BlockComponents.GET_COMPARATOR_OUTPUT, (ComparatorOutputHandler) block -> -1),
            Map.entry(BlockComponents.CONNECTS_TO_REDSTONE_WIRE, (RedstoneConnectionHandler) (block, direction) -> false),
            Map.entry(BlockComponents.IS_SOLID_SUPPORT, (BooleanBlockStateHandler) BlockState::isSolid),
            Map.entry(BlockComponents.GET_IGNITED_STATE, (IgnitedStateHandler) CloudBlockRegistry::ignitedState),
            Map.entry(BlockComponents.GET_COLLISION_SHAPE, (CollisionShapeHandler) (state, context, collision) -> state.getCollisionShape()),
            Map.entry(BlockComponents.GET_SUPPORT_SHAPE, (BlockSupportShapeHandler) (state, context) -> state.getCollisionShape())
    );

    /**
     * An extinguished block relit, an unlit one lit; null for a block that has neither trait to
     * turn.
     */
    private static @Nullable BlockState ignitedState(Block block) {
        BlockState state = block.getState();
        if (state.getTraits().containsKey(BlockTraits.IS_EXTINGUISHED) && state.ensureTrait(BlockTraits.IS_EXTINGUISHED)) {
            return state.withTrait(BlockTraits.IS_EXTINGUISHED, false);
        }
        if (state.getTraits().containsKey(BlockTraits.IS_LIT) && !state.ensureTrait(BlockTraits.IS_LIT)) {
            return state.withTrait(BlockTraits.IS_LIT, true);
        }
        return null;
    }

    // endregion

    private static @Nullable CloudBlockRegistry instance;

    private final Map<Identifier, BlockType> types;
    private final Map<BlockType, Map<BlockComponent<?>, Object>> components = new IdentityHashMap<>();

    private CloudBlockRegistry() {
        this.types = VanillaBlockTypes.create();
        // Installed before anything reads BlockTypes, whose constants are looked up here.
        BlockRegistry.install(this);
        BlockPalette.INSTANCE.load(this.types.values());
        VanillaNoteBlockInstruments.configure(this);
        VanillaBlockBehaviorsAF.configure(this);
        VanillaBlockBehaviorsGZ.configure(this);
        log.info("Block registry built: {} block types, {} palette states", this.types.size(), BlockPalette.INSTANCE.size());
    }

    /**
     * The registry of this process, made on the first call.
     */
    public static synchronized CloudBlockRegistry get() {
        if (instance == null) {
            instance = new CloudBlockRegistry();
        }
        return instance;
    }

    @Override
    public Optional<BlockType> getType(Identifier id) {
        return Optional.ofNullable(this.types.get(id));
    }

    /**
     * The default state of the type of the id, or null when no type has it.
     */
    public @Nullable BlockState getBlock(Identifier id) {
        BlockType type = this.types.get(id);
        return type == null ? null : type.getDefaultState();
    }

    @Override
    public Collection<BlockType> getTypes() {
        return this.types.values();
    }

    public Configuration configure(BlockType type) {
        Preconditions.checkArgument(this.types.get(type.getId()) == type, "Block type is not registered: %s", type);
        return new Configuration(this.components.computeIfAbsent(type, t -> new IdentityHashMap<>()));
    }

    @Override
    public <T> T requireComponent(BlockType type, BlockComponent<T> key) {
        T value = getComponent(type, key);
        Preconditions.checkArgument(value != null, "Block type %s has no component %s", type, key.id());
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T getComponent(BlockType type, BlockComponent<T> key) {
        Map<BlockComponent<?>, Object> own = this.components.getOrDefault(type, Map.of());
        return (T) (own.containsKey(key) ? own.get(key) : DEFAULTS.get(key));
    }

    /**
     * Sets components of one block type.
     */
    public record Configuration(Map<BlockComponent<?>, Object> components) {

        public <T> Configuration set(BlockComponent<T> key, T value) {
            this.components.put(key, Preconditions.checkNotNull(value, "value"));
            return this;
        }
    }
}
