/*
 * Keeps an item stack lying in the level. It is sent to clients as an add-entity packet built from
 * the stack's network form, and stored with its age and pickup delay under Item, Age and
 * PickupDelay. Each base tick removes the entity once its stack is empty or its age passes 6000
 * ticks. Otherwise the tick counts the pickup delay down by the elapsed ticks and moves the item
 * through fallAndSlide. Any damage removes it at once as a death.
 */
package org.dravavex.server.entity.misc;

import java.util.Set;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.misc.DroppedItem;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.protocol.bedrock.packet.AddItemEntityPacket;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.event.entity.CloudEntityDamageEvent;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.item.ItemStackPacketCodec;

/**
 * An item lying in a level: it falls, slides to a stop and is gone after five minutes.
 */
public class EntityDroppedItem extends CloudEntity implements DroppedItem {

    /**
     * Age limit in ticks; 6000 ticks at 20 a second is the five minutes of the class comment.
     */
    private static final int DESPAWN_TICKS = 6000;

    private ItemStack item = ItemStack.EMPTY;
    /**
     * Ticks left before the item may be picked up; entityBaseTick lowers it and never takes it
     * below zero.
     */
    private int pickupDelay;

    public EntityDroppedItem(EntityType<DroppedItem> type, Location location) {
        super(type, location);
    }

    @Override
    public ItemStack getItem() {
        return this.item;
    }

    @Override
    public void setItem(ItemStack item) {
        this.item = item;
        this.markChunkDirty();
    }

    public void setPickupDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    public float getWidth() {
        return 0.25f;
    }

    @Override
    public float getHeight() {
        return 0.25f;
    }

    @Override
    public float getGravity() {
        return 0.04f;
    }

    @Override
    public AddItemEntityPacket createAddEntityPacket() {
        AddItemEntityPacket packet = new AddItemEntityPacket();
        packet.setUniqueEntityId(this.getUniqueId());
        packet.setRuntimeEntityId(this.getRuntimeId());
        packet.setItemInHand(ItemStackPacketCodec.toNetwork(this.item));
        packet.setPosition(this.getPosition());
        // The current motion goes with the packet, so a client sees an item that is already
        // falling or sliding move from the start.
        packet.setMotion(this.motion);
        return packet;
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        super.loadCustom(tag);
        this.item = ItemStackNbtCodec.deserializeItem(tag.getCompound("Item"));
        this.age = tag.getShort("Age", (short) 0);
        this.pickupDelay = tag.getShort("PickupDelay", (short) 0);
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        super.saveCustom(tag);
        tag.putCompound("Item", ItemStackNbtCodec.serializeItem(this.item));
        // Age is stored as a short, so it is clamped first: an age of 40000 is saved as 32767 and
        // does not wrap to a negative.
        tag.putShort("Age", (short) Math.min(this.age, Short.MAX_VALUE));
        tag.putShort("PickupDelay", (short) this.pickupDelay);
    }

    @Override
    protected Set<String> customKeys() {
        return Set.of("Item", "Age", "PickupDelay");
    }

    @Override
    protected boolean applyDamage(CloudEntityDamageEvent event) {
        // Any damage removes the item as a death, whatever the amount, and returning true reports
        // the damage as applied.
        this.remove(EntityRemoveCause.DEATH);
        return true;
    }

    @Override
    public boolean entityBaseTick(int tickDiff) {
        super.entityBaseTick(tickDiff);
        // The base tick may have closed the entity, so nothing below runs on a closed item.
        if (this.isClosed()) {
            return false;
        }
        // The comparison is strict, so the item still exists at age 6000 and is removed on the
        // first tick its age passes it.
        if (this.item.isEmpty() || this.age > DESPAWN_TICKS) {
            this.remove(EntityRemoveCause.DESPAWN);
            return false;
        }
        if (this.pickupDelay > 0) {
            // The elapsed ticks are subtracted, not one, so skipped ticks still count: a delay of
            // 3 after a tickDiff of 5 becomes 0, not -2.
            this.pickupDelay = Math.max(0, this.pickupDelay - tickDiff);
        }
        this.fallAndSlide();
        return true;
    }
}
