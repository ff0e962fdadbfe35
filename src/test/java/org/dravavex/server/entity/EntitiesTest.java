/*
 * Drives individual entity behaviours in the fixture's level, spawning each entity through
 * CloudEntityRegistry and then advancing the server with tick or acting on the entity directly.
 * The spawn helper creates an entity at a position and asserts that spawning succeeded. Tests that
 * must load NBT first call newEntity themselves and spawn afterwards. droppedItems, item, tick,
 * start, level and server come from ServerFixture; the persistence test closes the server and
 * starts it again so that entities are read back from storage. Most tests put their entities at
 * their own x/z spot on the ground plane.
 */
package org.dravavex.server.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.entity.misc.PaintingVariant;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Difficulty;
import org.dravavex.api.level.Location;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.api.potion.PotionTypes;
import org.dravavex.api.util.Identifier;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.ServerFixture;
import org.dravavex.server.entity.misc.EntityArmorStand;
import org.dravavex.server.entity.misc.EntityOminousItemSpawner;
import org.dravavex.server.entity.misc.EntityPainting;
import org.dravavex.server.entity.passive.EntityCow;
import org.dravavex.server.entity.passive.EntityDolphin;
import org.dravavex.server.entity.passive.EntityTurtle;
import org.dravavex.server.entity.projectile.EntityProjectile;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.dravavex.server.registry.CloudItemRegistry;
import org.junit.jupiter.api.Test;

/**
 * Entities made through the registry in the level the server makes: a flat level whose ground is at
 * y -61, so entities stand at y -60.
 */
class EntitiesTest extends ServerFixture {

    /**
     * Y that entities stand at. Block positions derived from it are cast to int, so (int) GROUND
     * is -60, the first air layer above the ground.
     */
    private static final float GROUND = -60;

    /**
     * T is inferred from the caller's assignment, so EntityTypes.COW assigned to an EntityCow
     * comes back typed without a cast. The assertion makes a refused spawn fail the test at once.
     */
    private <T extends CloudEntity> T spawn(org.dravavex.api.entity.EntityType<? super T> type, float x, float y, float z) {
        T entity = CloudEntityRegistry.get().newEntity(type, Location.from(Vector3f.from(x, y, z), this.level));
        assertTrue(entity.spawn());
        return entity;
    }

    @Test
    void entitiesAreStoredWithTheirChunkWithUnknownKeysAndPluginData() {
        EntityArmorStand stand = spawn(EntityTypes.ARMOR_STAND, 2.5f, GROUND, 2.5f);
        stand.setEquipment(EquipmentSlot.HEAD, ItemStack.from(ItemTypes.CARVED_PUMPKIN));
        stand.setPoseIndex(3);
        EntityCow cow = CloudEntityRegistry.get().newEntity(EntityTypes.COW, Location.from(Vector3f.from(5, GROUND, 5), this.level));
        // The NBT is loaded before spawn. After the restart, the saved NBT must still carry the
        // key Foo and the plugin-data compound with its example:mark entry.
        cow.loadNbt(NbtMap.builder().putString("Foo", "kept")
                .putCompound("CloudburstPluginData", NbtMap.builder().putString("example:mark", "cow").build()).build());
        assertTrue(cow.spawn());
        // After close and start, the stand and cow found below are the instances read back from
        // storage, not the objects created above.
        this.server.close();

        start();
        // Exactly the stand and the cow are expected back, and nothing else.
        assertEquals(2, this.level.getEntities().size());
        EntityArmorStand loadedStand = (EntityArmorStand) this.level.getEntities().stream()
                .filter(EntityArmorStand.class::isInstance).findFirst().orElseThrow();
        assertEquals(ItemTypes.CARVED_PUMPKIN, loadedStand.getEquipment(EquipmentSlot.HEAD).getType());
        assertEquals(3, loadedStand.getPoseIndex());
        NbtMap saved = this.level.getEntities().stream().filter(EntityCow.class::isInstance).findFirst().orElseThrow().saveNbt();
        assertEquals("kept", saved.getString("Foo"));
        assertEquals("cow", saved.getCompound("CloudburstPluginData").getString("example:mark"));
        // identifier is written by saveNbt itself and is checked alongside the keys that were
        // carried through.
        assertEquals("minecraft:cow", saved.getString("identifier"));
    }

    @Test
    void anArmorStandKilledOutrightDropsItsEquipmentAndItself() {
        EntityArmorStand stand = spawn(EntityTypes.ARMOR_STAND, 2.5f, GROUND, 2.5f);
        stand.customName(net.kyori.adventure.text.Component.text("Bob"));
        stand.setEquipment(EquipmentSlot.HEAD, ItemStack.from(ItemTypes.CARVED_PUMPKIN));

        // One point of OUT_OF_WORLD damage is expected to be accepted and to close the stand
        // outright.
        assertTrue(stand.damageWithResult(1, DamageSource.of(DamageTypes.OUT_OF_WORLD)).accepted());

        assertTrue(stand.isClosed());
        // The two drops are the stand's carved pumpkin and the armor-stand item, which must carry
        // the custom name Bob.
        List<ItemStack> drops = droppedItems();
        assertEquals(2, drops.size());
        assertTrue(drops.stream().anyMatch(item -> item.getType() == ItemTypes.ARMOR_STAND
                && "Bob".equals(item.get(ItemDataComponents.CUSTOM_NAME))));
        // Once closed, the stand refuses further damage, so accepted() is false even for a new
        // source.
        assertFalse(stand.damageWithResult(1, DamageSource.of(DamageTypes.CACTUS)).accepted());
    }

    @Test
    void lightningSetsFireWhereItStrikes() {
        this.server.getConfig().setDifficulty(Difficulty.NORMAL);
        EntityCow cow = spawn(EntityTypes.COW, 4.5f, GROUND, 4.5f);
        // The bolt lands one block north of the cow (z 3.5 against 4.5). One tick later, fire is
        // expected at block (4, -60, 3), the air cell where the bolt stands, and the cow must have
        // lost health.
        spawn(EntityTypes.LIGHTNING_BOLT, 4.5f, GROUND, 3.5f);
        tick(1);

        assertEquals(BlockTypes.FIRE, this.level.getBlockState(Vector3i.from(4, (int) GROUND, 3)).getType());
        assertTrue(cow.getHealth() < cow.getMaxHealth());
    }

    @Test
    void anOminousItemSpawnerDropsItsItemWhenItsDelayRunsOut() {
        EntityOminousItemSpawner spawner = spawn(EntityTypes.OMINOUS_ITEM_SPAWNER, 1.5f, GROUND + 2, 1.5f);
        spawner.setItem(ItemStack.from(ItemTypes.DIAMOND));
        // With 3 ticks left, tick(3) runs the delay out exactly. The spawner closes, and a single
        // diamond is the only drop.
        spawner.setTicksUntilSpawn(3);
        tick(3);

        assertTrue(spawner.isClosed());
        assertEquals(List.of(ItemStack.from(ItemTypes.DIAMOND)), droppedItems());
    }

    @Test
    void aPaintingTakesTheLargestVariantAndBreaksWhenItsWallGoes() {
        // Builds a 4×4 stone wall at z 0, spanning x 0..3 and y -60..-57, for the painting at z
        // 1.5 to hang on.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                this.level.setBlockState(Vector3i.from(x, (int) GROUND + y, 0), BlockTypes.STONE.getDefaultState());
            }
        }
        EntityPainting painting = CloudEntityRegistry.get().newEntity(EntityTypes.PAINTING,
                Location.from(Vector3f.from(1.5f, GROUND + 1, 1.5f), 0, 0, this.level));
        assertTrue(painting.selectLargestVariant());
        // An area of 16 means a 4×4 variant, the whole wall. The four variants listed below are
        // excluded even though they may share that area.
        assertEquals(16, painting.getVariant().getWidth() * painting.getVariant().getHeight());
        assertFalse(List.of(PaintingVariant.EARTH, PaintingVariant.WIND, PaintingVariant.WATER, PaintingVariant.FIRE)
                .contains(painting.getVariant()));
        // Placement on the wall is expected to succeed before the wall is damaged.
        assertTrue(painting.spawnOnWall());

        // Removing one block of the wall behind the painting, then running 20 ticks, is expected
        // to close it and drop exactly one painting item.
        this.level.setBlockState(Vector3i.from(1, (int) GROUND + 1, 0), BlockStates.AIR);
        tick(20);

        assertTrue(painting.isClosed());
        assertEquals(List.of(ItemStack.from(ItemTypes.PAINTING)), droppedItems());
    }

    @Test
    void aBabyTurtleGrowsUpAndDropsAScute() {
        EntityTurtle turtle = spawn(EntityTypes.TURTLE, 3.5f, GROUND, 3.5f);
        // A freshly spawned turtle is expected to start at 30 health.
        assertEquals(30, turtle.getHealth());
        // A negative age marks a baby. Five ticks later the age has run out, the turtle is grown,
        // and one turtle scute is its only drop.
        turtle.setAge(-5);
        assertTrue(turtle.isBaby());
        tick(5);

        assertFalse(turtle.isBaby());
        assertEquals(List.of(ItemStack.from(ItemTypes.TURTLE_SCUTE)), droppedItems());
    }

    @Test
    void aDolphinOnLandDriesOut() {
        EntityDolphin dolphin = CloudEntityRegistry.get().newEntity(EntityTypes.DOLPHIN,
                Location.from(Vector3f.from(3.5f, GROUND, 3.5f), this.level));
        // Moistness starts at 2 on dry ground. Within 4 ticks it must reach 0, and the dolphin
        // must have taken damage.
        dolphin.loadNbt(NbtMap.builder().putInt("Moistness", 2).build());
        assertTrue(dolphin.spawn());
        tick(4);

        assertEquals(0, dolphin.getMoistness());
        assertTrue(dolphin.getHealth() < dolphin.getMaxHealth());
    }

    @Test
    void aSplashPotionGivesItsEffectToTheEntityItHits() {
        EntityCow cow = spawn(EntityTypes.COW, 6.5f, GROUND, 6.5f);
        var potion = CloudEntityRegistry.get().newEntity(EntityTypes.SPLASH_POTION,
                Location.from(Vector3f.from(6.5f, GROUND + 3, 6.5f), this.level));
        ((org.dravavex.server.entity.projectile.EntitySplashPotion) potion).setPotionType(PotionTypes.SLOWNESS);
        ((CloudEntity) potion).setMotion(Vector3f.from(0, -0.5f, 0));
        assertTrue(((CloudEntity) potion).spawn());
        tick(10);

        assertTrue(((CloudEntity) potion).isClosed());
        assertTrue(cow.hasEffect(EffectTypes.SLOWNESS));
    }

    @Test
    void aDragonFireballLeavesAHarmingCloud() {
        EntityCow cow = spawn(EntityTypes.COW, 8.5f, GROUND, 8.5f);
        EntityProjectile fireball = CloudEntityRegistry.get().newEntity(EntityTypes.DRAGON_FIREBALL,
                Location.from(Vector3f.from(8.5f, GROUND + 0.5f, 10.5f), this.level));
        fireball.setMotion(Vector3f.from(0, 0, -0.5f));
        assertTrue(fireball.spawn());
        tick(40);

        assertTrue(fireball.isClosed());
        assertTrue(this.level.getEntities().stream().anyMatch(e -> e.getType() == EntityTypes.AREA_EFFECT_CLOUD));
        assertTrue(cow.getHealth() < cow.getMaxHealth());
    }

    @Test
    void aSmallFireballSetsFireWhereItHitsTheGround() {
        EntityProjectile fireball = CloudEntityRegistry.get().newEntity(EntityTypes.SMALL_FIREBALL,
                Location.from(Vector3f.from(2.5f, GROUND + 2, 2.5f), this.level));
        // Falling 0.5 per tick from 2 blocks up, it reaches the ground within 10 ticks. Fire is
        // expected at (2, -60, 2), the air cell above where it hit.
        fireball.setMotion(Vector3f.from(0, -0.5f, 0));
        assertTrue(fireball.spawn());
        tick(10);

        assertTrue(fireball.isClosed());
        assertEquals(BlockTypes.FIRE, this.level.getBlockState(Vector3i.from(2, (int) GROUND, 2)).getType());
    }

    @Test
    void aWitherSkullWithersWhatItHitsOnNormalDifficulty() {
        this.server.getConfig().setDifficulty(Difficulty.NORMAL);
        EntityCow cow = spawn(EntityTypes.COW, 12.5f, GROUND, 12.5f);
        EntityProjectile skull = CloudEntityRegistry.get().newEntity(EntityTypes.WITHER_SKULL,
                Location.from(Vector3f.from(12.5f, GROUND + 0.5f, 14.5f), this.level));
        skull.setMotion(Vector3f.from(0, 0, -0.5f));
        assertTrue(skull.spawn());
        tick(10);

        assertTrue(skull.isClosed());
        // On NORMAL difficulty the wither effect is expected at amplifier 1.
        assertEquals(1, cow.getEffect(EffectTypes.WITHER).getAmplifier());

        // Withered to death, a totem saves a cow and its effects take the wither's place.
        EntityCow saved = spawn(EntityTypes.COW, 2.5f, GROUND, 12.5f);
        saved.getOffhand().setOffhandItem(ItemStack.from(CloudItemRegistry.get().getType(Identifier.parse("totem_of_undying")).orElseThrow()));
        // Health 1 plus a wither effect puts the cow at the point of dying on the next tick. The
        // totem in its offhand must keep it alive, clear the wither and leave regeneration in its
        // place.
        saved.setHealth(1);
        saved.addPotionEffect(new PotionEffect(EffectTypes.WITHER, 80, 0));
        tick(1);
        assertTrue(saved.isAlive());
        assertEquals(null, saved.getEffect(EffectTypes.WITHER));
        assertNotNull(saved.getEffect(EffectTypes.REGENERATION));
    }

    @Test
    void aShulkerBulletLevitatesItsTarget() {
        EntityCow cow = spawn(EntityTypes.COW, 14.5f, GROUND, 4.5f);
        var bullet = (org.dravavex.server.entity.projectile.EntityShulkerBullet) CloudEntityRegistry.get()
                .newEntity(EntityTypes.SHULKER_BULLET, Location.from(Vector3f.from(14.5f, GROUND + 0.5f, 6.5f), this.level));
        // The target is set before spawn; the bullet starts 2 blocks south of the cow and must
        // reach it within 60 ticks.
        bullet.setTarget(cow);
        assertTrue(bullet.spawn());
        tick(60);

        assertTrue(bullet.isClosed());
        assertTrue(cow.hasEffect(EffectTypes.LEVITATION));
        // The cow must have lost exactly 4 health by the end of the 60 ticks, while still carrying
        // levitation.
        assertEquals(cow.getMaxHealth() - 4, cow.getHealth());
    }

    @Test
    void frostWalkerBootsFreezeWaterAroundAMobAsItMoves() {
        // feet is in the ground layer at y -61. The loops turn a 7×7 patch around it into water;
        // the block right under the cow is then put back as stone.
        Vector3i feet = Vector3i.from(20, (int) GROUND - 1, 20);
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                this.level.setBlockState(feet.add(x, 0, z), BlockStates.WATER);
            }
        }
        this.level.setBlockState(feet, BlockTypes.STONE.getDefaultState());
        // Spawned half a block up, the cow is moved down by one and one tick is run; the frost
        // walker boots are on before the move.
        EntityCow cow = spawn(EntityTypes.COW, 20.5f, GROUND + 0.5f, 20.5f);
        cow.getArmor().setItem(EquipmentSlot.FEET.getArmorSlot(), ItemStack.builder(item("diamond_boots"))
                .setData(ItemDataComponents.ENCHANTMENTS, Map.of(EnchantmentTypes.FROST_WALKER,
                        new Enchantment(EnchantmentTypes.FROST_WALKER, 1))).build());
        cow.move(Vector3f.from(0, -1, 0));
        tick(1);

        // Offsets (1, 0, 0) and (-2, 0, 1) must turn to frosted ice, while the corner (3, 0, 3) of
        // the patch must stay water.
        assertEquals(BlockTypes.FROSTED_ICE, this.level.getBlockState(feet.add(1, 0, 0)).getType());
        assertEquals(BlockTypes.FROSTED_ICE, this.level.getBlockState(feet.add(-2, 0, 1)).getType());
        assertEquals(BlockTypes.WATER, this.level.getBlockState(feet.add(3, 0, 3)).getType());
    }

    @Test
    void breachLowersWhatArmorTakesAway() {
        EntityCow plain = spawn(EntityTypes.COW, 4.5f, GROUND, 10.5f);
        EntityCow breached = spawn(EntityTypes.COW, 8.5f, GROUND, 10.5f);
        // Both cows wear the same diamond chestplate and take the same 5 mob-attack damage; only
        // the weapon differs. Lower remaining health on the breached cow therefore shows that
        // Breach II cut what the armour takes away.
        for (EntityCow cow : List.of(plain, breached)) {
            cow.getArmor().setItem(EquipmentSlot.CHEST.getArmorSlot(), ItemStack.from(item("diamond_chestplate")));
        }
        ItemStack mace = ItemStack.builder(item("mace")).setData(ItemDataComponents.ENCHANTMENTS,
                Map.of(EnchantmentTypes.BREACH, new Enchantment(EnchantmentTypes.BREACH, 2))).build();

        plain.damage(5, DamageSource.builder(DamageTypes.MOB_ATTACK).weaponItem(ItemStack.from(item("mace"))).build());
        breached.damage(5, DamageSource.builder(DamageTypes.MOB_ATTACK).weaponItem(mace).build());

        assertTrue(breached.getHealth() < plain.getHealth());
    }

    @Test
    void theInfestedEffectReleasesSilverfishWhenItsBearerIsHurt() {
        EntityCow cow = spawn(EntityTypes.COW, 10.5f, GROUND, 2.5f);
        // Raising both maximum and current health to 10,000 keeps the cow alive through up to 200
        // one-point hits.
        cow.setDefaultMaxHealth(10_000);
        cow.setHealth(10_000);
        cow.addPotionEffect(new PotionEffect(EffectTypes.INFESTED, 100_000, 0));
        // Stops as soon as a second entity exists, or after 200 rounds of one damage followed by
        // 11 ticks.
        for (int i = 0; i < 200 && this.level.getEntities().size() == 1; i++) {
            cow.damage(1, DamageSource.of(DamageTypes.GENERIC));
            tick(11);
        }

        Entity silverfish = this.level.getEntities().stream().filter(e -> e.getType() == EntityTypes.SILVERFISH)
                .findFirst().orElse(null);
        assertNotNull(silverfish);
        // The entity found by type must also report the silverfish identifier.
        assertEquals(Identifier.parse("silverfish"), silverfish.getType().getId());
    }
}
