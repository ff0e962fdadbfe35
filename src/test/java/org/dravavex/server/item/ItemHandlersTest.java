/*
 * Checks the handlers that the item registry attaches to item types. Each test is run by a
 * survival player who joins fresh, over a new EmbeddedChannel, before the test. use looks up the
 * ItemBehaviors.USE component for the stack's type with requireComponent and executes it for that
 * player, returning what is left of the stack. entities lists the entities of one class in a box
 * around the spawn area. Tests compare the returned stack with the expected leftover, then inspect
 * the level, the server's maps or the player's effects for the side effect.
 */
package org.dravavex.server.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.misc.ArmorStand;
import org.dravavex.api.entity.projectile.WindCharge;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.ServerFixture;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudItemRegistry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What using an item does, as the item registry attaches it, by a survival player who joined the
 * server's flat level (grass at y -61) at its spawn.
 */
class ItemHandlersTest extends ServerFixture {

    /**
     * Y of the grass layer; positions and the entity search box are measured from it.
     */
    private static final int GROUND = -61;

    private CloudPlayer player;

    @BeforeEach
    void joinSteve() {
        // The BeforeEach method runs before every test, so each test gets its own player.
        this.player = join(new EmbeddedChannel(), UUID.randomUUID(), "Steve", "1");
    }

    private ItemStack use(ItemStack item) {
        return CloudItemRegistry.get().requireComponent(item.getType(), ItemBehaviors.USE).execute(item, this.player);
    }

    private <T extends Entity> List<T> entities(Class<T> type) {
        // The box spans x and z from -16 to 16 and y from -65 to -45, around where items are used.
        return this.level.getNearbyEntities(new BoundingBox(-16, GROUND - 4, -16, 16, GROUND + 16, 16)).stream()
                .filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void anArmorStandUsedOnTheGroundStandsThereWithTheItemsName() {
        Vector3i ground = Vector3i.from(3, GROUND, 2);
        ItemStack item = ItemStack.builder(ItemTypes.ARMOR_STAND).setData(ItemDataComponents.CUSTOM_NAME, "Bob").amount(2).build();

        // Clicking the centre of the grass block's top face places the stand on the block above,
        // at (3.5, -60, 2.5). The handler returns the stack with one item fewer.
        ItemStack left = this.level.useBlock(ground, Direction.UP, Vector3f.from(0.5f, 1, 0.5f), item, this.player);

        assertEquals(item.decreaseCount(), left);
        ArmorStand stand = entities(ArmorStand.class).getFirst();
        assertEquals(Vector3f.from(3.5f, GROUND + 1, 2.5f), stand.getPosition());
        assertEquals(Component.text("Bob"), stand.customName());
    }

    @Test
    void theLastEmptyMapUsedBecomesAFilledMap() {
        ItemStack filled = use(ItemStack.from(ItemTypes.EMPTY_MAP));

        assertEquals(ItemTypes.FILLED_MAP, filled.getType());
        // The MAP_ID on the filled map must be registered in the server's map store.
        assertTrue(this.server.maps().get(filled.get(ItemDataComponents.MAP_ID)).isPresent());
    }

    @Test
    void drinkingAnOminousBottleGivesBadOmenOfItsAmplifier() {
        ItemStack bottle = ItemStack.builder(ItemTypes.OMINOUS_BOTTLE).setData(ItemDataComponents.OMINOUS_BOTTLE_AMPLIFIER, 2).build();

        // USE must return the very same bottle object. The effect comes only from FINISH_USE,
        // which must leave an empty stack.
        assertSame(bottle, use(bottle));
        ItemStack left = CloudItemRegistry.get().requireComponent(ItemTypes.OMINOUS_BOTTLE, ItemBehaviors.FINISH_USE).execute(bottle, this.player);

        assertTrue(left.isEmpty());
        PotionEffect omen = this.player.getEffect(EffectTypes.BAD_OMEN);
        assertNotNull(omen);
        assertEquals(2, omen.getAmplifier());
        // The bad omen effect must take its amplifier of 2 from the bottle's data, with a duration
        // of 120000.
        assertEquals(120000, omen.getDuration());
    }

    @Test
    void aLilyPadUsedLookingAtWaterIsPlacedOnIt() {
        Vector3i water = Vector3i.from(2, GROUND, 0);
        this.level.setBlockState(water, BlockStates.WATER);
        // The player is 3 blocks above the water looking straight down (pitch 90), so the lily pad
        // goes onto the water.
        this.player.setPosition(Vector3f.from(2.5f, GROUND + 3, 0.5f));
        this.player.setRotation(0, 90);

        ItemStack left = use(ItemStack.from(ItemTypes.WATERLILY, 3));

        assertEquals(ItemStack.from(ItemTypes.WATERLILY, 2), left);
        assertEquals(BlockTypes.WATERLILY, this.level.getBlockState(water.add(0, 1, 0)).getType());
    }

    @Test
    void aWindChargeIsThrownOnceInItsCooldown() {
        ItemType windCharge = ItemTypes.WIND_CHARGE;
        ItemStack left = use(ItemStack.from(windCharge, 5));
        // A second use right after the first must return the same object as left and throw
        // nothing. One throw uses one of the 5 charges and leaves one wind charge entity.
        ItemStack again = use(left);

        assertEquals(ItemStack.from(windCharge, 4), left);
        assertSame(left, again);
        assertEquals(1, entities(WindCharge.class).size());
    }
}
