/*
 * Base class for thrown potion projectiles. It keeps the potion type in a persistence data object
 * that it shares with the superclass, and copies that type into network entity data as an aux
 * value and an enchanted flag. The projectile splashes once, either when the superclass reports an
 * entity collision or when a tick finds a block impact. A splash removes the entity, sends a
 * particle event tinted by the potion's effects and a glass sound, and then hands the hit to the
 * subclass's applyPotionImpact. A potion that is still flying after 1200 ticks of age despawns
 * instead.
 */
package org.dravavex.server.entity.projectile;

import java.util.Objects;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.projectile.LingeringPotion;
import org.dravavex.api.entity.projectile.ThrownPotion;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.level.Location;
import org.dravavex.api.potion.PotionType;
import org.dravavex.api.potion.PotionTypes;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.data.LevelEvent;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.protocol.bedrock.data.entity.EntityDataTypes;
import org.dravavex.protocol.bedrock.data.entity.EntityFlag;
import org.dravavex.server.entity.data.CloudThrownPotionData;
import org.dravavex.server.network.LevelEffectPacketFactory;
import org.dravavex.server.network.NetworkUtils;
import org.dravavex.server.potion.CloudPotionColor;

public abstract class EntityAbstractThrownPotion extends EntityProjectile implements ThrownPotion {

    /**
     * This is the same object passed to the superclass constructor, so data() returns a typed view
     * of the state that the base class persists.
     */
    private final CloudThrownPotionData persistenceState;

    protected EntityAbstractThrownPotion(EntityType<? extends ThrownPotion> type, Location location) {
        // The object is built before super() so that one instance can be both handed up and kept
        // in the field.
        CloudThrownPotionData state = new CloudThrownPotionData();
        super(type, location, state);
        this.persistenceState = state;
    }

    @Override
    protected void initEntity() {
        super.initEntity();

        // The lingering flag comes from the runtime subtype, not from the entity type argument.
        this.data.setFlag(EntityFlag.LINGERING, this instanceof LingeringPotion);
        // Setting water here fills the aux value and enchanted flag before any potion is assigned.
        this.setPotionType(PotionTypes.WATER);
    }

    @Override
    public float getWidth() {
        return 0.25f;
    }

    @Override
    public float getLength() {
        return 0.25f;
    }

    @Override
    public float getHeight() {
        return 0.25f;
    }

    @Override
    public float getGravity() {
        return 0.05f;
    }

    @Override
    public float getDrag() {
        return 0.01f;
    }

    @Override
    protected void onCollideWithEntity(Entity entity) {
        splash(entity);
    }

    protected void splash(Entity collidedWith) {
        // The guard makes the splash run at most once, even if another collision or a block impact
        // arrives afterwards.
        if (this.isClosed()) {
            return;
        }
        remove(EntityRemoveCause.HIT);
        // The constant is used as the colour whenever calculateEffects returns empty for this
        // potion's effects.
        int color = CloudPotionColor.calculateEffects(this.getPotionType().getEffects()).orElse(2631935);
        // OR-ing with 0xff000000 forces the top byte to 0xff, so a colour of 0x3F76E4 is sent as
        // 0xFF3F76E4.
        this.getLevel().addChunkPacket(getPosition(), LevelEffectPacketFactory.event(getPosition(), LevelEvent.PARTICLE_POTION_SPLASH, 0xff000000 | color));
        this.getLevel().addLevelSoundEvent(getPosition(), SoundEvent.GLASS);
        // collidedWith is null when the splash came from a block impact in tickEntity.
        this.applyPotionImpact(collidedWith);
    }

    protected abstract void applyPotionImpact(Entity collidedWith);

    @Override
    protected boolean tickEntity(int currentTick, int elapsedTicks) {
        if (this.isClosed()) {
            return false;
        }
        boolean hasUpdate = super.tickEntity(currentTick, elapsedTicks);
        // The superclass tick can end in a collision that splashes and closes the entity, so the
        // state is checked again before doing more work.
        if (this.isClosed()) {
            return hasUpdate;
        }

        if (this.age > 1200) {
            remove(EntityRemoveCause.DESPAWN);
            hasUpdate = true;
        } else if (hasBlockImpact()) {
            this.splash(null);
            hasUpdate = true;
        }

        return hasUpdate;
    }

    @Override
    public PotionType getPotionType() {
        PotionType potionId = this.data().getPotionId();
        // An unset potion id is read as water, the same default that initEntity applies.
        return potionId == null ? PotionTypes.WATER : potionId;
    }

    @Override
    public void setPotionType(PotionType type) {
        Objects.requireNonNull(type, "type");
        this.data().setPotionId(type);
        this.data.set(EntityDataTypes.AUX_VALUE_DATA, NetworkUtils.potionToNetwork(type));
        // Any potion other than water, mundane, thick or awkward shows the enchanted glint flag.
        this.data.setFlag(EntityFlag.ENCHANTED, type != PotionTypes.WATER
                && type != PotionTypes.MUNDANE
                && type != PotionTypes.THICK
                && type != PotionTypes.AWKWARD);
    }

    @Override
    protected CloudThrownPotionData data() {
        return this.persistenceState;
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        // When the tag holds a PotionId, the value already in data() is applied again through the
        // setter so the network aux value and flags match it.
        if (tag.containsKey("PotionId")) {
            PotionType potionId = this.data().getPotionId();
            if (potionId != null) {
                this.setPotionType(potionId);
            }
        }
        super.loadCustom(tag);
    }
}
