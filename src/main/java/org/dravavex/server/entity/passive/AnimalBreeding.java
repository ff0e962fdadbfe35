/*
 * Runs love mode, mate search and offspring creation for one breedable animal. The owning entity
 * supplies a callback that toggles its love flag and a guarded spawn predicate. Feeding a breeding
 * item moves a baby's age toward zero, or puts an adult at age 0 into love for 600 ticks. tick
 * counts love down, searches for a mate within 3 blocks every 10 ticks, and breeds after 60 ticks
 * of courtship with the same partner. Breeding fires a breed event, then a spawn event, and
 * re-checks everything after each one. The busy flag makes both animals ignore feeding, ticking
 * and matching while either operation runs.
 */
package org.dravavex.server.entity.passive;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.entity.CreatureSpawnEvent;
import org.dravavex.api.event.entity.CreatureSpawnReason;
import org.dravavex.api.event.entity.EntityBreedEvent;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.event.entity.EntitySpawnEvent;
import org.dravavex.api.inventory.view.PlayerInventoryView;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.player.Player;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudEntityRegistry;

public class AnimalBreeding {

    /**
     * Negative age marks a baby, and feeding moves it toward zero.
     */
    private static final int BABY_AGE = -24000;
    private static final int LOVE_TICKS = 600;
    /**
     * A positive age after breeding blocks feeding and mating, which both require age 0.
     */
    private static final int COOLDOWN_TICKS = 6000;
    private static final int COURTSHIP_TICKS = 60;
    private static final int SEARCH_INTERVAL = 10;
    private static final float MATE_RANGE = 3;

    private final EntityBreedableAnimal animal;
    private final Consumer<Boolean> setLoveFlag;
    /**
     * Tested with the child's spawn event and a recheck of the breeding conditions, and reports
     * whether the child was spawned.
     */
    private final BiPredicate<EntitySpawnEvent, BooleanSupplier> guardedSpawn;
    /**
     * The feeder and item; breed uses this animal's record for the event item and the breeder
     * lookup.
     */
    private @Nullable Feeding feeding;
    private @Nullable AnimalBreeding mate;
    private int loveTicks;
    private int courtshipTicks;
    private int searchDelay;
    private boolean busy;
    @Getter
    private boolean pendingOffspring;

    public AnimalBreeding(EntityBreedableAnimal animal, Consumer<Boolean> setLoveFlag,
                           BiPredicate<EntitySpawnEvent, BooleanSupplier> guardedSpawn) {
        this.animal = animal;
        this.setLoveFlag = setLoveFlag;
        this.guardedSpawn = guardedSpawn;
    }

    public boolean feed(Player player, ItemStack item) {
        // Only an adult at age 0 can enter love, and a baby (negative age) is fed to grow; a
        // positive age is refused, and the reach check applies only to CloudPlayer instances.
        if (this.busy || this.loveTicks > 0 || this.animal.getAge() > 0 || !this.animal.isValid()
                || this.animal.isClosed() || !player.isAlive() || player.isClosed() || player.isSpectator()
                || player.getLevel() != this.animal.getLevel()
                || player instanceof CloudPlayer cloudPlayer && cloudPlayer.isEntityOutOfReach(this.animal)
                || item.isEmpty() || !this.animal.isBreedingItem(item)) {
            return false;
        }

        PlayerInventoryView inventory = player.getInventory();
        int slot = inventory.getSelectedSlot();
        // The item must equal the stack in the selected slot, so the count decrease below is
        // written back to that same stack.
        if (!item.equals(inventory.getItem(slot))) {
            return false;
        }

        this.busy = true;
        try {
            int age = this.animal.getAge();
            if (age < 0) {
                this.animal.setAge(ageAfterFeeding(age));
            } else {
                this.feeding = new Feeding(player.getServerId(), item);
                this.loveTicks = LOVE_TICKS;
                this.setLoveFlag.accept(true);
            }

            if (!player.isCreative()) {
                inventory.setItem(slot, item.decreaseCount());
            }
            return true;
        } finally {
            this.busy = false;
        }
    }

    public static int ageAfterFeeding(int age) {
        // Each feeding removes a tenth of the remaining baby age, at least 1: -24000 becomes
        // -21600 and -5 becomes -4; the long cast keeps negating Integer.MIN_VALUE from
        // overflowing.
        return age < 0 ? age + (int) Math.max(1, -(long) age / 10) : age;
    }

    public void resetLove() {
        // The flag callback fires only if the animal was actually in love.
        if (this.loveTicks > 0) {
            this.setLoveFlag.accept(false);
        }
        this.loveTicks = 0;
        this.feeding = null;
        this.mate = null;
        this.courtshipTicks = 0;
        this.searchDelay = 0;
    }

    public boolean isInLove() {
        return this.loveTicks > 0;
    }

    public void tick(int ticks) {
        if (this.busy || this.loveTicks == 0 || ticks <= 0) {
            return;
        }
        // Love ends instead of reaching zero when this tick would use up the remaining ticks, or
        // when the animal has left the world or is no longer age 0.
        if (!this.isEligible() || ticks >= this.loveTicks) {
            this.resetLove();
            return;
        }
        this.loveTicks -= ticks;
        CloudLevel level = this.animal.getLevel();
        AnimalBreeding partner = this.mate;
        // Courtship carries on only while the same partner still qualifies; otherwise the mate is
        // dropped and the courtship count restarts.
        if (partner != null && !partner.busy && this.canMate(partner, level)) {
            this.courtshipTicks += ticks;
            if (this.courtshipTicks >= COURTSHIP_TICKS) {
                this.breed(partner, level);
            }
            return;
        }

        this.mate = null;
        this.courtshipTicks = 0;
        // searchDelay starts at 0, so the first tick in love searches at once, then every 10
        // ticks.
        this.searchDelay = Math.max(0, this.searchDelay - ticks);
        if (this.searchDelay == 0) {
            this.searchDelay = SEARCH_INTERVAL;
            this.mate = this.findMate(level);
        }
    }

    private boolean isEligible() {
        return this.animal.isValid() && !this.animal.isClosed() && this.animal.getAge() == 0;
    }

    private boolean canMate(AnimalBreeding partner, CloudLevel level) {
        // Both animals must be distinct, of the same type and level, in love, age 0 and strictly
        // closer than 3 blocks (squared distance under 9).
        return this != partner && this.animal.getType() == partner.animal.getType()
                && this.animal.getLevel() == level && partner.animal.getLevel() == level
                && this.loveTicks > 0 && partner.loveTicks > 0 && this.isEligible() && partner.isEligible()
                && this.animal.getPosition().distanceSquared(partner.animal.getPosition()) < MATE_RANGE * MATE_RANGE;
    }

    private @Nullable AnimalBreeding findMate(CloudLevel level) {
        AnimalBreeding nearest = null;
        // Starting at the squared range means only candidates strictly inside 3 blocks can win.
        float bestDistance = MATE_RANGE * MATE_RANGE;
        for (Entity entity : level.getNearbyEntities(this.animal.getBoundingBox().inflate(MATE_RANGE, MATE_RANGE, MATE_RANGE))) {
            AnimalBreeding candidate = of(entity);
            if (candidate == null || candidate.busy || !this.canMate(candidate, level)) {
                continue;
            }
            float distance = this.animal.getPosition().distanceSquared(entity.getPosition());
            if (distance < bestDistance) {
                nearest = candidate;
                bestDistance = distance;
            }
        }
        return nearest;
    }

    private void breed(AnimalBreeding partner, CloudLevel level) {
        AnimalBreeding child = null;
        boolean spawned = false;
        // Both parents are busy so listeners of the events fired below cannot feed, tick or match
        // either one.
        partner.busy = true;
        this.busy = true;
        try {
            child = this.createOffspring(partner, level);
            if (child == null) {
                return;
            }
            child.pendingOffspring = true;
            Feeding firstFeeding = this.feeding;
            // canFinish also requires that the child is not yet valid, meaning it has not been
            // spawned.
            if (firstFeeding == null || !this.canFinish(partner, child, level)) {
                return;
            }
            Player breeder = this.findBreeder(level);
            if (breeder == null) {
                breeder = partner.findBreeder(level);
            }
            EntityBreedEvent event = new EntityBreedEvent(child.animal, this.animal, partner.animal, breeder,
                    firstFeeding.item(), ThreadLocalRandom.current().nextInt(1, 8));
            level.getServer().getEventManager().fire(event);
            if (event.cancellation().isCancelled() || !this.canFinish(partner, child, level)) {
                return;
            }

            AnimalBreeding offspring = child;
            // The supplier lets the spawn re-check the conditions after its own event has run.
            spawned = child.guardedSpawn.test(
                    new CreatureSpawnEvent(child.animal, CreatureSpawnReason.BREEDING),
                    () -> this.canFinish(partner, offspring, level));
            if (!spawned) {
                return;
            }
            this.animal.setAge(COOLDOWN_TICKS);
            partner.animal.setAge(COOLDOWN_TICKS);
            // The orb drops only for positive experience and when the mob loot game rule is on.
            if (event.getExperience() > 0 && level.getGameRules().get(GameRules.DO_MOB_LOOT)) {
                level.dropExpOrb(child.animal.getPosition(), event.getExperience());
            }
        } finally {
            // Whatever the outcome, both parents leave love, and an unspawned child is discarded.
            this.resetLove();
            partner.resetLove();
            partner.busy = false;
            this.busy = false;
            if (child != null) {
                child.pendingOffspring = false;
                if (!spawned) {
                    child.animal.remove(EntityRemoveCause.DISCARD);
                }
            }
        }
    }

    private boolean canFinish(AnimalBreeding partner, AnimalBreeding child, CloudLevel level) {
        return this.canMate(partner, level) && child.animal.getLevel() == level && !child.animal.isClosed()
                && child.animal.isAlive() && !child.animal.isValid() && child.animal.getAge() < 0
                && child.animal.isBaby();
    }

    private @Nullable AnimalBreeding createOffspring(AnimalBreeding partner, CloudLevel level) {
        // The child is created at this animal's position, and a result that is not a breedable
        // animal of the same type is discarded if not yet valid.
        Location location = Location.from(this.animal.getPosition(), level);
        Entity entity = CloudEntityRegistry.get().create(this.animal.getType(), location);
        AnimalBreeding offspring = of(entity);
        if (offspring == null || offspring.animal.getType() != this.animal.getType()) {
            if (entity instanceof CloudEntity cloudEntity && !entity.isValid()) {
                cloudEntity.remove(EntityRemoveCause.DISCARD);
            }
            return null;
        }

        offspring.animal.setAge(BABY_AGE);
        // A lamb takes the color of a randomly chosen parent.
        if (offspring.animal instanceof EntitySheep lamb && this.animal instanceof EntitySheep father
                && partner.animal instanceof EntitySheep mother) {
            lamb.setColor((ThreadLocalRandom.current().nextBoolean() ? father : mother).getColor());
        }
        return offspring;
    }

    private @Nullable Player findBreeder(CloudLevel level) {
        // The feeder counts as breeder only while online, open and in the same level; breed falls
        // back to the partner's feeder.
        return this.feeding == null ? null : level.getServer().getPlayer(this.feeding.playerId())
                .filter(player -> player.isOnline() && !player.isClosed() && player.getLevel() == level)
                .orElse(null);
    }

    private static @Nullable AnimalBreeding of(Entity entity) {
        return entity instanceof EntityBreedableAnimal animal ? animal.breeding() : null;
    }

    private record Feeding(UUID playerId, ItemStack item) {
    }
}
