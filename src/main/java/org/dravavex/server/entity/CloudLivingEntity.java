/*
 * Keeps a living entity's health, status effects and death on top of the base entity, with the
 * effect list held in CloudLivingData so that it is saved. Each base tick counts the timed effects
 * down in tickEffects, which also pulses regeneration, poison and wither at intervals that halve
 * per amplifier level. Instant effects heal or damage at once. A hit runs through applyDamage,
 * where the invulnerable window, the helmet multiplier and resistance shape it, and a lethal hit
 * may be absorbed by a death protection item that a subclass finds. A death fires an
 * EntityDeathEvent carrying drops and experience, and processDeath then spends it and removes the
 * entity.
 */
package org.dravavex.server.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleUnaryOperator;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.LivingEntity;
import org.dravavex.api.entity.RegainReason;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypeTags;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.event.entity.EntityDeathEvent;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.component.DeathProtectionComponent;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.potion.EffectType;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.server.entity.data.CloudLivingData;
import org.dravavex.server.event.entity.CloudEntityDamageEvent;
import org.dravavex.server.registry.CloudEffectRegistry;

/**
 * An entity with health, status effects and a death: damage goes through its reductions, death
 * protection may keep it alive, and a death drops its loot.
 */
public abstract class CloudLivingEntity extends CloudEntity implements LivingEntity {

    /**
     * Ticks after a hit in which only a stronger hit hurts.
     */
    private static final int INVULNERABLE_TICKS = 10;

    /**
     * Set on every hit that gets past the invulnerable window, even one that death protection
     * absorbs. getDeathDamageSource reads it to name the killer.
     */
    private @Nullable CloudEntityDamageEvent lastDamageCause;
    /**
     * Counts down by tickDiff in entityBaseTick, floored at 0, and is reset to INVULNERABLE_TICKS
     * on each accepted hit.
     */
    private int invulnerableTicks;
    /**
     * Full damage of the last accepted hit, before the window subtraction and before reductions.
     * Later hits in the window are compared against it.
     */
    private float lastDamage;

    /**
     * Starts from a fresh living data record, so the entity has no effects.
     */
    protected CloudLivingEntity(EntityType<?> type, Location location) {
        this(type, location, new CloudLivingData());
    }

    protected CloudLivingEntity(EntityType<?> type, Location location, CloudLivingData state) {
        super(type, location, state);
    }

    /**
     * The cast holds because both constructors hand the parent a CloudLivingData. A subclass that
     * passes other data must still pass this type.
     */
    @Override
    protected CloudLivingData data() {
        return (CloudLivingData) super.data();
    }

    // region Effects

    @Override
    public boolean addPotionEffect(PotionEffect effect, @Nullable Entity source, PotionEffectCause cause) {
        // A dead entity takes no effects, and the caller sees false.
        if (!this.isAlive()) {
            return false;
        }
        EffectType type = effect.getType();
        // Instant effects are never stored. They act once and report true, even when the heal or
        // damage changes nothing.
        if (type.isInstant()) {
            this.applyInstantEffect(type, effect.getAmplifier(), source);
            return true;
        }
        List<PotionEffect> effects = this.data().getActiveEffects();
        // Returns the first effect of this type. Adding through this method keeps one per type,
        // because the old effect is removed before the new one is added.
        PotionEffect current = this.getEffect(type);
        // A weaker or shorter effect of the same type does not replace a stronger one.
        if (current != null && (current.getAmplifier() > effect.getAmplifier()
                || current.getAmplifier() == effect.getAmplifier() && current.getDuration() > effect.getDuration())) {
            return false;
        }
        // With no current effect this removes nothing, and the add still runs. Example: with
        // amplifier 1 for 100 ticks present, amplifier 1 for 200 ticks replaces it, while
        // amplifier 0 for any duration is refused above.
        effects.remove(current);
        effects.add(effect);
        // Marks the chunk so the changed effect list is saved.
        this.markChunkDirty();
        return true;
    }

    @Override
    public void addPotionEffect(PotionEffect effect) {
        this.addPotionEffect(effect, null, PotionEffectCause.UNKNOWN);
    }

    public @Nullable PotionEffect getEffect(EffectType type) {
        for (PotionEffect effect : this.data().getActiveEffects()) {
            if (effect.getType().equals(type)) {
                return effect;
            }
        }
        return null;
    }

    @Override
    public boolean hasEffect(EffectType type) {
        return this.getEffect(type) != null;
    }

    /**
     * The chunk is marked even when nothing matched.
     */
    public boolean removeEffect(EffectType type) {
        boolean removed = this.data().getActiveEffects().removeIf(effect -> effect.getType().equals(type));
        this.markChunkDirty();
        return removed;
    }

    /**
     * Returns a copy, so callers such as onDamageAccepted can iterate while effects are added or
     * removed.
     */
    public List<PotionEffect> getEffects() {
        return List.copyOf(this.data().getActiveEffects());
    }

    private void applyInstantEffect(EffectType type, int amplifier, @Nullable Entity source) {
        // Doubles per level: amplifier 0 heals 4 and amplifier 1 heals 8. Damage adds 2, giving 6
        // and 10.
        float amount = 4 << amplifier;
        if (type.equals(EffectTypes.INSTANT_HEALTH)) {
            this.heal(amount, RegainReason.MAGIC);
        } else if (type.equals(EffectTypes.INSTANT_DAMAGE)) {
            // The effect's source, possibly null, is recorded as the causing entity.
            this.damage(amount + 2, DamageSource.builder(DamageTypes.MAGIC).causingEntity(source).build());
        }
    }

    /**
     * Runs the effects that act over time and counts their ticks down.
     */
    private void tickEffects(int tickDiff) {
        List<PotionEffect> effects = this.data().getActiveEffects();
        // Iterates a copy because the heal and damage calls below can change the live list, for
        // example when death protection clears it, and each entry is swapped for a shorter one.
        for (PotionEffect effect : List.copyOf(effects)) {
            int remaining = effect.getDuration() - tickDiff;
            // Ticks between pulses halve per amplifier level: regeneration gives 50 at amplifier 0
            // and 25 at amplifier 1. Once the shift reaches 0, as regeneration does at amplifier
            // 6, the effect no longer pulses.
            int interval = switch (effect.getType().getId().getName()) {
                case "regeneration" -> 50 >> effect.getAmplifier();
                case "poison", "fatal_poison" -> 25 >> effect.getAmplifier();
                case "wither" -> 40 >> effect.getAmplifier();
                default -> 0;
            };
            // Pulses when the duration crossed a multiple of the interval during the ticks that
            // passed. With duration 100, interval 25 and tickDiff 1, 100 % 25 is 0, which is below
            // 1, so it fires.
            if (interval > 0 && effect.getDuration() % interval < tickDiff) {
                switch (effect.getType().getId().getName()) {
                    case "regeneration" -> this.heal(1, RegainReason.REGEN);
                    case "wither" -> this.damage(1, DamageSource.of(DamageTypes.WITHER));
                    default -> {
                        // Only poison and fatal poison reach this branch. Plain poison stops at 1
                        // health, while fatal poison keeps hurting.
                        if (this.getHealth() > 1 || effect.getType().equals(EffectTypes.FATAL_POISON)) {
                            this.damage(1, DamageSource.of(DamageTypes.MAGIC));
                        }
                    }
                }
            }
            // A pulse that killed the entity ends the loop, and the remaining effects are left as
            // they were.
            if (!this.isAlive()) {
                return;
            }
            // Re-adds the effect only if it is still in the list and has ticks left, so an effect
            // cleared by a pulse stays gone and an expired one is dropped. The new copy goes to
            // the end of the list.
            if (effects.remove(effect) && remaining > 0) {
                effects.add(new PotionEffect(effect.getType(), remaining, effect.getAmplifier(), effect.isAmbient(), effect.isVisible()));
            }
        }
    }

    // endregion
    // region Ticking

    @Override
    public boolean entityBaseTick(int tickDiff) {
        boolean updated = super.entityBaseTick(tickDiff);
        if (this.invulnerableTicks > 0) {
            this.invulnerableTicks = Math.max(0, this.invulnerableTicks - tickDiff);
        }
        // Effects tick only while the entity is alive and has any.
        if (this.isAlive() && !this.data().getActiveEffects().isEmpty()) {
            this.tickEffects(tickDiff);
        }
        return updated;
    }

    @Override
    protected void fall(float fallDistance) {
        PotionEffect jump = this.getEffect(EffectTypes.JUMP_BOOST);
        // The first 3 blocks are free, plus one block per jump boost level. A 7.2 block fall with
        // amplifier 0 gives ceil(7.2 - 3 - 1) = 4 damage.
        float damage = (float) Math.ceil(fallDistance - 3 - (jump == null ? 0 : jump.getAmplifier() + 1));
        if (damage > 0) {
            this.damage(damage, DamageSource.of(DamageTypes.FALL));
        }
    }

    @Override
    public void setOnFire(int seconds) {
        // A reduction of 0.25 turns 8 seconds into round(6.0) = 6.
        super.setOnFire(Math.round(seconds * (1 - this.getBurningTimeReduction())));
    }

    // endregion
    // region Damage

    @Override
    protected boolean isDamageImmune(DamageSource source) {
        if (super.isDamageImmune(source)) {
            return true;
        }
        // Fire resistance blocks fire damage, except for damage types that bypass invulnerability.
        return source.getDamageType().is(DamageTypeTags.IS_FIRE) && this.hasEffect(EffectTypes.FIRE_RESISTANCE)
                && !source.getDamageType().is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /**
     * What is left of the damage after the entity's own reductions: resistance takes 20 % a level.
     */
    protected DoubleUnaryOperator createDamageReduction(DamageSource source) {
        PotionEffect resistance = this.getEffect(EffectTypes.RESISTANCE);
        if (resistance == null || source.getDamageType().is(DamageTypeTags.BYPASSES_EFFECTS)) {
            return damage -> damage;
        }
        // Amplifier 0 keeps 0.8 of the damage and amplifier 3 keeps 0.2. From amplifier 4 up the
        // factor is floored at 0, so damage never turns negative.
        double factor = Math.max(0, 1 - 0.2 * (resistance.getAmplifier() + 1));
        return damage -> damage * factor;
    }

    /**
     * Scales damage before resistance. 1 leaves it unchanged.
     */
    protected float getHelmetDamageMultiplier(DamageSource source) {
        return 1.0f;
    }

    protected float getKnockbackResistance() {
        return 0;
    }

    public float getExplosionKnockbackResistance() {
        return 0;
    }

    /**
     * The share of burning time the entity is spared.
     */
    protected float getBurningTimeReduction() {
        return 0;
    }

    /**
     * A hit within the invulnerable ticks of the last one hurts only by what it exceeds the last by.
     */
    @Override
    protected boolean applyDamage(CloudEntityDamageEvent event) {
        DamageSource source = event.getDamageSource();
        float damage = event.getDamage();
        // Example: with a last hit of 5, a hit of 7 in the window passes 2 through, and a hit of 4
        // is refused with false.
        if (this.invulnerableTicks > 0 && !source.getDamageType().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (damage <= this.lastDamage) {
                return false;
            }
            damage -= this.lastDamage;
        }
        // Stores the full 7 rather than the 2 and restarts the window, so in a chain of rising
        // hits each hit counts only by its rise.
        this.lastDamage = event.getDamage();
        this.invulnerableTicks = INVULNERABLE_TICKS;
        // The helmet multiplier applies first, then resistance.
        float reduced = (float) this.createDamageReduction(source).applyAsDouble(damage * this.getHelmetDamageMultiplier(source));
        this.setLastDamageCause(event);
        // Receives the damage after the window subtraction but before the helmet multiplier and
        // resistance.
        this.applyDamageEffects(event, damage);
        // Only a lethal hit that does not bypass invulnerability can use death protection. When it
        // does, health stays at the 1 it sets, and onDamageAccepted is skipped.
        if (this.getHealth() - reduced <= 0 && !source.getDamageType().is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && this.useDeathProtection()) {
            return true;
        }
        this.setHealth(this.getHealth() - reduced);
        // Hurt effects run only when the hit left the entity alive.
        if (this.isAlive()) {
            this.onDamageAccepted(event);
        }
        return true;
    }

    /**
     * Runs after damage is taken, before the health falls: armor wear and the like.
     */
    protected void applyDamageEffects(CloudEntityDamageEvent event, float damageBeforeReductions) {
    }

    /**
     * Runs once a hit has hurt the entity and left it alive; effects that act on hurt run here.
     */
    protected void onDamageAccepted(CloudEntityDamageEvent event) {
        // Iterates the copy from getEffects, so onHurt handlers may change the effects.
        for (PotionEffect effect : this.getEffects()) {
            CloudEffectRegistry.get().onHurt(effect.getType(), this);
        }
    }

    public void setLastDamageCause(@Nullable CloudEntityDamageEvent event) {
        this.lastDamageCause = event;
    }

    /**
     * What killed the entity, generic damage when nothing is known.
     */
    protected DamageSource getDeathDamageSource() {
        return this.lastDamageCause == null ? DamageSource.of(DamageTypes.GENERIC) : this.lastDamageCause.getDamageSource();
    }

    @Override
    public void heal(float amount, RegainReason reason) {
        // A dead entity is not healed. Any upper bound is left to setHealth.
        if (this.isAlive()) {
            this.setHealth(this.getHealth() + amount);
        }
    }

    // endregion
    // region Death

    /**
     * An item held that keeps its holder alive once, and how to put back what is left of it.
     */
    public record DeathProtectionUse(EquipmentSlot slot, ItemStack item, DeathProtectionComponent protection,
                                     Consumer<ItemStack> replace) {
    }

    /**
     * Returns null here, so there is no death protection unless a subclass finds an item.
     */
    protected @Nullable DeathProtectionUse findDeathProtection() {
        return null;
    }

    /**
     * Uses up one death protection item: the entity lives on with 1 health and its effects.
     */
    private boolean useDeathProtection() {
        DeathProtectionUse use = this.findDeathProtection();
        if (use == null) {
            return false;
        }
        // The stack returned by decreaseCount goes to the replace callback for the slot.
        use.replace().accept(use.item().decreaseCount());
        this.setHealth(1);
        // Clears every effect first, so the protection's effects cannot be refused by a stronger
        // effect already present.
        this.data().getActiveEffects().clear();
        use.protection().effects().forEach(effect -> this.addPotionEffect(effect, null, PotionEffectCause.TOTEM));
        return true;
    }

    @Override
    public void kill() {
        // A kill can also be absorbed by death protection.
        if (this.isAlive() && !this.useDeathProtection()) {
            super.kill();
        }
    }

    @Override
    protected void enterDeathState() {
        // The drops go into a mutable list, so event listeners can add or remove items.
        var event = new EntityDeathEvent(this, new ArrayList<>(Arrays.asList(this.getDrops())), this.getExperienceDrop());
        this.server.getEventManager().fire(event);
        this.processDeath(event);
    }

    /**
     * The experience the entity leaves when it dies.
     */
    protected int getExperienceDrop() {
        return 0;
    }

    /**
     * Drops the loot of the death event, as the game rules allow, and leaves the level.
     */
    protected void processDeath(EntityDeathEvent event) {
        // With the rule off, nothing drops, but the entity is still removed.
        if (this.getLevel().getGameRules().get(GameRules.DO_MOB_LOOT)) {
            for (ItemStack item : event.getDrops()) {
                this.getLevel().dropItem(this.getPosition(), item);
            }
            if (event.getDroppedExperience() > 0) {
                this.dropDeathExperience(event.getDroppedExperience());
            }
        }
        this.remove(EntityRemoveCause.DEATH);
    }

    protected void dropDeathExperience(int experience) {
        this.getLevel().dropExpOrb(this.getPosition(), experience);
    }

    // endregion
}
