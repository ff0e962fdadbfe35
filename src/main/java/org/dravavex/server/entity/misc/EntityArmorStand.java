/*
 * Models an armor stand that holds up to six equipment stacks, a pose index and the state it needs
 * to break after two quick hits. A click goes through interactDefault, which picks a slot, fires a
 * manipulate event, checks the state again and swaps items through setEquipment. setEquipment
 * sends armor or hand packets to viewers only when a slot really changed. Damage from players,
 * explosions and tagged causes goes to hitStand, which either shakes the stand or kills it;
 * getDrops and processDeath then produce the loot and effects. Each tick ends the shake, maps the
 * redstone signal next to the stand to a pose, and applies gravity and friction.
 */
package org.dravavex.server.entity.misc;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.entity.EntityComponents;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageType;
import org.dravavex.api.entity.damage.DamageTypeTags;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.entity.misc.ArmorStand;
import org.dravavex.api.event.entity.EntityDeathEvent;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.event.player.PlayerArmorStandManipulateEvent;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.component.DeathProtectionComponent;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.player.Player;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.protocol.adventure.BedrockLegacyTextSerializer;
import org.dravavex.protocol.bedrock.data.LevelEvent;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.protocol.bedrock.data.entity.EntityDataTypes;
import org.dravavex.protocol.bedrock.data.entity.EntityFlag;
import org.dravavex.protocol.bedrock.data.inventory.ItemData;
import org.dravavex.protocol.bedrock.packet.LevelEventPacket;
import org.dravavex.protocol.bedrock.packet.LevelSoundEventPacket;
import org.dravavex.protocol.bedrock.packet.MobArmorEquipmentPacket;
import org.dravavex.protocol.bedrock.packet.MobEquipmentPacket;
import org.dravavex.server.CloudServer;
import org.dravavex.server.block.util.RedstoneSignals;
import org.dravavex.server.entity.CloudDamageResult;
import org.dravavex.server.entity.CloudLivingEntity;
import org.dravavex.server.event.entity.CloudEntityDamageEvent;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.item.ItemStackPacketCodec;
import org.dravavex.server.network.LevelEffectPacketFactory;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.dravavex.server.registry.CloudItemRegistry;

public class EntityArmorStand extends CloudLivingEntity implements ArmorStand {
    /**
     * Valid poses are 0 to 12; loading and redstone clamp into this range, and sneak-clicks wrap
     * around it.
     */
    private static final int POSE_COUNT = 13;
    /**
     * Measured in server ticks: a hit no more than 5 ticks after the previous one breaks the
     * stand, and the shaking flag stays on for the same span.
     */
    private static final int BREAK_WINDOW = 5;
    /**
     * Maps item equip sounds to protocol sound events; a sound type missing here is played through
     * the level's playSound instead.
     */
    private static final Map<SoundType, SoundEvent> EQUIP_EVENTS = Map.of(
            SoundTypes.ARMOR_EQUIP_CHAIN, SoundEvent.ARMOR_EQUIP_CHAIN,
            SoundTypes.ARMOR_EQUIP_COPPER, SoundEvent.EQUIP_COPPER,
            SoundTypes.ARMOR_EQUIP_DIAMOND, SoundEvent.ARMOR_EQUIP_DIAMOND,
            SoundTypes.ARMOR_EQUIP_ELYTRA, SoundEvent.ARMOR_EQUIP_ELYTRA,
            SoundTypes.ARMOR_EQUIP_GENERIC, SoundEvent.ARMOR_EQUIP_GENERIC,
            SoundTypes.ARMOR_EQUIP_GOLD, SoundEvent.ARMOR_EQUIP_GOLD,
            SoundTypes.ARMOR_EQUIP_IRON, SoundEvent.ARMOR_EQUIP_IRON,
            SoundTypes.ARMOR_EQUIP_LEATHER, SoundEvent.ARMOR_EQUIP_LEATHER,
            SoundTypes.ARMOR_EQUIP_NETHERITE, SoundEvent.EQUIP_NETHERITE
    );
    /**
     * Compound keys used inside the "Equipment" tag; loadCustom reads only these six keys.
     */
    private static final Map<EquipmentSlot, String> EQUIPMENT_KEYS = Map.of(
            EquipmentSlot.HEAD, "Head",
            EquipmentSlot.CHEST, "Chest",
            EquipmentSlot.LEGS, "Legs",
            EquipmentSlot.FEET, "Feet",
            EquipmentSlot.MAIN_HAND, "MainHand",
            EquipmentSlot.OFF_HAND, "OffHand"
    );
    /**
     * These items always go to the head slot, whatever slot their own item behaviour reports.
     */
    private static final Set<ItemType> HEADWEAR = Set.of(
            ItemTypes.CARVED_PUMPKIN,
            ItemTypes.SKELETON_SKULL,
            ItemTypes.WITHER_SKELETON_SKULL,
            ItemTypes.ZOMBIE_HEAD,
            ItemTypes.CREEPER_HEAD,
            ItemTypes.DRAGON_HEAD,
            ItemTypes.PLAYER_HEAD,
            ItemTypes.PIGLIN_HEAD
    );

    /**
     * Holds only non-empty stacks, because storeEquipment removes the entry for an empty stack;
     * getEquipment turns a missing entry into ItemStack.EMPTY.
     */
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private int poseIndex;
    /**
     * Starts at -1 so the first tick always records a signal; with signal 0 that tick only stores
     * 0 and leaves the pose alone.
     */
    private int previousSignal = -1;
    /**
     * At tick 0, 0 - (-6) = 6 is greater than 5, so the first hit can never count as the second
     * hit of a pair.
     */
    private int lastHitTick = -BREAK_WINDOW - 1;

    public EntityArmorStand(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    protected void initEntity() {
        // The default is set before the base initialization runs; the pose is then written to
        // entity data so clients get it.
        this.setDefaultMaxHealth(6);
        super.initEntity();
        this.setPoseIndex(0);
    }

    @Override
    public float getWidth() {
        // The footprint is square, 0.5 by 0.5, because getLength returns the width.
        return 0.5f;
    }

    @Override
    public float getLength() {
        return this.getWidth();
    }

    @Override
    public float getHeight() {
        return 1.975f;
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        super.loadCustom(tag);
        // Stored poses are clamped because setPoseIndex throws on bad values: a stored 20 loads as
        // 12 and -3 loads as 0.
        tag.listenForInt("PoseIndex", pose -> this.setPoseIndex(Math.clamp(pose, 0, POSE_COUNT - 1)));
        // Cleared first so no earlier entries survive a load; empty deserialized items are dropped
        // by storeEquipment, and missing keys leave the slot empty.
        equipment.clear();
        tag.listenForCompound("Equipment", stored -> EQUIPMENT_KEYS.forEach((slot, key) -> stored.listenForCompound(key,
                item -> storeEquipment(slot, ItemStackNbtCodec.deserializeItem(item)))));
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        super.saveCustom(tag);
        tag.putInt("PoseIndex", this.poseIndex);
        NbtMapBuilder stored = NbtMap.builder();
        // Only occupied slots are written, since the map never holds an empty stack.
        equipment.forEach((slot, item) -> stored.putCompound(EQUIPMENT_KEYS.get(slot), ItemStackNbtCodec.serializeItem(item)));
        tag.putCompound("Equipment", stored.build());
    }

    @Override
    public ItemStack getEquipment(EquipmentSlot slot) {
        // A null slot throws NullPointerException; an unoccupied slot returns ItemStack.EMPTY.
        return equipment.getOrDefault(Objects.requireNonNull(slot, "slot"), ItemStack.EMPTY);
    }

    @Override
    public void setEquipment(EquipmentSlot slot, ItemStack item) {
        Objects.requireNonNull(slot, "slot");
        Objects.requireNonNull(item, "item");
        ItemStack previous = this.getEquipment(slot);
        storeEquipment(slot, item);
        // Compares the slot before and after storing, so setting an equal stack, or EMPTY on an
        // empty slot, sends no packet.
        if (previous.equals(this.getEquipment(slot))) {
            return;
        }

        // All four armor pieces travel in one packet, while each hand slot is sent in its own
        // packet.
        if (slot.isArmor()) {
            CloudServer.broadcastPacket(this.getViewers(), this.armorPacket());
        } else {
            CloudServer.broadcastPacket(this.getViewers(), this.handPacket(slot));
        }
    }

    private void storeEquipment(EquipmentSlot slot, ItemStack item) {
        if (item.isEmpty()) {
            equipment.remove(slot);
        } else {
            equipment.put(slot, item);
        }
    }

    @Override
    public int getPoseIndex() {
        return this.poseIndex;
    }

    @Override
    public void setPoseIndex(int index) {
        // Throws instead of clamping, so callers must pass a value in range: NBT loading and
        // redstone clamp first, and sneak cycling uses modulo.
        if (index < 0 || index >= POSE_COUNT) {
            throw new IllegalArgumentException("Armor stand pose index must be between 0 and " + (POSE_COUNT - 1));
        }
        this.poseIndex = index;
        this.data.set(EntityDataTypes.ARMOR_STAND_POSE_INDEX, index);
    }

    @Override
    protected boolean interactDefault(Player player, ItemStack item, Vector3f clickedPos) {
        // Only act on the item the player is actually holding.
        if (!this.isAlive() || player.isSpectator() || !player.getInventory().getSelectedItem().equals(item)) {
            return false;
        }

        // A name tag renames the stand and skips the equipment logic; a tag with no name, or a
        // stand type without CAN_BE_NAMED, returns false.
        if (item.getType() == ItemTypes.NAME_TAG) {
            String name = item.get(ItemDataComponents.CUSTOM_NAME);
            if (name == null || name.isEmpty()) {
                return false;
            }
            if (!CloudEntityRegistry.get().requireComponent(this.getType(), EntityComponents.CAN_BE_NAMED).execute(this)) {
                return false;
            }

            this.customName(Component.text(name));
            if (!player.isCreative()) {
                // Players who are not in creative use up one tag.
                player.getInventory().setSelectedItem(item.decreaseCount());
            }
            return true;
        }

        if (player.isSneaking()) {
            // Sneak-clicking moves to the next pose and wraps around, so pose 12 becomes (12 + 1)
            // % 13 = 0.
            this.setPoseIndex((this.poseIndex + 1) % POSE_COUNT);
            return true;
        }

        // An empty hand picks the slot by click height so the player can take an item back; a held
        // item picks the slot from its type.
        EquipmentSlot slot = item.isEmpty() ? this.clickedSlot(clickedPos.getY()) : equipmentSlot(item);
        if (slot == null) {
            return false;
        }

        ItemStack equipped = this.getEquipment(slot);
        // Clicking with an item that matches what is already in the slot counts as handled and
        // changes nothing.
        if (!item.isEmpty() && !equipped.isEmpty() && isSameEquipment(item, equipped)) {
            return true;
        }

        // Empty exchanges require an occupied source, and stack adoption requires an empty armor-stand slot.
        if ((item.isEmpty() && equipped.isEmpty()) || (item.getCount() > 1 && !equipped.isEmpty())) {
            return false;
        }

        // Listeners may change the world, so every earlier condition is checked again after the
        // event, and the slot must still hold what the event was given.
        PlayerArmorStandManipulateEvent event = new PlayerArmorStandManipulateEvent(player, this, item, equipped, slot);
        this.getServer().getEventManager().fire(event);
        if (event.cancellation().isCancelled() || this.isClosed() || !this.isAlive() || player.getLevel() != this.getLevel()
                || !player.getInventory().getSelectedItem().equals(item) || !this.getEquipment(slot).equals(equipped)) {
            return false;
        }

        // Only one item from the held stack goes onto the stand.
        this.setEquipment(slot, item.isEmpty() ? ItemStack.EMPTY : item.withCount(1));
        // A creative player putting an item into an empty slot keeps the held stack. Otherwise the
        // hand is updated: 4 torches into an empty main hand leave 3 in the hand, and a single
        // helmet swapped with a worn one leaves the old helmet in the hand.
        if (!player.isCreative() || item.isEmpty() || !equipped.isEmpty()) {
            player.getInventory().setSelectedItem(item.getCount() <= 1 ? equipped : item.decreaseCount());
        }
        this.playEquipmentInteractionSounds(slot, item);
        return true;
    }

    /**
     * Matches need isSimilar and stackability after normalization, so a zero damage value or zero
     * repair cost set explicitly does not make identical items count as different.
     */
    private static boolean isSameEquipment(ItemStack first, ItemStack second) {
        return first.isSimilar(second)
                && normalizeEquipmentDefaults(first).isStackableWith(normalizeEquipmentDefaults(second));
    }

    private static ItemStack normalizeEquipmentDefaults(ItemStack item) {
        if (item.getDamage() == 0) {
            item = item.resetDamage();
        }

        if (Integer.valueOf(0).equals(item.get(ItemDataComponents.REPAIR_COST))) {
            item = item.toBuilder().removeData(ItemDataComponents.REPAIR_COST).build();
        }
        return item;
    }

    /**
     * Checks the Y of the clicked point in this order: head from 1.6, chest from 0.9 to 1.6, feet
     * from 0.1 to 0.55, legs from 0.4 to 1.2. Only occupied armor slots match, so at 0.45 the feet
     * win if boots are worn and the legs otherwise. If no armor slot matches, main hand is
     * returned only in the chest band, and non-finite heights return null.
     */
    private @Nullable EquipmentSlot clickedSlot(float height) {
        if (!Float.isFinite(height)) {
            return null;
        }

        if (height >= 1.6f && !getEquipment(EquipmentSlot.HEAD).isEmpty()) {
            return EquipmentSlot.HEAD;
        }
        if (height >= 0.9f && height < 1.6f && !getEquipment(EquipmentSlot.CHEST).isEmpty()) {
            return EquipmentSlot.CHEST;
        }
        if (height >= 0.1f && height < 0.55f && !getEquipment(EquipmentSlot.FEET).isEmpty()) {
            return EquipmentSlot.FEET;
        }
        if (height >= 0.4f && height < 1.2f && !getEquipment(EquipmentSlot.LEGS).isEmpty()) {
            return EquipmentSlot.LEGS;
        }
        return height >= 0.9f && height < 1.6f ? EquipmentSlot.MAIN_HAND : null;
    }

    private static EquipmentSlot equipmentSlot(ItemStack item) {
        if (HEADWEAR.contains(item.getType())) {
            return EquipmentSlot.HEAD;
        }
        EquipmentSlot slot = CloudItemRegistry.get().requireComponent(item.getType(), ItemBehaviors.GET_EQUIPMENT_SLOT)
                .execute(item);
        // Items whose behaviour reports no armor slot, including off-hand items, go to the main
        // hand.
        return slot != null && slot.isArmor() ? slot : EquipmentSlot.MAIN_HAND;
    }

    @Override
    public boolean entityBaseTick(int tickDiff) {
        boolean updated = super.entityBaseTick(tickDiff);
        if (!this.isAlive() || this.isClosed()) {
            return updated;
        }

        // Shaking stops once more than BREAK_WINDOW ticks have passed since the last hit that did
        // not break the stand.
        if (this.getServer().getTick() - this.lastHitTick > BREAK_WINDOW
                && this.data.getFlag(EntityFlag.SHAKING)) {
            this.data.setFlag(EntityFlag.SHAKING, false);
        }

        // When no loaded block is returned, redstone tracking is skipped for this tick and
        // previousSignal keeps its value.
        Block block = this.getLevel().getLoadedBlock(this.getPosition().toInt());
        if (block != null) {
            int signal = RedstoneSignals.getNeighborSignal(block);
            if (signal != this.previousSignal) {
                // Signal s gives pose s - 1, clamped: 1 gives 0, 5 gives 4, 15 gives 12. A drop
                // from a positive signal to 0 gives pose 0. Changes among zero signals leave a
                // pose set by hand untouched.
                if (signal > 0 || this.previousSignal > 0) {
                    this.setPoseIndex(Math.clamp(signal - 1, 0, POSE_COUNT - 1));
                }
                this.previousSignal = signal;
            }
        }

        // Moves on its own only when not riding: gravity is subtracted, then the stand moves, then
        // motion is damped. Vertical motion keeps 1 - drag; horizontal motion on the ground keeps
        // friction times 1 - drag. With drag 0.02 and friction 0.6 that factor is 0.588.
        if (this.getVehicle() == null) {
            this.motion = this.motion.sub(0, this.getGravity(), 0);
            this.move(this.motion);
            float drag = 1 - this.getDrag();
            float friction = this.isOnGround() ?
                    this.getLevel().getBlockState(this.getLandingBlockPosition()).getFriction() * drag : drag;
            this.motion = this.motion.mul(friction, drag, friction);
        }
        // Returns true for every living, open stand, whatever the base tick reported.
        return true;
    }

    @Override
    protected void fall(float fallDistance) {
        // The landing sound plays even though fall damage is rejected in damageWithResult.
        this.playSound(LevelEvent.SOUND_ARMOR_STAND_LAND);
        super.fall(fallDistance);
    }

    @Override
    public CloudDamageResult damageWithResult(float amount, DamageSource source) {
        DamageType type = source.getDamageType();
        // Contact, drowning, mob and fall damage never hurt the stand.
        if (type == DamageTypes.CACTUS || type == DamageTypes.SWEET_BERRY_BUSH || type == DamageTypes.DROWN
                || type == DamageTypes.MOB_ATTACK || type == DamageTypes.MOB_ATTACK_NO_AGGRO
                || type.is(DamageTypeTags.IS_FALL)) {
            return CloudDamageResult.REJECTED;
        }
        // Spectators and adventure players cannot hit the stand, and a creative player breaks it
        // on the first hit.
        if (type.is(DamageTypeTags.IS_PLAYER_ATTACK) && source.getCausingEntity() instanceof Player player) {
            return player.isSpectator() || player.isAdventure()
                    ? CloudDamageResult.REJECTED
                    : this.hitStand(this.createDamageEvent(source, amount), player.isCreative());
        }
        // Explosions and causes tagged to always kill armor stands break it at once, without the
        // two-hit rule.
        if (type.is(DamageTypeTags.ALWAYS_KILLS_ARMOR_STANDS) || type.is(DamageTypeTags.IS_EXPLOSION)) {
            return this.hitStand(this.createDamageEvent(source, amount), true);
        }

        // All other damage uses the normal health-based path of a living entity.
        return super.damageWithResult(amount, source);
    }

    private CloudDamageResult hitStand(CloudEntityDamageEvent event, boolean instantBreak) {
        if (this.isDamageImmune(event.getDamageSource())) {
            return CloudDamageResult.REJECTED;
        }

        int tick = this.getServer().getTick();
        // Decided before the event fires, using the previous hit: a hit at tick 100, then one at
        // 104 (4 ≤ 5) breaks the stand, but one at 106 (6 > 5) only shakes it and starts a new
        // window.
        boolean breaks = instantBreak || tick - this.lastHitTick <= BREAK_WINDOW;

        this.getServer().getEventManager().fire(event);
        if (event.cancellation().isCancelled()) {
            return CloudDamageResult.CANCELLED;
        }
        // A listener that lowers the damage to zero or below turns the hit into a rejection.
        if (this.isClosed() || !this.isAlive() || event.getDamage() <= 0f) {
            return CloudDamageResult.REJECTED;
        }

        if (breaks) {
            this.setLastDamageCause(event);
            this.kill();
            // If the stand is still alive and open after kill, the death did not happen and the
            // hit is reported as cancelled.
            return this.isAlive() && !this.isClosed() ? CloudDamageResult.CANCELLED : CloudDamageResult.HANDLED;
        }

        // Only hits that shake the stand move the window; a hit that breaks it leaves lastHitTick
        // alone.
        this.lastHitTick = tick;
        this.data.setFlag(EntityFlag.SHAKING, true);
        this.playSound(LevelEvent.SOUND_ARMOR_STAND_HIT);
        return CloudDamageResult.HANDLED;
    }

    @Override
    protected float getKnockbackResistance() {
        // Full resistance, so hits never knock the stand back.
        return 1f;
    }

    @Override
    protected @Nullable DeathProtectionUse findDeathProtection() {
        // Only hand slots can give death protection, and the main hand is checked first.
        for (EquipmentSlot slot : List.of(EquipmentSlot.MAIN_HAND, EquipmentSlot.OFF_HAND)) {
            ItemStack item = this.getEquipment(slot);
            DeathProtectionComponent protection = item.isEmpty() ? null
                    : CloudItemRegistry.get().getComponent(item.getType(), ItemBehaviors.DEATH_PROTECTION);
            if (protection != null) {
                // The replacement goes through setEquipment so viewers see the used item change.
                return new DeathProtectionUse(slot, item, protection, replacement -> this.setEquipment(slot, replacement));
            }
        }
        return null;
    }

    @Override
    public ItemStack[] getDrops() {
        DamageSource source = this.getDeathDamageSource();
        DamageType type = source.getDamageType();
        // A creative player's kill drops nothing, not even the equipment.
        if (type.is(DamageTypeTags.IS_PLAYER_ATTACK)
                && source.getCausingEntity() instanceof Player player
                && player.isCreative()) {
            return new ItemStack[0];
        }

        List<ItemStack> drops = new ArrayList<>(this.equipment.values());
        // Explosions drop only the equipment. Player attacks and always-kill causes also drop the
        // stand item, and any other cause drops just the equipment.
        if (!type.is(DamageTypeTags.IS_EXPLOSION) && (type.is(DamageTypeTags.IS_PLAYER_ATTACK)
                || type.is(DamageTypeTags.ALWAYS_KILLS_ARMOR_STANDS))) {
            ItemStack stand = ItemStack.from(ItemTypes.ARMOR_STAND);
            Component name = this.customName();
            if (name != null) {
                // The custom name goes back onto the item as legacy-formatted text.
                stand = stand.toBuilder().setData(ItemDataComponents.CUSTOM_NAME,
                        BedrockLegacyTextSerializer.getInstance().serialize(name)).build();
            }
            drops.add(stand);
        }
        return drops.toArray(ItemStack[]::new);
    }

    @Override
    protected void processDeath(EntityDeathEvent event) {
        this.playSound(LevelEvent.SOUND_ARMOR_STAND_BREAK);

        LevelEventPacket particles = new LevelEventPacket();
        particles.setType(LevelEvent.PARTICLE_DESTROY_ARMOR_STAND);
        particles.setPosition(this.getPosition());
        this.getLevel().addChunkPacket(this.getPosition(), particles);

        // With entity drops turned off, nothing drops, but the equipment is still cleared below.
        if (this.getLevel().getGameRules().get(GameRules.DO_ENTITY_DROPS)) {
            for (ItemStack item : event.getDrops()) {
                this.getLevel().dropItem(this.getPosition(), item);
            }
            if (event.getDroppedExperience() > 0) {
                this.dropDeathExperience(event.getDroppedExperience());
            }
        }
        // Cleared before removal so the dead stand no longer holds its items after they have
        // dropped.
        this.equipment.clear();
        this.remove(EntityRemoveCause.DEATH);
    }

    public void playPlacementSound() {
        this.playSound(LevelEvent.SOUND_ARMOR_STAND_PLACE);
    }

    private void playEquipmentInteractionSounds(EquipmentSlot slot, ItemStack item) {
        if (slot.isArmor() && !item.isEmpty()) {
            SoundType sound = CloudItemRegistry.get().getComponent(item.getType(), ItemBehaviors.EQUIP_SOUND);
            if (sound != null) {
                float height = switch (slot) {
                    case HEAD -> this.getHeight() * 0.85f;
                    case CHEST, LEGS -> this.getHeight() * 0.5f;
                    default -> 0f;
                };
                Vector3f position = this.getPosition().add(0f, height, 0f);
                SoundEvent event = EQUIP_EVENTS.get(sound);
                if (event != null) {
                    this.sendSoundEvent(position, event, this.getType().getId().toString(), this.getUniqueId());
                } else {
                    this.getLevel().playSound(position, sound);
                }
            }
        }
        // The place sound plays on every successful swap, including taking items off, with no
        // identifier and entity id -1, offset half a block on each axis.
        this.sendSoundEvent(this.getPosition().add(0.5f, 0.5f, 0.5f), SoundEvent.MOB_ARMOR_STAND_PLACE, "", -1L);
    }

    private void sendSoundEvent(Vector3f position, SoundEvent sound, String identifier, long entityUniqueId) {
        LevelSoundEventPacket packet = new LevelSoundEventPacket();
        packet.setSound(sound);
        packet.setPosition(position);
        packet.setExtraData(-1);
        packet.setIdentifier(identifier);
        packet.setEntityUniqueId(entityUniqueId);
        // Sent to the chunk at the entity's position, even when the sound plays at an offset
        // position.
        this.getLevel().addChunkPacket(this.getPosition(), packet);
    }

    private void playSound(LevelEvent sound) {
        Vector3f position = this.getPosition();
        this.getLevel().addChunkPacket(position, LevelEffectPacketFactory.event(position, sound, 0));
    }

    @Override
    public void spawnTo(CloudPlayer player) {
        // Equipment packets go out only when this call adds the player as a new viewer, so a
        // repeat spawnTo does not send them again.
        boolean alreadySpawned = this.getViewers().contains(player);
        super.spawnTo(player);
        if (!alreadySpawned && this.getViewers().contains(player)) {
            player.sendPacket(this.armorPacket());
            player.sendPacket(this.handPacket(EquipmentSlot.MAIN_HAND));
            player.sendPacket(this.handPacket(EquipmentSlot.OFF_HAND));
        }
    }

    private MobArmorEquipmentPacket armorPacket() {
        MobArmorEquipmentPacket packet = new MobArmorEquipmentPacket();
        packet.setRuntimeEntityId(this.getRuntimeId());
        packet.setHelmet(ItemStackPacketCodec.toNetwork(this.getEquipment(EquipmentSlot.HEAD)));
        packet.setChestplate(ItemStackPacketCodec.toNetwork(this.getEquipment(EquipmentSlot.CHEST)));
        packet.setLeggings(ItemStackPacketCodec.toNetwork(this.getEquipment(EquipmentSlot.LEGS)));
        packet.setBoots(ItemStackPacketCodec.toNetwork(this.getEquipment(EquipmentSlot.FEET)));
        // The body slot is always sent as air.
        packet.setBody(ItemData.AIR);
        return packet;
    }

    private MobEquipmentPacket handPacket(EquipmentSlot slot) {
        boolean offhand = slot == EquipmentSlot.OFF_HAND;
        MobEquipmentPacket packet = new MobEquipmentPacket();
        packet.setRuntimeEntityId(this.getRuntimeId());
        packet.setItem(ItemStackPacketCodec.toNetwork(this.getEquipment(slot)));
        packet.setContainerId(offhand ? 119 : 0);
        packet.setInventorySlot(0);
        packet.setHotbarSlot(offhand ? -1 : 0);
        return packet;
    }
}
