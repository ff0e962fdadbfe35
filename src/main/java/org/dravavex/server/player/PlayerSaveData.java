/*
 * Maps a player's saved NBT compound to and from typed values. Scalar metadata and the respawn
 * point live in the instance, while food, progress and inventories pass through records or static
 * helpers. A caller runs load on a read tag to fill the fields and get the Food values, then
 * passes a builder to save, Progress.write and saveInventories to write them back. Absent or
 * wrongly typed tags become null or a default instead of failing, and save writes nullable fields
 * only when they are set, so a missing key stays missing after a round trip.
 */
package org.dravavex.server.player;

import java.util.List;
import java.util.OptionalLong;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.GameMode;
import org.dravavex.api.player.skin.Skin;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.nbt.serializer.SkinNbt;

/**
 * Subset of a player's persistent state, with Cloudburst-owned metadata
 * confined to the {@code Cloudburst.} root namespace.
 */
public class PlayerSaveData {
    private static final String INVENTORY = "Inventory";
    private static final String ENDER_CHEST = "EnderChestInventory";
    private static final String BASE_MOVEMENT_SPEED = "Cloudburst.BaseMovementSpeed";
    /**
     * Every top-level key that load, save, Progress and the inventory helpers read or write;
     * Set.of makes it immutable and would fail class initialization on a duplicate key.
     */
    private static final Set<String> KEYS = Set.of(
            "firstPlayed", "lastPlayed", "Level", "playerGameType", "SpawnLevel", "SpawnX", "SpawnY",
            "SpawnZ", "SpawnYaw", "SpawnType", "foodLevel", "foodSaturationLevel", "foodExhaustionLevel",
            "foodTickTimer", "Skin", INVENTORY, ENDER_CHEST, "EXP", "expLevel", "enchantmentSeed",
            "seenCredits", BASE_MOVEMENT_SPEED);

    private @Nullable Long firstPlayed;
    private @Nullable Long lastPlayed;
    private @Nullable String levelId;
    private @Nullable GameMode gameMode;
    /**
     * Never null: a cleared or unread respawn uses EMPTY, whose write adds no keys.
     */
    private Respawn respawn = Respawn.EMPTY;

    public static Set<String> ownedKeys() {
        return KEYS;
    }

    public OptionalLong firstPlayed() {
        return firstPlayed == null ? OptionalLong.empty() : OptionalLong.of(firstPlayed);
    }

    public OptionalLong lastPlayed() {
        return lastPlayed == null ? OptionalLong.empty() : OptionalLong.of(lastPlayed);
    }

    public @Nullable String levelId() {
        return levelId;
    }

    public void setLevelId(@Nullable String levelId) {
        this.levelId = levelId;
    }

    public @Nullable GameMode gameMode() {
        return gameMode;
    }

    public void setGameMode(@Nullable GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public Respawn respawn() {
        return respawn;
    }

    public void setRespawn(String levelId, Vector3i position, float yaw, RespawnConfig.@Nullable SpawnType type) {
        respawn = new Respawn(levelId, position.getX(), position.getY(), position.getZ(), yaw, type);
    }

    public void clearRespawn() {
        respawn = Respawn.EMPTY;
    }

    public Food load(NbtMap tag) {
        // The instanceof Number pattern accepts any numeric NBT type, so a long stored as an int
        // still loads; a missing key or a non-numeric value yields null.
        firstPlayed = tag.get("firstPlayed") instanceof Number value ? value.longValue() : null;
        lastPlayed = tag.get("lastPlayed") instanceof Number value ? value.longValue() : null;
        levelId = tag.get("Level") instanceof String id ? id : null;
        // Unlike the other fields, gameMode keeps its current value when the tag has no numeric
        // playerGameType, so load does not clear a mode set earlier.
        if (tag.get("playerGameType") instanceof Number value) {
            gameMode = GameMode.getByValue(value.intValue());
        }
        respawn = Respawn.read(tag);
        // Missing food values fall back to a level of 20, saturation of 5, and exhaustion and tick
        // timer of 0; e.g. a tag holding only foodLevel 12 loads as Food(12, 5.0, 0.0, 0).
        return new Food(
                intOr(tag, "foodLevel", 20),
                floatOr(tag, "foodSaturationLevel", 5),
                floatOr(tag, "foodExhaustionLevel", 0),
                intOr(tag, "foodTickTimer", 0));
    }

    public void save(NbtMapBuilder tag, Food food, @Nullable Skin skin) {
        if (firstPlayed != null) tag.putLong("firstPlayed", firstPlayed);
        if (lastPlayed != null) tag.putLong("lastPlayed", lastPlayed);
        if (levelId != null) tag.putString("Level", levelId);
        if (gameMode != null) tag.putInt("playerGameType", gameMode.getValue());
        respawn.write(tag);
        tag.putInt("foodLevel", food.level());
        tag.putFloat("foodSaturationLevel", food.saturation());
        tag.putFloat("foodExhaustionLevel", food.exhaustion());
        tag.putInt("foodTickTimer", food.tickTimer());
        // Skin is written only when one is passed; load never reads it back.
        if (skin != null) tag.putCompound("Skin", SkinNbt.toNbt(skin));
    }

    public static void loadInventories(NbtMap tag, CloudContainer inventory, CloudContainer enderChest) {
        readInventory(tag, INVENTORY, inventory);
        readInventory(tag, ENDER_CHEST, enderChest);
    }

    public static void saveInventories(NbtMapBuilder tag, CloudContainer inventory, CloudContainer enderChest) {
        tag.putList(INVENTORY, NbtType.COMPOUND, inventory.toNbt());
        tag.putList(ENDER_CHEST, NbtType.COMPOUND, enderChest.toNbt());
    }

    /**
     * Items are gathered into a scratch array before any reach the container, so an out-of-range
     * slot throws with the container untouched. An empty list leaves the container as it was
     * rather than clearing it, and when two entries share a slot the later one wins.
     */
    private static void readInventory(NbtMap tag, String key, CloudContainer container) {
        List<NbtMap> entries = tag.getList(key, NbtType.COMPOUND);
        if (entries.isEmpty()) return;
        ItemStack[] items = new ItemStack[container.size()];
        for (NbtMap entry : entries) {
            // Slot is read as a signed byte, so a stored value above 127 arrives negative and is
            // rejected by the range check.
            int slot = entry.getByte("Slot");
            if (slot < 0 || slot >= items.length) {
                throw new IndexOutOfBoundsException(key + " slot " + slot + " is outside a container of size " + items.length);
            }
            items[slot] = ItemStackNbtCodec.deserializeItem(entry);
        }
        // Only filled slots are set, so slots absent from the tag keep whatever the container
        // already holds.
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) container.setItem(slot, items[slot]);
        }
    }

    private static int intOr(NbtMap tag, String key, int fallback) {
        return tag.get(key) instanceof Number value ? value.intValue() : fallback;
    }

    private static float floatOr(NbtMap tag, String key, float fallback) {
        return tag.get(key) instanceof Number value ? value.floatValue() : fallback;
    }

    public record Food(int level, float saturation, float exhaustion, int tickTimer) {
    }

    public record Progress(int experience, int experienceLevel, int enchantmentSeed, boolean seenCredits,
                           float baseMovementSpeed) {
        /**
         * A stored speed that is NaN, infinite or negative is replaced by the default, e.g. -0.5
         * with a default of 0.1 reads as 0.1. The enchantment seed falls back to the caller's
         * value and the experience fields to 0.
         */
        public static Progress read(NbtMap tag, int defaultEnchantmentSeed, float defaultMovementSpeed) {
            float speed = floatOr(tag, BASE_MOVEMENT_SPEED, defaultMovementSpeed);
            if (!Float.isFinite(speed) || speed < 0) speed = defaultMovementSpeed;
            return new Progress(intOr(tag, "EXP", 0), intOr(tag, "expLevel", 0),
                    intOr(tag, "enchantmentSeed", defaultEnchantmentSeed), tag.getBoolean("seenCredits"), speed);
        }

        public void write(NbtMapBuilder tag, float defaultMovementSpeed) {
            tag.putInt("EXP", experience);
            tag.putInt("expLevel", experienceLevel);
            tag.putInt("enchantmentSeed", enchantmentSeed);
            tag.putBoolean("seenCredits", seenCredits);
            // Speed is stored only when it differs from the default, so players at the default
            // speed carry no BASE_MOVEMENT_SPEED key.
            if (baseMovementSpeed != defaultMovementSpeed) tag.putFloat(BASE_MOVEMENT_SPEED, baseMovementSpeed);
        }
    }

    public record Respawn(@Nullable String levelId, @Nullable Integer x, @Nullable Integer y,
                          @Nullable Integer z, @Nullable Float savedYaw, RespawnConfig.@Nullable SpawnType type) {
        /**
         * All-null instance meaning no respawn point; its write emits nothing.
         */
        private static final Respawn EMPTY = new Respawn(null, null, null, null, null, null);

        /**
         * Yields a position only when all three coordinates were stored; one missing axis makes
         * the whole position null.
         */
        public @Nullable Vector3i position() {
            return x != null && y != null && z != null ? Vector3i.from(x, y, z) : null;
        }

        public float yaw() {
            return savedYaw != null ? savedYaw : 0f;
        }

        private static Respawn read(NbtMap tag) {
            // tag.get returns the raw value, so the case null branch keeps a missing SpawnType
            // from throwing in the switch; unknown names and non-string values also map to null.
            RespawnConfig.SpawnType type = switch (tag.get("SpawnType")) {
                case String name when name.equals("BED") -> RespawnConfig.SpawnType.BED;
                case String name when name.equals("RESPAWN_ANCHOR") -> RespawnConfig.SpawnType.RESPAWN_ANCHOR;
                case String name when name.equals("FORCED") -> RespawnConfig.SpawnType.FORCED;
                case null, default -> null;
            };
            return new Respawn(
                    tag.get("SpawnLevel") instanceof String id ? id : null,
                    coordinate(tag, "SpawnX"), coordinate(tag, "SpawnY"), coordinate(tag, "SpawnZ"),
                    tag.get("SpawnYaw") instanceof Number value ? value.floatValue() : null, type);
        }

        private void write(NbtMapBuilder tag) {
            if (levelId != null) tag.putString("SpawnLevel", levelId);
            if (x != null) tag.putInt("SpawnX", x);
            if (y != null) tag.putInt("SpawnY", y);
            if (z != null) tag.putInt("SpawnZ", z);
            if (savedYaw != null) tag.putFloat("SpawnYaw", savedYaw);
            if (type != null) tag.putString("SpawnType", type.name());
        }
    }

    private static @Nullable Integer coordinate(NbtMap tag, String key) {
        return tag.get(key) instanceof Number value ? value.intValue() : null;
    }
}
