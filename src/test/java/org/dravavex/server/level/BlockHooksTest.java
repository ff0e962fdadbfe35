/*
 * Tests how the level runs the block hooks. Each test sets a handler on a block type through the
 * fixture's registry, changes blocks in the fixture's level, and then checks the level's blocks,
 * the dropped items, or what the handler recorded. The handlers are lambdas that add to local
 * lists, so a test can check whether a hook ran, how often, and with what arguments. The tests use
 * separate x/z columns so that their blocks and drops do not mix.
 */
package org.dravavex.server.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.BlockExplosionHandler;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.PlaceBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.misc.DroppedItem;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.ExplosionBlockInteraction;
import org.dravavex.api.level.ExplosionSettings;
import org.dravavex.api.level.Location;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.ServerFixture;
import org.dravavex.server.block.BlockPlacementResult;
import org.dravavex.server.block.component.ChestBlockHandlers;
import org.dravavex.server.entity.misc.EntityDroppedItem;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.junit.jupiter.api.Test;

/**
 * The level's dispatch of the block hooks, in the flat level the server makes: grass at y -61,
 * air from y -60.
 */
class BlockHooksTest extends ServerFixture {

    /**
     * GROUND is the grass layer, so a block at GROUND + 1 sits in the first air layer on top of
     * the grass.
     */
    private static final int GROUND = -61;

    /**
     * Collects the stack of each dropped-item entity that the level reports inside the one-block
     * box from position to position + (1, 1, 1), in the order getNearbyEntities returns them. The
     * list is empty when nothing dropped there, so a test can also check that a drop is absent.
     */
    private List<ItemStack> droppedAt(Vector3i position) {
        List<ItemStack> items = new ArrayList<>();
        for (Entity entity : this.level.getNearbyEntities(new BoundingBox(position.toFloat(), position.toFloat().add(1, 1, 1)))) {
            if (entity instanceof DroppedItem dropped) {
                items.add(dropped.getItem());
            }
        }
        return items;
    }

    @Test
    void aBrokenBlockDropsItsLootForTheToolsEnchantments() {
        // Sets ENDER_CHEST_LOOT as the ender chest's loot hook. breakBlock must then take its
        // drops from this hook: eight obsidian for a plain pickaxe, and the chest itself for a
        // silk-touch one.
        this.registry.configure(BlockTypes.ENDER_CHEST).set(BlockComponents.GET_LOOT, ChestBlockHandlers.ENDER_CHEST_LOOT);
        ItemStack silkTouch = ItemStack.builder(ItemTypes.WOODEN_PICKAXE)
                .setData(ItemDataComponents.ENCHANTMENTS, Map.of(EnchantmentTypes.SILK_TOUCH, new Enchantment(EnchantmentTypes.SILK_TOUCH, 1)))
                .build();
        // The columns are four blocks apart, so each droppedAt box only holds the drops of its own
        // chest.
        Vector3i plain = Vector3i.from(2, GROUND + 1, 2);
        Vector3i silk = Vector3i.from(6, GROUND + 1, 2);
        this.level.setBlockState(plain, BlockTypes.ENDER_CHEST.getDefaultState());
        this.level.setBlockState(silk, BlockTypes.ENDER_CHEST.getDefaultState());

        // A non-null result shows the break went through. The two breaks differ only in the tool,
        // so any difference in drops comes from the enchantments the hook sees.
        assertNotNull(this.level.breakBlock(plain, ItemStack.from(ItemTypes.WOODEN_PICKAXE), null, true));
        assertNotNull(this.level.breakBlock(silk, silkTouch, null, true));

        assertEquals(BlockStates.AIR, this.level.getBlockState(plain));
        // The drops are compared as a whole list, so an extra stack or a wrong count fails the
        // test.
        assertEquals(List.of(ItemStack.from(ItemTypes.OBSIDIAN, 8)), droppedAt(plain));
        assertEquals(List.of(ItemStack.from(ItemTypes.ENDER_CHEST)), droppedAt(silk));
    }

    @Test
    void aBlockIsNotPlacedWhereItCannotSurvive() {
        BlockType torch = type("torch");
        List<Vector3i> placed = new ArrayList<>();
        // The survive check accepts a torch only when the block below it is stone. The place hook
        // records the position and sets the state itself, so `placed` lists every placement that
        // got past the survive check.
        this.registry.configure(torch)
                .set(BlockComponents.CAN_SURVIVE, (SurviveBlockHandler) block -> block.getSide(Direction.DOWN).getState().getType() == BlockTypes.STONE)
                .set(BlockComponents.ON_PLACE, (PlaceBlockHandler) (state, player, position, face, click) -> {
                    placed.add(position);
                    return this.level.setBlockState(position, state);
                });
        // onGrass keeps its generated grass block, while onStone is replaced with stone. Both
        // torches are aimed at the air block one above them.
        Vector3i onGrass = Vector3i.from(3, GROUND, 3);
        Vector3i onStone = Vector3i.from(5, GROUND, 3);
        this.level.setBlockState(onStone, BlockTypes.STONE.getDefaultState());
        ItemStack torchItem = ItemStack.from(torch.getDefaultState());

        // The torch is aimed at the air above grass, clicked on the UP face. The survive check
        // rejects it, so the level returns null and must not call the place hook.
        assertNull(this.level.tryPlaceBlock(this.level.getBlock(onGrass.add(0, 1, 0)), this.level.getBlock(onGrass), Direction.UP,
                Vector3f.from(0.5f, 1, 0.5f), torchItem, null, false));
        BlockPlacementResult result = this.level.tryPlaceBlock(this.level.getBlock(onStone.add(0, 1, 0)), this.level.getBlock(onStone),
                Direction.UP, Vector3f.from(0.5f, 1, 0.5f), torchItem, null, false);

        // Only the stone position is listed, which shows the level asks CAN_SURVIVE before it
        // calls ON_PLACE.
        assertEquals(List.of(onStone.add(0, 1, 0)), placed);
        assertNotNull(result);
        assertEquals(onStone.add(0, 1, 0), result.position());
        // The one torch in the stack was used up, so the remaining item is empty rather than null.
        assertTrue(result.remainingItem().isEmpty());
        assertEquals(BlockStates.AIR, this.level.getBlockState(onGrass.add(0, 1, 0)));
        assertEquals(torch, this.level.getBlockState(onStone.add(0, 1, 0)).getType());
    }

    @Test
    void anExplosionSparesABlockWhoseHandlerSaysSo() {
        // The handler returns false for every hit, and the test expects the level to keep a block
        // for which its handler does so.
        this.registry.configure(BlockTypes.GOLD_BLOCK).set(BlockComponents.ON_EXPLOSION_HIT,
                (BlockExplosionHandler) (block, explosion, origin) -> false);
        Vector3i gold = Vector3i.from(8, GROUND + 1, 8);
        Vector3i stone = Vector3i.from(9, GROUND + 1, 8);
        this.level.setBlockState(gold, BlockTypes.GOLD_BLOCK.getDefaultState());
        this.level.setBlockState(stone, BlockTypes.STONE.getDefaultState());

        // The explosion is centred in the gold block, and the stone next to it at x 9 lies within
        // its reach. The test then shows that only the handler decides whether the gold block
        // survives.
        this.level.explode(Vector3f.from(8.5f, GROUND + 1.5f, 8.5f), new ExplosionSettings(2, ExplosionBlockInteraction.DESTROY, false, null, null));

        // Comparing the whole default state checks that the block was left unchanged, not just
        // that it is still gold.
        assertEquals(BlockTypes.GOLD_BLOCK.getDefaultState(), this.level.getBlockState(gold));
        assertEquals(BlockStates.AIR, this.level.getBlockState(stone));
    }

    @Test
    void anEntityFallingThroughABlockIsInsideIt() {
        // ON_ENTITY_INSIDE records each entity the level reports inside a short grass block. The
        // list lets the test check which entities were reported, and how often.
        BlockType shortGrass = type("short_grass");
        List<Entity> inside = new ArrayList<>();
        this.registry.configure(shortGrass).set(BlockComponents.ON_ENTITY_INSIDE,
                (EntityInsideBlockHandler) (block, entity, precise) -> inside.add(entity));
        Vector3i grass = Vector3i.from(4, GROUND + 1, 10);
        this.level.setBlockState(grass, shortGrass.getDefaultState());
        // The item starts two blocks above the short grass, centred over its column at (4, 10), so
        // it has to fall through the grass cell to land.
        EntityDroppedItem item = CloudEntityRegistry.get().newEntity(EntityTypes.ITEM,
                Location.from(Vector3f.from(4.5f, GROUND + 3, 10.5f), this.level));
        item.setItem(ItemStack.from(ItemTypes.STONE));
        assertTrue(item.spawn());

        // The loop stops once the item lands, or after 40 ticks. A stuck item then fails the
        // assertion below instead of looping forever.
        for (int i = 0; i < 40 && !item.isOnGround(); i++) {
            this.level.tick();
        }

        assertTrue(item.isOnGround());
        // The handler may fire on more than one tick while the item passes through, so duplicates
        // are dropped. The item must be the only entity reported.
        assertEquals(List.of(item), inside.stream().distinct().toList());
    }

    @Test
    void aBlockGivesAComparatorNothingOfItsOwn() {
        // No comparator hook is set on grass here, so the default GET_COMPARATOR_OUTPUT runs. The
        // test expects it to give a negative value, which is how "no output of its own" shows up.
        assertTrue(this.level.getBlock(Vector3i.from(1, GROUND, 1)).requireComponent(BlockComponents.GET_COMPARATOR_OUTPUT)
                .execute(this.level.getBlock(Vector3i.from(1, GROUND, 1))) < 0);
    }
}
