/*
 * Holds one item and counts a delay down, then removes itself and drops the item at its position,
 * showing ejection particles if the drop succeeds. The delay is a random 60 to 120 ticks unless
 * loaded from NBT. The held item is also written into entity data as a small compound of name,
 * count, damage and tag so clients can show it. The item and delay persist in custom NBT. A
 * warning sound plays once as the countdown crosses 36 ticks, and an empty item makes the spawner
 * discard itself on its next tick.
 */
package org.dravavex.server.entity.misc;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.misc.OminousItemSpawner;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.sound.SoundPlayback;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.protocol.bedrock.data.LevelEvent;
import org.dravavex.protocol.bedrock.data.entity.EntityDataTypes;
import org.dravavex.protocol.bedrock.data.inventory.ItemData;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.event.entity.CloudEntityDamageEvent;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.item.ItemStackPacketCodec;

public class EntityOminousItemSpawner extends CloudEntity implements OminousItemSpawner {

    private static final String ITEM_KEY = "Item";
    private static final String DELAY_KEY = "TicksUntilSpawn";
    private static final int MIN_DELAY = 60;
    private static final int MAX_DELAY = 120;
    private static final int WARNING_TICKS = 36;
    private static final SoundPlayback WARNING_SOUND = new SoundPlayback(
            SoundTypes.OMINOUS_ITEM_SPAWNER_ABOUT_TO_SPAWN_ITEM, 1, 1);

    private ItemStack item = ItemStack.EMPTY;
    /**
     * This initializer runs before loadCustom, so a stored delay replaces the random one.
     */
    private int ticksUntilSpawn = randomDelay();

    public EntityOminousItemSpawner(EntityType<OminousItemSpawner> type, Location location) {
        super(type, location);
        this.noPhysics = true;
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        super.loadCustom(tag);

        // A missing or non-compound Item entry loads as empty, which discards the entity on its
        // next tick.
        ItemStack loadedItem = tag.get(ITEM_KEY) instanceof NbtMap itemTag
                ? ItemStackNbtCodec.deserializeItem(itemTag)
                : ItemStack.EMPTY;
        this.updateItem(loadedItem);
        // A negative stored delay is clamped to 0, so the item is released on the first tick after
        // loading.
        this.ticksUntilSpawn = tag.containsKey(DELAY_KEY)
                ? Math.max(0, tag.getInt(DELAY_KEY))
                : randomDelay();
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        super.saveCustom(tag);
        // The delay is saved only together with a non-empty item, so a spawner saved empty gets a
        // fresh random delay when loaded.
        if (!this.item.isEmpty()) {
            tag.putCompound(ITEM_KEY, ItemStackNbtCodec.serializeItem(this.item));
            tag.putInt(DELAY_KEY, this.ticksUntilSpawn);
        }
    }

    @Override
    protected Set<String> customKeys() {
        Set<String> keys = new HashSet<>(super.customKeys());
        keys.add(ITEM_KEY);
        keys.add(DELAY_KEY);
        return keys;
    }

    @Override
    public ItemStack getItem() {
        return this.item;
    }

    @Override
    public void setItem(ItemStack item) {
        // Null is rejected, but an empty item is accepted.
        this.updateItem(Objects.requireNonNull(item, "item"));
        this.markChunkDirty();
    }

    public int getTicksUntilSpawn() {
        return this.ticksUntilSpawn;
    }

    /**
     * Also called from tickEntity, so every tick marks the chunk dirty.
     */
    public void setTicksUntilSpawn(int ticksUntilSpawn) {
        if (ticksUntilSpawn < 0) {
            throw new IllegalArgumentException("Spawn delay must be non-negative");
        }
        this.ticksUntilSpawn = ticksUntilSpawn;
        this.markChunkDirty();
    }

    @Override
    protected boolean tickEntity(int currentTick, int deltaTick) {
        boolean hasUpdate = super.tickEntity(currentTick, deltaTick);
        // The parent tick may have killed or closed the entity.
        if (!this.isAlive()) {
            return hasUpdate;
        }

        if (this.item.isEmpty()) {
            this.remove(EntityRemoveCause.DISCARD);
            return false;
        }

        int previousDelay = this.ticksUntilSpawn;
        // Clamped at zero so a large deltaTick still lands exactly on release: delay 3 with
        // deltaTick 5 gives 0 and releases now.
        this.setTicksUntilSpawn(Math.max(0, previousDelay - deltaTick));
        if (this.ticksUntilSpawn == 0) {
            this.releaseItem();
            return false;
        }
        // Tests for a crossing rather than equality, so the sound plays once even when ticks are
        // skipped: 40 minus 5 gives 35, which crosses 36 and plays it.
        if (previousDelay > WARNING_TICKS && this.ticksUntilSpawn <= WARNING_TICKS) {
            this.level.playSound(this.getPosition(), WARNING_SOUND);
        }
        return true;
    }

    @Override
    protected boolean applyDamage(CloudEntityDamageEvent source) {
        return false;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return false;
    }

    @Override
    public boolean canCollide() {
        return false;
    }

    private void updateItem(ItemStack item) {
        ItemData display = ItemStackPacketCodec.toNetwork(item);
        // Count is narrowed to a byte and damage to a short for the display compound.
        NbtMapBuilder tag = NbtMap.builder()
                .putString("Name", display.getDefinition().getIdentifier())
                .putByte("Count", (byte) display.getCount())
                .putShort("Damage", (short) display.getDamage());
        if (display.getTag() != null) {
            tag.putCompound("tag", display.getTag());
        }
        // The item field is set only after the network conversion succeeds.
        this.item = item;
        this.data.set(EntityDataTypes.DISPLAY_FIREWORK, tag.build());
    }

    private void releaseItem() {
        // The item and position are captured before removal so they can still be used for the
        // drop.
        ItemStack released = this.item;
        Vector3f position = this.getPosition();
        this.remove(EntityRemoveCause.DROP);
        // Particles are shown only when the drop yields a valid entity.
        if (this.level.dropItem(position, released, Vector3f.ZERO).isValid()) {
            this.level.addLevelEvent(position, LevelEvent.PARTICLE_TRIAL_SPAWNER_EJECTING, 1);
        }
    }

    private static int randomDelay() {
        // The +1 makes MAX_DELAY inclusive, giving 60 to 120.
        return ThreadLocalRandom.current().nextInt(MIN_DELAY, MAX_DELAY + 1);
    }
}
