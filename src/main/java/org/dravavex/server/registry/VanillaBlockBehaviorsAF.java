/*
 * configure runs one pass over a block registry, calling configure(type) for a block and chaining
 * set(key, handler) pairs on the configuration it returns. Blocks sharing behaviour are handled in
 * loops over lists, while the chest, copper and coral sections pick types by asking other helpers
 * or by building ids from strings through type(), which throws for an unknown id. The copper pass
 * walks registry.getTypes() as it stands when configure runs, so only types registered by then get
 * its handler. Some handlers are built per type, such as the dead type a coral turns into and the
 * fan types its placement chooses from.
 */
package org.dravavex.server.registry;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockType;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.util.Identifier;
import org.dravavex.server.block.component.AirBlockHandlers;
import org.dravavex.server.block.component.BannerBlockHandlers;
import org.dravavex.server.block.component.BellBlockHandlers;
import org.dravavex.server.block.component.BigDripleafBlockHandlers;
import org.dravavex.server.block.component.BrewingStandBlockHandlers;
import org.dravavex.server.block.component.CampfireBlockHandlers;
import org.dravavex.server.block.component.CauldronBlockHandlers;
import org.dravavex.server.block.component.ChestBlockHandlers;
import org.dravavex.server.block.component.ComparatorBlockHandlers;
import org.dravavex.server.block.component.ComposterBlockHandlers;
import org.dravavex.server.block.component.ConduitBlockHandlers;
import org.dravavex.server.block.component.ContainerBlockHandlers;
import org.dravavex.server.block.component.CopperWeatheringBlockHandlers;
import org.dravavex.server.block.component.CoralBlockHandlers;
import org.dravavex.server.block.component.DaylightDetectorBlockHandlers;
import org.dravavex.server.block.component.DriedGhastBlockHandlers;
import org.dravavex.server.block.component.EnchantingTableBlockHandlers;
import org.dravavex.server.block.component.EndRodBlockHandlers;
import org.dravavex.server.block.component.FlowerPotBlockHandlers;
import org.dravavex.server.block.component.FrogspawnBlockHandlers;
import org.dravavex.server.block.component.FrostedIceBlockHandlers;
import org.dravavex.server.container.screen.CloudBlockStorageScreen;
import org.dravavex.server.container.screen.CloudCartographyContainerScreen;
import org.dravavex.server.container.screen.CloudDispenserContainerScreen;

import static org.dravavex.api.block.BlockComponents.*;
import static org.dravavex.api.block.BlockTypes.*;

/**
 * Attaches the handlers of the block behaviour files from air to frosted ice to the block types
 * they serve, one file a section. A field goes under the key its block hears it by, which is not
 * always the key its name suggests. A handler that schedules an update goes on the same types as
 * the {@code ON_TICK} doing that update; random ticks go under {@code ON_RANDOM_TICK}.
 */
@UtilityClass
public class VanillaBlockBehaviorsAF {

    /**
     * Each colour expands into eight types in the coral section: four live shapes and their dead
     * counterparts, e.g. brain gives brain_coral_fan and dead_brain_coral_fan.
     */
    private static final List<String> CORAL_COLOURS = List.of("brain", "bubble", "fire", "horn", "tube");

    public static void configure(CloudBlockRegistry registry) {
        // Air takes only a resource count handler.
        registry.configure(AIR).set(GET_RESOURCE_COUNT, AirBlockHandlers.GET_RESOURCE_COUNT);

        // Standing and wall banners take identical handlers, including the survival check and the
        // neighbour check.
        for (BlockType banner : List.of(STANDING_BANNER, WALL_BANNER)) {
            registry.configure(banner)
                    .set(RESOLVE_PLACEMENT_STATE, BannerBlockHandlers.RESOLVE_PLACEMENT_STATE)
                    .set(CAN_SURVIVE, BannerBlockHandlers.CAN_SURVIVE)
                    .set(ON_NEIGHBOUR_CHANGED, BannerBlockHandlers.ON_NEIGHBOUR_CHANGED)
                    .set(ON_ADDED, BannerBlockHandlers.ON_ADDED)
                    .set(GET_LOOT, BannerBlockHandlers.GET_LOOT)
                    .set(GET_PICK_BLOCK, BannerBlockHandlers.GET_PICK_BLOCK);
        }

        // ContainerBlockHandlers.opening takes a screen factory; the barrel passes a static
        // factory method, while the cartography table and dispenser below pass constructors.
        registry.configure(BARREL).set(USE, ContainerBlockHandlers.opening(CloudBlockStorageScreen::barrel));

        // The redstone key takes a handler named UPDATE_POWER; the bell also reacts to use and to
        // projectiles.
        registry.configure(BELL)
                .set(RESOLVE_PLACEMENT_STATE, BellBlockHandlers.RESOLVE_PLACEMENT_STATE)
                .set(CAN_SURVIVE, BellBlockHandlers.CAN_SURVIVE)
                .set(ON_REDSTONE_UPDATE, BellBlockHandlers.UPDATE_POWER)
                .set(ON_ADDED, BellBlockHandlers.ON_ADDED)
                .set(ON_NEIGHBOUR_CHANGED, BellBlockHandlers.ON_NEIGHBOUR_CHANGED)
                .set(USE, BellBlockHandlers.USE)
                .set(ON_PROJECTILE_HIT, BellBlockHandlers.ON_PROJECTILE_HIT);

        // Ten keys; FERTILIZE makes big dripleaf the only type in this file with a fertilize
        // handler.
        registry.configure(BIG_DRIPLEAF)
                .set(RESOLVE_PLACEMENT_STATE, BigDripleafBlockHandlers.RESOLVE_PLACEMENT_STATE)
                .set(CAN_SURVIVE, BigDripleafBlockHandlers.CAN_SURVIVE)
                .set(ON_NEIGHBOUR_CHANGED, BigDripleafBlockHandlers.ON_NEIGHBOUR_CHANGED)
                .set(ON_STATE_CHANGED, BigDripleafBlockHandlers.ON_STATE_CHANGED)
                .set(ON_ENTITY_INSIDE, BigDripleafBlockHandlers.ON_ENTITY_INSIDE)
                .set(ON_PROJECTILE_HIT, BigDripleafBlockHandlers.ON_PROJECTILE_HIT)
                .set(ON_TICK, BigDripleafBlockHandlers.ON_TICK)
                .set(FERTILIZE, BigDripleafBlockHandlers.FERTILIZE)
                .set(GET_LOOT, BigDripleafBlockHandlers.GET_LOOT)
                .set(GET_PICK_BLOCK, BigDripleafBlockHandlers.GET_PICK_BLOCK);

        // The brewing stand gets add and remove handlers as a pair, but no placement or survival
        // handler.
        registry.configure(BREWING_STAND)
                .set(ON_ADDED, BrewingStandBlockHandlers.ON_ADDED)
                .set(ON_REMOVE, BrewingStandBlockHandlers.ON_REMOVE)
                .set(USE, BrewingStandBlockHandlers.USE)
                .set(GET_LOOT, BrewingStandBlockHandlers.GET_LOOT);

        // Both campfire types also appear as cooking blocks in the recipe registry, where they
        // share one cook time.
        for (BlockType campfire : List.of(CAMPFIRE, SOUL_CAMPFIRE)) {
            registry.configure(campfire)
                    .set(RESOLVE_PLACEMENT_STATE, CampfireBlockHandlers.RESOLVE_PLACEMENT_STATE)
                    .set(ON_ADDED, CampfireBlockHandlers.ON_ADDED)
                    .set(ON_STATE_CHANGED, CampfireBlockHandlers.ON_STATE_CHANGED)
                    .set(ON_REMOVE, CampfireBlockHandlers.ON_REMOVE)
                    .set(USE, CampfireBlockHandlers.USE)
                    .set(ON_LIQUID_CHANGED, CampfireBlockHandlers.ON_LIQUID_CHANGED)
                    .set(ON_NEIGHBOUR_CHANGED, CampfireBlockHandlers.ON_NEIGHBOUR_CHANGED)
                    .set(INSIDE_SHAPE, CampfireBlockHandlers.INSIDE_SHAPE)
                    .set(ON_ENTITY_INSIDE, CampfireBlockHandlers.ON_ENTITY_INSIDE)
                    .set(ON_PROJECTILE_HIT, CampfireBlockHandlers.ON_PROJECTILE_HIT)
                    .set(GET_LOOT, CampfireBlockHandlers.GET_LOOT);
        }

        // The cartography table only opens its screen on use.
        registry.configure(CARTOGRAPHY_TABLE).set(USE, ContainerBlockHandlers.opening(CloudCartographyContainerScreen::new));

        // Pointed dripstone schedules the cauldron's update when a drip reaches it.
        registry.configure(CAULDRON)
                .set(USE, CauldronBlockHandlers.USE)
                .set(ON_STATE_CHANGED, CauldronBlockHandlers.ON_STATE_CHANGED)
                .set(ON_TICK, CauldronBlockHandlers.ON_TICK)
                .set(ON_ENTITY_INSIDE, CauldronBlockHandlers.ON_ENTITY_INSIDE);

        // The chests holding a CHEST block entity: wooden, trapped and the copper ones. The trapped
        // chest's signal goes under the signal keys; only copper that can still weather weathers.
        for (BlockType chest : VanillaChestBlocks.blocksFor(BlockEntityTypes.CHEST)) {
            // The configuration is kept in a local so the conditional keys below go on the same
            // chest type.
            CloudBlockRegistry.Configuration configuration = registry.configure(chest)
                    .set(ON_ADDED, ChestBlockHandlers.CHEST_ADDED)
                    .set(ON_REMOVE, ChestBlockHandlers.CHEST_REMOVED)
                    .set(ON_PLACE, ChestBlockHandlers.PLACE_CHEST)
                    .set(USE, ChestBlockHandlers.OPEN_CHEST)
                    .set(GET_COMPARATOR_OUTPUT, ChestBlockHandlers.GET_COMPARATOR_OUTPUT);
            // Both signal keys are set together, and only on chests emitsSignal accepts.
            if (VanillaChestBlocks.emitsSignal(chest)) {
                configuration.set(GET_REDSTONE_SIGNAL, ChestBlockHandlers.GET_TRAPPED_SIGNAL)
                        .set(GET_DIRECT_REDSTONE_SIGNAL, ChestBlockHandlers.GET_DIRECT_TRAPPED_SIGNAL);
            }
            // A null next stage means no further weathering, so such a chest gets no random tick.
            if (VanillaCopperBlocks.next(chest) != null) {
                configuration.set(ON_RANDOM_TICK, ChestBlockHandlers.WEATHER_CHEST);
            }
        }
        // The ender chest is configured separately from the chest loop and gets no remove, place
        // or comparator handler here.
        registry.configure(ENDER_CHEST)
                .set(ON_ADDED, ChestBlockHandlers.ENDER_CHEST_ADDED)
                .set(USE, ChestBlockHandlers.OPEN_ENDER_CHEST)
                .set(GET_LOOT, ChestBlockHandlers.ENDER_CHEST_LOOT);

        // A comparator placed works out its output at once; its updates wait two ticks.
        for (BlockType comparator : List.of(POWERED_COMPARATOR, UNPOWERED_COMPARATOR)) {
            // Being added goes to SCHEDULE_UPDATE rather than a handler named for adding; the tick
            // handler then does the scheduled update.
            registry.configure(comparator)
                    .set(RESOLVE_PLACEMENT_STATE, ComparatorBlockHandlers.RESOLVE_PLACEMENT_STATE)
                    .set(ON_ADDED, ComparatorBlockHandlers.SCHEDULE_UPDATE)
                    .set(ON_NEIGHBOUR_CHANGED, ComparatorBlockHandlers.ON_NEIGHBOUR_CHANGED)
                    .set(ON_REMOVE, ComparatorBlockHandlers.ON_REMOVE)
                    .set(USE, ComparatorBlockHandlers.USE)
                    .set(ON_TICK, ComparatorBlockHandlers.ON_TICK)
                    .set(GET_REDSTONE_SIGNAL, ComparatorBlockHandlers.GET_REDSTONE_SIGNAL);
        }

        // The composter has a tick handler beside its use handler, and nothing for being added or
        // removed.
        registry.configure(COMPOSTER)
                .set(USE, ComposterBlockHandlers.USE)
                .set(ON_TICK, ComposterBlockHandlers.ON_TICK);

        // The conduit has no state to change, so its block entity is also made when it is added.
        registry.configure(CONDUIT)
                .set(ON_ADDED, ConduitBlockHandlers.ON_STATE_CHANGED)
                .set(ON_STATE_CHANGED, ConduitBlockHandlers.ON_STATE_CHANGED);

        // Every unwaxed copper block but the oxidized stage; the copper chests weather as chests.
        for (BlockType type : registry.getTypes()) {
            // Copper chests are skipped so they keep WEATHER_CHEST from the chest loop; each
            // weathering type ends with one random tick handler.
            if (VanillaCopperBlocks.next(type) != null && !VanillaChestBlocks.isCopper(type)) {
                registry.configure(type).set(ON_RANDOM_TICK, CopperWeatheringBlockHandlers.ON_RANDOM_TICK);
            }
        }

        // Live coral dies out of water: the check on being added or changed schedules the update
        // that turns it into its dead type. Coral blocks need no support; dead coral only support.
        for (String colour : CORAL_COLOURS) {
            // The four fan types are looked up once per colour for the placement handlers below.
            BlockType fan = type(registry, colour + "_coral_fan");
            BlockType wallFan = type(registry, colour + "_coral_wall_fan");
            BlockType deadFan = type(registry, "dead_" + colour + "_coral_fan");
            BlockType deadWallFan = type(registry, "dead_" + colour + "_coral_wall_fan");
            // Each shape is a live type; its dead counterpart is named by prefixing dead_.
            for (String shape : List.of("_coral", "_coral_block", "_coral_fan", "_coral_wall_fan")) {
                // Being added and changing state share one handler, so a newly placed coral gets
                // the same water check as a changed one.
                CloudBlockRegistry.Configuration configuration = registry.configure(type(registry, colour + shape))
                        .set(ON_ADDED, CoralBlockHandlers.ON_STATE_CHANGED)
                        .set(ON_STATE_CHANGED, CoralBlockHandlers.ON_STATE_CHANGED)
                        .set(ON_NEIGHBOUR_CHANGED, CoralBlockHandlers.ON_NEIGHBOUR_CHANGED)
                        .set(ON_TICK, CoralBlockHandlers.die(type(registry, "dead_" + colour + shape)));
                // Coral blocks skip the survival keys; the other three shapes and their dead types
                // get the survival and neighbour handlers. In this file the dead types get no
                // tick.
                if (!shape.equals("_coral_block")) {
                    configuration.set(CAN_SURVIVE, CoralBlockHandlers.CAN_SURVIVE);
                    registry.configure(type(registry, "dead_" + colour + shape))
                            .set(CAN_SURVIVE, CoralBlockHandlers.CAN_SURVIVE)
                            .set(ON_NEIGHBOUR_CHANGED, CoralBlockHandlers.ON_NEIGHBOUR_CHANGED);
                }
            }
            // The live floor fan's placement may choose among four types; the wall fans get no
            // placement handler of their own here.
            registry.configure(fan).set(RESOLVE_PLACEMENT_STATE, CoralBlockHandlers.fanPlacement(fan, wallFan, deadFan, deadWallFan));
            // The dead fan passes its dead types in both the live and the dead slots, so whichever
            // slot fanPlacement picks, the result is a dead fan type.
            registry.configure(deadFan).set(RESOLVE_PLACEMENT_STATE, CoralBlockHandlers.fanPlacement(deadFan, deadWallFan, deadFan, deadWallFan));
        }

        // The normal and inverted daylight detectors take identical handlers, including the
        // signal.
        for (BlockType detector : List.of(DAYLIGHT_DETECTOR, DAYLIGHT_DETECTOR_INVERTED)) {
            registry.configure(detector)
                    .set(ON_ADDED, DaylightDetectorBlockHandlers.ON_ADDED)
                    .set(USE, DaylightDetectorBlockHandlers.USE)
                    .set(GET_LOOT, DaylightDetectorBlockHandlers.GET_LOOT)
                    .set(GET_REDSTONE_SIGNAL, DaylightDetectorBlockHandlers.GET_REDSTONE_SIGNAL);
        }

        // The dispenser only opens its screen on use here.
        registry.configure(DISPENSER).set(USE, ContainerBlockHandlers.opening(CloudDispenserContainerScreen::new));

        // Looked up by id, so a registry without dried_ghast stops configure here; it has both a
        // random tick and a scheduled tick handler.
        registry.configure(type(registry, "dried_ghast"))
                .set(ON_ADDED, DriedGhastBlockHandlers.ON_ADDED)
                .set(ON_LIQUID_CHANGED, DriedGhastBlockHandlers.ON_LIQUID_CHANGED)
                .set(ON_RANDOM_TICK, DriedGhastBlockHandlers.ON_RANDOM_TICK)
                .set(ON_TICK, DriedGhastBlockHandlers.ON_TICK);

        // The enchanting table pairs being added with use and loot.
        registry.configure(ENCHANTING_TABLE)
                .set(ON_ADDED, EnchantingTableBlockHandlers.ON_ADDED)
                .set(USE, EnchantingTableBlockHandlers.USE)
                .set(GET_LOOT, EnchantingTableBlockHandlers.GET_LOOT);

        // The end rod takes only a placement handler.
        registry.configure(END_ROD).set(RESOLVE_PLACEMENT_STATE, EndRodBlockHandlers.RESOLVE_PLACEMENT_STATE);

        // The flower pot's pick block and loot come from handlers, not from defaults.
        registry.configure(FLOWER_POT)
                .set(CAN_SURVIVE, FlowerPotBlockHandlers.CAN_SURVIVE)
                .set(ON_ADDED, FlowerPotBlockHandlers.ON_ADDED)
                .set(USE, FlowerPotBlockHandlers.USE)
                .set(GET_LOOT, FlowerPotBlockHandlers.GET_LOOT)
                .set(GET_PICK_BLOCK, FlowerPotBlockHandlers.GET_PICK_BLOCK);

        // Frogspawn has no state to change either: being added schedules its hatching.
        registry.configure(type(registry, "frog_spawn"))
                .set(CAN_SURVIVE, FrogspawnBlockHandlers.CAN_SURVIVE)
                .set(ON_ADDED, FrogspawnBlockHandlers.ON_STATE_CHANGED)
                .set(ON_STATE_CHANGED, FrogspawnBlockHandlers.ON_STATE_CHANGED)
                .set(ON_NEIGHBOUR_CHANGED, FrogspawnBlockHandlers.ON_NEIGHBOUR_CHANGED)
                .set(ON_TICK, FrogspawnBlockHandlers.ON_TICK)
                .set(ON_ENTITY_INSIDE, FrogspawnBlockHandlers.ON_ENTITY_INSIDE);

        // Frosted ice takes added, remove and tick handlers, with its own pick block.
        registry.configure(FROSTED_ICE)
                .set(ON_ADDED, FrostedIceBlockHandlers.ON_ADDED)
                .set(ON_REMOVE, FrostedIceBlockHandlers.ON_REMOVE)
                .set(ON_TICK, FrostedIceBlockHandlers.ON_TICK)
                .set(GET_PICK_BLOCK, FrostedIceBlockHandlers.GET_PICK_BLOCK);
    }

    /**
     * The bare name goes through Identifier.parse; getOrThrow fails on an unknown id, and types
     * configured before that failure keep their handlers.
     */
    private static BlockType type(CloudBlockRegistry registry, String id) {
        return registry.getOrThrow(Identifier.parse(id));
    }
}
