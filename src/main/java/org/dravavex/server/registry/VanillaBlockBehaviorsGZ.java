/*
 * Attaches behaviour handlers to block types by calling registry.configure(type) and chaining
 * set(component, handler) for each component a type needs. Types are handled one at a time, and
 * shared handlers are applied through small loops or the growingVine helper. A final pass walks
 * every type already in the registry and picks types by name suffix, trait or tag for lanterns,
 * stairs, shelves, slabs, buttons, pressure plates and shulker boxes. That pass also asks
 * BlockPalette.INSTANCE for each state's geometry. The palette must therefore be loaded before
 * configure runs, or no type gets the model-offset shapes.
 */
package org.dravavex.server.registry;

import java.util.Map;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.component.BooleanBlockStateHandler;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.server.block.BlockGeometryData;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.block.CloudBlockType;
import org.dravavex.server.block.component.ContainerBlockHandlers;
import org.dravavex.server.block.component.FallingBlockHandlers;
import org.dravavex.server.block.component.GrindstoneBlockHandlers;
import org.dravavex.server.block.component.GrowingVines;
import org.dravavex.server.block.component.IceCrystalBlockHandlers;
import org.dravavex.server.block.component.IcicleBlockHandlers;
import org.dravavex.server.block.component.InfestedBlockHandlers;
import org.dravavex.server.block.component.ItemFrameBlockHandlers;
import org.dravavex.server.block.component.JukeboxBlockHandlers;
import org.dravavex.server.block.component.KelpBlockHandlers;
import org.dravavex.server.block.component.LadderBlockHandlers;
import org.dravavex.server.block.component.LanternBlockHandlers;
import org.dravavex.server.block.component.LecternBlockHandlers;
import org.dravavex.server.block.component.LeverBlockHandlers;
import org.dravavex.server.block.component.LightOcclusionBlockHandlers;
import org.dravavex.server.block.component.LilyPadBlockHandlers;
import org.dravavex.server.block.component.MangrovePropaguleBlockHandlers;
import org.dravavex.server.block.component.ModelOffsetShapeHandler;
import org.dravavex.server.block.component.NoteBlockHandlers;
import org.dravavex.server.block.component.PointedDripstoneBlockHandlers;
import org.dravavex.server.block.component.RedstoneConnectionHandlers;
import org.dravavex.server.block.component.RedstoneWireBlockHandlers;
import org.dravavex.server.block.component.ScaffoldingBlockHandlers;
import org.dravavex.server.block.component.SeaPickleBlockHandlers;
import org.dravavex.server.block.component.ShulkerBoxBlockHandlers;
import org.dravavex.server.block.component.SkullBlockHandlers;
import org.dravavex.server.block.component.SmallDripleafBlockHandlers;
import org.dravavex.server.block.component.VegetationBlockHandlers;
import org.dravavex.server.block.component.VineBlockHandlers;
import org.dravavex.server.container.screen.CloudGrindstoneContainerScreen;
import org.dravavex.server.container.screen.CloudHopperContainerScreen;
import org.dravavex.server.container.screen.CloudLoomContainerScreen;
import org.dravavex.server.container.screen.CloudStonecutterContainerScreen;

import static org.dravavex.api.block.BlockComponents.*;
import static org.dravavex.api.block.BlockTypes.*;

/**
 * Attaches the behaviours of the block types from G to Z (with the lever, their redstone source) to
 * their types, type by type. Runs once the palette is loaded, since the model offsets come from its
 * geometry.
 */
@UtilityClass
public class VanillaBlockBehaviorsGZ {

    /**
     * Predicate that answers false for every state, whatever its properties. It is shared by the
     * blocks given CONDUCTS_REDSTONE further down.
     */
    private static final BooleanBlockStateHandler NEVER = state -> false;

    /**
     * Runs every configuration in one pass over the given registry. The closing loop only sees the
     * types returned by registry.getTypes() at the time of the call, so a type registered
     * afterwards gets none of the name, trait or tag based handlers.
     */
    public static void configure(CloudBlockRegistry registry) {
        // Neighbour changes reuse the same survival rule as CAN_SURVIVE, wrapped by checkSurvival,
        // so placement and later updates judge support alike. USE receives the grindstone screen's
        // constructor as the factory for the screen it opens.
        registry.configure(GRINDSTONE)
                .set(RESOLVE_PLACEMENT_STATE, GrindstoneBlockHandlers.RESOLVE_PLACEMENT_STATE)
                .set(CAN_SURVIVE, GrindstoneBlockHandlers.CAN_SURVIVE)
                .set(ON_NEIGHBOUR_CHANGED, VegetationBlockHandlers.checkSurvival(GrindstoneBlockHandlers.CAN_SURVIVE))
                .set(ON_LIQUID_CHANGED, GrindstoneBlockHandlers.ON_LIQUID_CHANGED)
                .set(USE, ContainerBlockHandlers.opening(CloudGrindstoneContainerScreen::new));

        // A neighbour change schedules the update whose tick breaks an unsupported vine; random ticks grow it.
        growingVine(registry, GrowingVines.TWISTING, TWISTING_VINES);
        growingVine(registry, GrowingVines.WEEPING, WEEPING_VINES);
        // All three cave vine types share the CAVE growth parameters, loot and pick block.
        // growingVine returns the configuration, so those two setters chain straight onto it.
        for (BlockType type : new BlockType[]{CAVE_VINES, CAVE_VINES_BODY_WITH_BERRIES, CAVE_VINES_HEAD_WITH_BERRIES}) {
            growingVine(registry, GrowingVines.CAVE, type)
                    .set(GET_LOOT, GrowingVines.CAVE_LOOT)
                    .set(GET_PICK_BLOCK, GrowingVines.PICK_CAVE_VINE);
        }
        // Configured again after the loop so that only the two berry-bearing variants, not plain
        // CAVE_VINES, can be used to harvest berries.
        registry.configure(CAVE_VINES_BODY_WITH_BERRIES).set(USE, GrowingVines.HARVEST_BERRIES);
        registry.configure(CAVE_VINES_HEAD_WITH_BERRIES).set(USE, GrowingVines.HARVEST_BERRIES);

        registry.configure(ICE_CRYSTAL)
                .set(RESOLVE_PLACEMENT_STATE, IceCrystalBlockHandlers.RESOLVE_PLACEMENT_STATE)
                .set(CAN_SURVIVE, IceCrystalBlockHandlers.CAN_SURVIVE)
                .set(ON_NEIGHBOUR_CHANGED, IceCrystalBlockHandlers.ON_NEIGHBOUR_CHANGED);

        // The icicle falls through the shared falling-block handler, with the glass sound passed
        // for both of its sound arguments.
        registry.configure(ICICLE)
                .set(RESOLVE_PLACEMENT_STATE, IcicleBlockHandlers.RESOLVE_PLACEMENT_STATE)
                .set(ON_RANDOM_TICK, IcicleBlockHandlers.ON_RANDOM_TICK)
                .set(START_FALLING, FallingBlockHandlers.startFalling(SoundTypes.RANDOM_GLASS, SoundTypes.RANDOM_GLASS, 2, 40));

        // Pairs each ordinary block with its infested variant. Map.of takes at most ten pairs and
        // throws IllegalArgumentException on a duplicate key, so the seven pairs here must stay
        // distinct. Its iteration order is unspecified, but each pair touches only its own two
        // types, so the order does not matter.
        Map<BlockType, BlockType> infested = Map.of(STONE, INFESTED_STONE, COBBLESTONE, INFESTED_COBBLESTONE,
                STONE_BRICKS, INFESTED_STONE_BRICKS, MOSSY_STONE_BRICKS, INFESTED_MOSSY_STONE_BRICKS,
                CRACKED_STONE_BRICKS, INFESTED_CRACKED_STONE_BRICKS, CHISELED_STONE_BRICKS, INFESTED_CHISELED_STONE_BRICKS,
                DEEPSLATE, INFESTED_DEEPSLATE);
        // Links each pair in both directions: the host learns its INFESTED_VARIANT, and the
        // variant learns its INFESTATION_HOST along with the infested loot, break and explosion
        // handlers.
        infested.forEach((host, variant) -> {
            registry.configure(host).set(INFESTED_VARIANT, variant);
            registry.configure(variant)
                    .set(INFESTATION_HOST, host)
                    .set(GET_LOOT, InfestedBlockHandlers.GET_LOOT)
                    .set(AFTER_BREAK, InfestedBlockHandlers.AFTER_BREAK)
                    .set(ON_EXPLOSION_HIT, InfestedBlockHandlers.ON_EXPLOSION_HIT);
        });

        // Plain and glow frames share one full set of item frame handlers, from placement through
        // removal and destruction.
        for (BlockType frame : new BlockType[]{FRAME, GLOW_FRAME}) {
            registry.configure(frame)
                    .set(RESOLVE_PLACEMENT_STATE, ItemFrameBlockHandlers.RESOLVE_PLACEMENT_STATE)
                    .set(CAN_SURVIVE, ItemFrameBlockHandlers.CAN_SURVIVE)
                    .set(ON_PLACE, ItemFrameBlockHandlers.ON_PLACE)
                    .set(USE, ItemFrameBlockHandlers.USE)
                    .set(ATTACK, ItemFrameBlockHandlers.ATTACK)
                    .set(ON_NEIGHBOUR_CHANGED, ItemFrameBlockHandlers.ON_NEIGHBOUR_CHANGED)
                    .set(ON_EXPLOSION_HIT, ItemFrameBlockHandlers.ON_EXPLOSION_HIT)
                    .set(ON_PROJECTILE_HIT, ItemFrameBlockHandlers.ON_PROJECTILE_HIT)
                    .set(GET_LOOT, ItemFrameBlockHandlers.GET_LOOT)
                    .set(ON_REMOVE, ItemFrameBlockHandlers.ON_REMOVE)
                    .set(ON_DESTROY, ItemFrameBlockHandlers.ON_DESTROY);
        }

        registry.configure(HOPPER).set(USE, ContainerBlockHandlers.opening(CloudHopperContainerScreen::new));

        // The jukebox answers both comparator output and redstone signal queries, and it is listed
        // again below among the sources that wire connects to.
        registry.configure(JUKEBOX)
                .set(ON_ADDED, JukeboxBlockHandlers.ON_ADDED)
                .set(ON_REMOVE, JukeboxBlockHandlers.ON_REMOVE)
                .set(USE, JukeboxBlockHandlers.USE)
                .set(GET_COMPARATOR_OUTPUT, JukeboxBlockHandlers.GET_COMPARATOR_OUTPUT)
                .set(GET_REDSTONE_SIGNAL, JukeboxBlockHandlers.GET_REDSTONE_SIGNAL);

        // A neighbour change schedules the update whose tick breaks kelp that lost its support.
        registry.configure(KELP)
                .set(RESOLVE_PLACEMENT_STATE, KelpBlockHandlers.RESOLVE_PLACEMENT_STATE)
                .set(CAN_SURVIVE, KelpBlockHandlers.CAN_SURVIVE)
                .set(ON_NEIGHBOUR_CHANGED, KelpBlockHandlers.ON_NEIGHBOUR_CHANGED)
                .set(ON_TICK, KelpBlockHandlers.ON_TICK)
                .set(ON_RANDOM_TICK, KelpBlockHandlers.ON_RANDOM_TICK)
                .set(ON_REMOVE, KelpBlockHandlers.ON_REMOVE)
                .set(FERTILIZE, KelpBlockHandlers.FERTILIZE)
                .set(GET_LOOT, KelpBlockHandlers.GET_LOOT)
                .set(GET_PICK_BLOCK, KelpBlockHandlers.GET_PICK_BLOCK);

        // Like the grindstone, the ladder re-checks its own CAN_SURVIVE rule when a neighbour
        // changes.
        registry.configure(LADDER)
                .set(RESOLVE_PLACEMENT_STATE, LadderBlockHandlers.RESOLVE_PLACEMENT_STATE)
                .set(CAN_SURVIVE, LadderBlockHandlers.CAN_SURVIVE)
                .set(ON_NEIGHBOUR_CHANGED, VegetationBlockHandlers.checkSurvival(LadderBlockHandlers.CAN_SURVIVE));

        // The lever supplies both a weak and a direct redstone signal, and ON_REMOVE is set as
        // well as the survival checks.
        registry.configure(LEVER)
                .set(RESOLVE_PLACEMENT_STATE, LeverBlockHandlers.RESOLVE_PLACEMENT_STATE)
                .set(CAN_SURVIVE, LeverBlockHandlers.CAN_SURVIVE)
                .set(ON_NEIGHBOUR_CHANGED, VegetationBlockHandlers.checkSurvival(LeverBlockHandlers.CAN_SURVIVE))
                .set(USE, LeverBlockHandlers.USE)
                .set(ON_REMOVE, LeverBlockHandlers.ON_REMOVE)
                .set(GET_REDSTONE_SIGNAL, LeverBlockHandlers.GET_REDSTONE_SIGNAL)
                .set(GET_DIRECT_REDSTONE_SIGNAL, LeverBlockHandlers.GET_DIRECT_REDSTONE_SIGNAL);

        // A turned page powers the lectern; its scheduled tick ends the pulse.
        registry.configure(LECTERN)
                .set(GET_LIGHT_OCCLUSION_SHAPE, LightOcclusionBlockHandlers.LECTERN)
                .set(USE, LecternBlockHandlers.USE)
                .set(ON_REMOVE, LecternBlockHandlers.ON_REMOVE)
                .set(ON_TICK, LecternBlockHandlers.ON_TICK)
                .set(GET_REDSTONE_SIGNAL, LecternBlockHandlers.GET_REDSTONE_SIGNAL);
        // The end portal frame gets only its light occlusion shape, set next to the lectern's,
        // which comes from the same handler class.
        registry.configure(END_PORTAL_FRAME).set(GET_LIGHT_OCCLUSION_SHAPE, LightOcclusionBlockHandlers.END_PORTAL_FRAME);

        registry.configure(LOOM).set(USE, ContainerBlockHandlers.opening(CloudLoomContainerScreen::new));

        // The lily pad has no placement resolver of its own; only its survival, the neighbour
        // check built on that survival, and its entity contact are set.
        registry.configure(WATERLILY)
                .set(CAN_SURVIVE, LilyPadBlockHandlers.CAN_SURVIVE)
                .set(ON_NEIGHBOUR_CHANGED, VegetationBlockHandlers.checkSurvival(LilyPadBlockHandlers.CAN_SURVIVE))
                .set(ON_ENTITY_INSIDE, LilyPadBlockHandlers.ON_ENTITY_INSIDE);

        // Besides the propagule's own handlers, the same class supplies the fertilizer behaviour
        // for mangrove leaves on the next statement.
        registry.configure(MANGROVE_PROPAGULE)
                .set(RESOLVE_PLACEMENT_STATE, MangrovePropaguleBlockHandlers.RESOLVE_PLACEMENT_STATE)
                .set(CAN_SURVIVE, MangrovePropaguleBlockHandlers.CAN_SURVIVE)
                .set(ON_NEIGHBOUR_CHANGED, MangrovePropaguleBlockHandlers.ON_NEIGHBOUR_CHANGED)
                .set(ON_RANDOM_TICK, MangrovePropaguleBlockHandlers.ON_RANDOM_TICK)
                .set(FERTILIZE, MangrovePropaguleBlockHandlers.FERTILIZE)
                .set(GET_LOOT, MangrovePropaguleBlockHandlers.GET_LOOT)
                .set(GET_PICK_BLOCK, MangrovePropaguleBlockHandlers.GET_PICK_BLOCK);
        registry.configure(MANGROVE_LEAVES).set(FERTILIZE, MangrovePropaguleBlockHandlers.FERTILIZE_LEAVES);

        // A drip schedules the update of the cauldron below, which its own scheduled tick fills.
        registry.configure(POINTED_DRIPSTONE).set(ON_RANDOM_TICK, PointedDripstoneBlockHandlers.ON_RANDOM_TICK);

        // The note block and the skulls hear a change of power under the one redstone-update key.
        registry.configure(NOTE_BLOCK)
                .set(ON_REDSTONE_UPDATE, NoteBlockHandlers.UPDATE_POWER)
                .set(ON_NEIGHBOUR_CHANGED, NoteBlockHandlers.ON_NEIGHBOUR_CHANGED)
                .set(USE, NoteBlockHandlers.USE)
                .set(ON_START_MINING, NoteBlockHandlers.ON_START_MINING);

        // Every source in this list lets wire connect from any side, including the lever, jukebox
        // and lectern configured above. Buttons and pressure plates get the same rule by name in
        // the closing loop.
        for (BlockType source : new BlockType[]{LEVER, REDSTONE_TORCH, UNLIT_REDSTONE_TORCH, REDSTONE_BLOCK, TRAPPED_CHEST,
                DAYLIGHT_DETECTOR, DAYLIGHT_DETECTOR_INVERTED, POWERED_COMPARATOR, UNPOWERED_COMPARATOR, TARGET, JUKEBOX, LECTERN}) {
            registry.configure(source).set(CONNECTS_TO_REDSTONE_WIRE, RedstoneConnectionHandlers.ALL_SIDES);
        }
        // Both power states of the repeater share the REPEATER connection rule, so switching
        // between the two types does not change which sides wire joins.
        registry.configure(POWERED_REPEATER).set(CONNECTS_TO_REDSTONE_WIRE, RedstoneConnectionHandlers.REPEATER);
        registry.configure(UNPOWERED_REPEATER).set(CONNECTS_TO_REDSTONE_WIRE, RedstoneConnectionHandlers.REPEATER);
        registry.configure(OBSERVER).set(CONNECTS_TO_REDSTONE_WIRE, RedstoneConnectionHandlers.OBSERVER);
        // Solid, but power does not pass through them.
        for (BlockType type : new BlockType[]{REDSTONE_BLOCK, OBSERVER, PISTON, STICKY_PISTON}) {
            // NEVER makes each of these four types refuse to carry power, whatever state it is in.
            registry.configure(type).set(CONDUCTS_REDSTONE, NEVER);
        }

        // Wire is configured both as something other wire connects to and as a block with its own
        // placement, survival, power and use handlers.
        registry.configure(REDSTONE_WIRE)
                .set(CONNECTS_TO_REDSTONE_WIRE, RedstoneConnectionHandlers.WIRE)
                .set(RESOLVE_PLACEMENT_STATE, RedstoneWireBlockHandlers.RESOLVE_PLACEMENT_STATE)
                .set(CAN_SURVIVE, RedstoneWireBlockHandlers.CAN_SURVIVE)
                .set(ON_NEIGHBOUR_CHANGED, RedstoneWireBlockHandlers.ON_NEIGHBOUR_CHANGED)
                .set(ON_REDSTONE_UPDATE, RedstoneWireBlockHandlers.ON_REDSTONE_UPDATE)
                .set(ON_ADDED, RedstoneWireBlockHandlers.ON_ADDED)
                .set(ON_REMOVE, RedstoneWireBlockHandlers.ON_REMOVE)
                .set(GET_REDSTONE_SIGNAL, RedstoneWireBlockHandlers.GET_REDSTONE_SIGNAL)
                .set(GET_DIRECT_REDSTONE_SIGNAL, RedstoneWireBlockHandlers.GET_DIRECT_REDSTONE_SIGNAL)
                .set(USE, RedstoneWireBlockHandlers.USE);

        // Added or changed beside, scaffolding schedules the update whose tick checks its distance.
        registry.configure(SCAFFOLDING)
                .set(RESOLVE_PLACEMENT_STATE, ScaffoldingBlockHandlers.RESOLVE_PLACEMENT_STATE)
                .set(CAN_SURVIVE, ScaffoldingBlockHandlers.CAN_SURVIVE)
                .set(ON_ADDED, ScaffoldingBlockHandlers.ON_ADDED)
                .set(ON_NEIGHBOUR_CHANGED, ScaffoldingBlockHandlers.ON_NEIGHBOUR_CHANGED)
                .set(GET_COLLISION_SHAPE, ScaffoldingBlockHandlers.GET_COLLISION_SHAPE)
                .set(ON_TICK, ScaffoldingBlockHandlers.ON_TICK);

        // CAN_BE_REPLACED is set as well as placement, so placing onto an existing sea pickle is
        // decided by the pickle's own handler.
        registry.configure(SEA_PICKLE)
                .set(CAN_BE_REPLACED, SeaPickleBlockHandlers.CAN_BE_REPLACED)
                .set(RESOLVE_PLACEMENT_STATE, SeaPickleBlockHandlers.RESOLVE_PLACEMENT_STATE)
                .set(CAN_SURVIVE, SeaPickleBlockHandlers.CAN_SURVIVE)
                .set(GET_LOOT, SeaPickleBlockHandlers.GET_LOOT)
                .set(FERTILIZE, SeaPickleBlockHandlers.FERTILIZE);

        // All seven head and skull types share placement, power and neighbour handlers.
        // UPDATE_POWER is registered under the same ON_REDSTONE_UPDATE key the note block uses.
        for (BlockType skull : new BlockType[]{SKELETON_SKULL, WITHER_SKELETON_SKULL, ZOMBIE_HEAD, PLAYER_HEAD, CREEPER_HEAD,
                DRAGON_HEAD, PIGLIN_HEAD}) {
            registry.configure(skull)
                    .set(RESOLVE_PLACEMENT_STATE, SkullBlockHandlers.RESOLVE_PLACEMENT_STATE)
                    .set(ON_PLACE, SkullBlockHandlers.ON_PLACE)
                    .set(ON_ADDED, SkullBlockHandlers.ON_ADDED)
                    .set(ON_REDSTONE_UPDATE, SkullBlockHandlers.UPDATE_POWER)
                    .set(ON_NEIGHBOUR_CHANGED, SkullBlockHandlers.ON_NEIGHBOUR_CHANGED);
        }

        // The stonecutter opens its screen through the same container opener as the grindstone,
        // hopper and loom.
        registry.configure(STONECUTTER_BLOCK).set(USE, ContainerBlockHandlers.opening(CloudStonecutterContainerScreen::new));

        // A state change or neighbour change schedules the update whose tick breaks a broken plant.
        registry.configure(SMALL_DRIPLEAF_BLOCK)
                .set(RESOLVE_PLACEMENT_STATE, SmallDripleafBlockHandlers.RESOLVE_PLACEMENT_STATE)
                .set(CAN_BE_PLACED, SmallDripleafBlockHandlers.CAN_BE_PLACED)
                .set(CAN_SURVIVE, SmallDripleafBlockHandlers.CAN_SURVIVE)
                .set(ON_PLACE, SmallDripleafBlockHandlers.ON_PLACE)
                .set(ON_DESTROY, SmallDripleafBlockHandlers.ON_DESTROY)
                .set(ON_STATE_CHANGED, SmallDripleafBlockHandlers.ON_STATE_CHANGED)
                .set(ON_NEIGHBOUR_CHANGED, SmallDripleafBlockHandlers.ON_NEIGHBOUR_CHANGED)
                .set(ON_TICK, SmallDripleafBlockHandlers.ON_TICK)
                .set(FERTILIZE, SmallDripleafBlockHandlers.FERTILIZE);

        // Like the sea pickle, the vine sets CAN_BE_REPLACED along with its placement, survival,
        // neighbour and random-tick growth handlers.
        registry.configure(VINE)
                .set(CAN_BE_REPLACED, VineBlockHandlers.CAN_BE_REPLACED)
                .set(RESOLVE_PLACEMENT_STATE, VineBlockHandlers.RESOLVE_PLACEMENT_STATE)
                .set(CAN_SURVIVE, VineBlockHandlers.CAN_SURVIVE)
                .set(ON_NEIGHBOUR_CHANGED, VineBlockHandlers.ON_NEIGHBOUR_CHANGED)
                .set(ON_RANDOM_TICK, VineBlockHandlers.ON_RANDOM_TICK);

        // One handler instance is shared by every type that has an offset, and it serves as both
        // the collision and the support shape.
        ModelOffsetShapeHandler modelOffset = new ModelOffsetShapeHandler(BlockPalette.INSTANCE, false);
        // The tests below are not exclusive, so a single type can match several of them and be
        // configured more than once.
        for (BlockType type : registry.getTypes()) {
            // Matches use only the identifier's name, so a suffix test covers every colour or wood
            // variant that ends that way.
            String name = type.getId().getName();
            // Needs both the suffix and the IS_HANGING trait. For example, "soul_lantern"
            // qualifies when it carries that trait, and a lantern type without the trait is
            // skipped.
            if (name.endsWith("lantern") && type.getTraits().contains(BlockTraits.IS_HANGING)) {
                registry.configure(type)
                        .set(RESOLVE_PLACEMENT_STATE, LanternBlockHandlers.RESOLVE_PLACEMENT_STATE)
                        .set(CAN_SURVIVE, LanternBlockHandlers.CAN_SURVIVE)
                        .set(ON_NEIGHBOUR_CHANGED, LanternBlockHandlers.ON_NEIGHBOUR_CHANGED);
            }
            // Any type with the STAIR_SHAPE trait gets the stairs occlusion shape, whatever its
            // name.
            if (type.getTraits().contains(BlockTraits.STAIR_SHAPE)) {
                registry.configure(type).set(GET_LIGHT_OCCLUSION_SHAPE, LightOcclusionBlockHandlers.STAIRS);
            }
            if (name.endsWith("_shelf")) {
                registry.configure(type).set(GET_LIGHT_OCCLUSION_SHAPE, LightOcclusionBlockHandlers.SHELF);
            }
            // Slabs are chosen by tag, not by name, and use the OUTLINE occlusion shape.
            if (type.is(BlockTags.SLAB)) {
                registry.configure(type).set(GET_LIGHT_OCCLUSION_SHAPE, LightOcclusionBlockHandlers.OUTLINE);
            }
            // Suffix tests such as "stone_button" or "oak_pressure_plate" give these redstone
            // sources the same all-sides wire connection as the fixed list above.
            if (name.endsWith("_button") || name.endsWith("_pressure_plate")) {
                registry.configure(type).set(CONNECTS_TO_REDSTONE_WIRE, RedstoneConnectionHandlers.ALL_SIDES);
            }
            // The suffix has no leading underscore, so both "shulker_box" and coloured names such
            // as "red_shulker_box" match.
            if (name.endsWith("shulker_box")) {
                registry.configure(type)
                        .set(GET_LOOT, ShulkerBoxBlockHandlers.GET_LOOT)
                        .set(GET_CREATIVE_LOOT, ShulkerBoxBlockHandlers.GET_CREATIVE_LOOT);
            }
            // The shapes of a type whose geometry moves with the block's position.
            if (((CloudBlockType) type).getStates().stream().anyMatch(VanillaBlockBehaviorsGZ::hasCollisionOffset)) {
                // anyMatch means a single state with a collision offset is enough to give the
                // whole type the offset shapes. The cast requires every registered type to be a
                // CloudBlockType, or a ClassCastException stops configuration.
                registry.configure(type)
                        .set(GET_COLLISION_SHAPE, modelOffset)
                        .set(GET_SUPPORT_SHAPE, modelOffset);
            }
        }
    }

    /**
     * Sets the six growth and support components from one GrowingVines parameter set and returns
     * the configuration, so a caller can chain more components onto it.
     */
    private static CloudBlockRegistry.Configuration growingVine(CloudBlockRegistry registry, GrowingVines vine, BlockType type) {
        return registry.configure(type)
                .set(RESOLVE_PLACEMENT_STATE, vine.placement())
                .set(CAN_SURVIVE, vine.survival())
                .set(ON_NEIGHBOUR_CHANGED, vine.neighborChanged())
                .set(ON_TICK, vine.supportTick())
                .set(ON_RANDOM_TICK, vine.growthTick())
                .set(FERTILIZE, vine.fertilizer());
    }

    /**
     * Reports whether the palette holds geometry with a collision offset for this state.
     */
    private static boolean hasCollisionOffset(BlockState state) {
        BlockGeometryData geometry = BlockPalette.INSTANCE.getGeometry(state);
        // A state the palette has no geometry for counts as having no offset, as does geometry
        // whose offset is null.
        return geometry != null && geometry.collisionOffset() != null;
    }
}
