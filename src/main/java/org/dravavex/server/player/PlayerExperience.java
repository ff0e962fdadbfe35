package org.dravavex.server.player;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.inventory.view.ArmorView;
import org.dravavex.api.inventory.view.PlayerInventoryView;
import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.command.defaults.ExperienceChange;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * A player's experience: the level, the progress toward the next one, and the seed a new
 * enchanting offer is rolled from.
 */
public class PlayerExperience implements ExperienceChange.Target {

    private int points;
    private int level;
    /**
     * A random seed is used until load replaces it.
     */
    private int enchantmentSeed = ThreadLocalRandom.current().nextInt();

    public int points() {
        return this.points;
    }

    public int level() {
        return this.level;
    }

    public float progress() {
        // Points are kept below pointsToNextLevel, so this falls in [0, 1). For example, level 0
        // with 3 points gives 3/7, about 0.43.
        return (float) this.points / pointsToNextLevel(this.level);
    }

    public int enchantmentSeed() {
        return this.enchantmentSeed;
    }

    /**
     * Back to level 0 with no points.
     */
    public void reset() {
        this.setProgress(0, 0);
    }

    public void load(int points, int level, int enchantmentSeed) {
        this.setProgress(points, level);
        this.enchantmentSeed = enchantmentSeed;
    }

    /**
     * Sets the level and the progress within it, clamping both into range.
     */
    public void setProgress(int points, int level) {
        this.level = Math.max(0, level);
        // Points are capped one below the level's span and the excess is dropped, not carried into
        // further levels as givePoints does.
        this.points = Math.clamp(points, 0, pointsToNextLevel(this.level) - 1);
    }

    /**
     * Moves the level to an absolute value, preserving the fraction of the current level already
     * completed.
     */
    public void setLevel(int level) {
        int newLevel = Math.max(0, level);
        // The long product avoids overflow, and the division truncates. For example, 13 of 27
        // points at level 10, moved to level 20 (62 points), gives 13*62/27 = 29.
        this.points = (int) ((long) this.points * pointsToNextLevel(newLevel) / pointsToNextLevel(this.level));
        this.level = newLevel;
    }

    /**
     * Adds experience points, carrying them into however many levels they fill.
     */
    public void givePoints(int amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Experience points to give must be non-negative");
        }
        // The sum is held in a long so a large amount cannot overflow.
        long points = (long) this.points + amount;

        int needed = pointsToNextLevel(this.level);
        // The level bound keeps ++level from overflowing.
        while (points >= needed && this.level < Integer.MAX_VALUE) {
            points -= needed;
            needed = pointsToNextLevel(++this.level);
        }

        // Only at the maximum level can leftover points remain; they are capped below that level's
        // span.
        this.points = (int) Math.min(points, needed - 1L);
    }

    /**
     * Removes spent levels and rolls a fresh enchanting seed.
     */
    public void completeEnchantment(int levelsSpent) {
        if (levelsSpent > 0) {
            // setLevel clamps at 0 if more levels are spent than held.
            this.setLevel(this.level - levelsSpent);
        }
        this.enchantmentSeed = ThreadLocalRandom.current().nextInt();
    }

    /**
     * The experience points spanning the given level to the next.
     */
    public static int pointsToNextLevel(int level) {
        if (level >= 30) {
            // The cap stops huge levels from overflowing int. Level 30 needs 112 points and level
            // 31 needs 121.
            return (int) Math.min(Integer.MAX_VALUE, 112L + (level - 30L) * 9L);
        } else if (level >= 15) {
            return 37 + (level - 15) * 5;
        } else {
            // Level 0 needs 7 points and level 14 needs 35; level 15 then needs 37.
            return 7 + level * 2;
        }
    }

    /**
     * Spends experience on mending the worn equipment, each point buying two durability.
     *
     * <p>Each round repairs one randomly picked damaged item enchanted with mending and spends the
     * experience in proportion to the durability actually restored.
     *
     * @return the experience points not spent, so the caller can award them
     */
    public static int repairEquipment(CloudPlayer player, int experience) {
        while (experience > 0) {
            // Candidates are collected again each round, because a fully repaired item drops out.
            List<MendingSlot> slots = collectMendingSlots(player);
            if (slots.isEmpty()) {
                return experience;
            }

            MendingSlot slot = slots.get(ThreadLocalRandom.current().nextInt(slots.size()));
            ItemStack item = slot.item();
            // Two durability per point, multiplied in long and capped at Integer.MAX_VALUE.
            int durability = (int) Math.min(Integer.MAX_VALUE, experience * 2L);
            int repair = Math.min(durability, item.getDamage());

            slot.group().setItem(slot.index(), item.repair(repair));
            // Cost is proportional to the durability restored, rounded down. For example, 10
            // points give 20 durability; repairing 6 costs 6*10/20 = 3, leaving 7.
            experience -= (int) ((long) repair * experience / durability);
        }
        return experience;
    }

    private static List<MendingSlot> collectMendingSlots(CloudPlayer player) {
        List<MendingSlot> slots = new ArrayList<>();
        PlayerInventoryView inventory = player.getInventory();
        addMendingSlot(slots, inventory, inventory.getSelectedSlot());
        addMendingSlot(slots, player.getOffhand(), 0);
        ArmorView armor = player.getArmor();
        for (int index = 0; index < armor.size(); index++) {
            addMendingSlot(slots, armor, index);
        }
        return slots;
    }

    private static void addMendingSlot(List<MendingSlot> slots, SlotGroup group, int index) {
        ItemStack item = group.getItem(index);
        // Only items that are damaged, damageable and enchanted with mending qualify.
        if (item.hasDamage() && CloudItemRegistry.get().requireComponent(item.getType(), ItemBehaviors.DAMAGEABLE).get() && ((Map<?, ?>) item.getOrDefault(ItemDataComponents.ENCHANTMENTS, Map.of())).containsKey(EnchantmentTypes.MENDING)) {
            slots.add(new MendingSlot(group, index, item));
        }
    }

    /**
     * A candidate a mending repair can land on: the held item, the off-hand, and each worn piece.
     */
    private record MendingSlot(SlotGroup group, int index, ItemStack item) {
    }
}
