package org.dravavex.server.entity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypeTags;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.event.entity.EntitySpawnEvent;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.event.entity.TeleportCause;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.Player;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.protocol.bedrock.data.entity.EntityDataMap;
import org.dravavex.protocol.bedrock.packet.AddEntityPacket;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.MoveEntityAbsolutePacket;
import org.dravavex.protocol.bedrock.packet.RemoveEntityPacket;
import org.dravavex.protocol.bedrock.packet.SetEntityDataPacket;
import org.dravavex.protocol.bedrock.packet.SetEntityMotionPacket;
import org.dravavex.server.CloudServer;
import org.dravavex.server.entity.data.CloudEntityData;
import org.dravavex.server.event.entity.CloudEntityDamageEvent;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.player.CloudPlayer;

/**
 * An entity of a level.
 * <p>
 * The registry makes an entity in this order: the constructor, {@link #initEntity()} (through
 * {@link #initialize()}), then the caller's setters or the stored tag ({@link #loadNbt(NbtMap)}), and
 * last {@link #spawn()} or, for a stored entity, {@link #restoreFromStorage()}. Each tick the level
 * calls {@link #onUpdate(int)}, which runs {@link #tickEntity(int, int)} and then tells viewers of the
 * movement. A removed entity keeps its level and position readable.
 */
public abstract class CloudEntity implements Entity {

    private static final AtomicLong RUNTIME_IDS = new AtomicLong(1);
    /**
     * Keys the entity writes itself; a loaded tag's copies of them are not passed through.
     */
    private static final Set<String> BASE_KEYS = Set.of("Pos", "Rotation", "Motion", "UniqueID", "CustomName",
            "CustomNameVisible", "Fire", "OnGround", "Health");

    protected final EntityType<?> type;
    protected final CloudServer server;
    protected CloudLevel level;
    protected Vector3f position;
    protected Vector3f motion = Vector3f.ZERO;
    protected float yaw;
    protected float pitch;
    protected BoundingBox boundingBox;
    protected int age;
    protected boolean noPhysics;
    protected boolean onGround;
    /**
     * The entity's network metadata.
     */
    protected final EntityDataMap data = new EntityDataMap();

    private final long runtimeId = RUNTIME_IDS.getAndIncrement();
    private long uniqueId = this.runtimeId;
    private final EntityPersistence persistence;
    private final EntityMovementTracker movementTracker = new EntityMovementTracker();
    private final Set<CloudPlayer> viewers = ConcurrentHashMap.newKeySet();
    private EntityDataMap sentData = new EntityDataMap();
    private @Nullable CloudChunk chunk;
    private @Nullable Component customName;
    private boolean customNameVisible;
    private float health = 1;
    private int defaultMaxHealth = 1;
    private int fireTicks;
    private FallTrajectory fall;
    private int lastUpdate;
    private boolean valid;
    private boolean closed;
    private boolean dead;
    private boolean loaded;

    protected CloudEntity(EntityType<?> type, Location location) {
        this(type, location, new CloudEntityData());
    }

    protected CloudEntity(EntityType<?> type, Location location, CloudEntityData state) {
        this.type = type;
        this.level = (CloudLevel) location.getLevel();
        this.server = this.level.getServer();
        this.position = location.getPosition();
        this.yaw = location.getYaw();
        this.pitch = location.getPitch();
        this.fall = new FallTrajectory(this.position.getY());
        this.persistence = new EntityPersistence(state, this::markChunkDirty);
        this.lastUpdate = this.level.getCurrentTick();
    }

    /**
     * Runs {@link #initEntity()}; the registry calls it once the constructor is done.
     */
    public final void initialize() {
        this.initEntity();
        this.recalculateBoundingBox();
    }

    /**
     * Sets the entity's defaults. Subclasses chain to it; it runs before any setter, stored tag or
     * spawn.
     */
    protected void initEntity() {
        this.setHealth(this.getMaxHealth());
    }

    // region Persistence

    protected CloudEntityData data() {
        return this.persistence.state();
    }

    /**
     * Reads a stored tag: plugin data and mapped state, then the entity's own keys.
     */
    public final void loadNbt(NbtMap tag) {
        this.loaded = true;
        this.persistence.load(tag);
        this.loadCustom(tag);
        this.recalculateBoundingBox();
    }

    /**
     * The tag the entity is stored as.
     */
    public final NbtMap saveNbt() {
        NbtMapBuilder tag = NbtMap.builder();
        Set<String> customKeys = new java.util.HashSet<>(BASE_KEYS);
        customKeys.addAll(this.customKeys());
        this.persistence.writeState(tag, customKeys);
        this.saveCustom(tag);
        this.persistence.writePluginData(tag);
        tag.putString("identifier", this.type.getId().toString());
        return tag.build();
    }

    protected void loadCustom(NbtMap tag) {
        List<Float> motion = tag.getList("Motion", NbtType.FLOAT);
        if (motion.size() == 3) {
            this.motion = Vector3f.from(motion.get(0), motion.get(1), motion.get(2));
        }
        if (tag.containsKey("UniqueID", NbtType.LONG)) {
            this.uniqueId = tag.getLong("UniqueID");
        }
        if (tag.containsKey("CustomName", NbtType.STRING)) {
            this.customName(Component.text(tag.getString("CustomName")));
        }
        this.setCustomNameVisible(tag.getBoolean("CustomNameVisible"));
        this.fireTicks = tag.getShort("Fire", (short) 0);
        this.onGround = tag.getBoolean("OnGround");
        if (tag.get("Health") instanceof Float stored) {
            this.health = Math.min(stored, this.getMaxHealth());
        }
    }

    protected void saveCustom(NbtMapBuilder tag) {
        tag.putList("Pos", NbtType.FLOAT, List.of(this.position.getX(), this.position.getY(), this.position.getZ()));
        tag.putList("Rotation", NbtType.FLOAT, List.of(this.yaw, this.pitch));
        tag.putList("Motion", NbtType.FLOAT, List.of(this.motion.getX(), this.motion.getY(), this.motion.getZ()));
        tag.putLong("UniqueID", this.uniqueId);
        if (this.customName != null) {
            tag.putString("CustomName", PlainTextComponentSerializer.plainText().serialize(this.customName));
        }
        tag.putBoolean("CustomNameVisible", this.customNameVisible);
        tag.putShort("Fire", (short) this.fireTicks);
        tag.putBoolean("OnGround", this.onGround);
        tag.putFloat("Health", this.health);
    }

    /**
     * Keys {@link #saveCustom(NbtMapBuilder)} may leave out, which a loaded tag must not bring back.
     */
    protected Set<String> customKeys() {
        return Set.of();
    }

    protected static int getInt(NbtMap tag, String key, int defaultValue) {
        return tag.getInt(key, defaultValue);
    }

    protected void markChunkDirty() {
        if (this.chunk != null) {
            this.chunk.setDirty(true);
        }
    }

    // endregion
    // region Level membership

    public boolean spawn() {
        return this.spawn(new EntitySpawnEvent(this));
    }

    /**
     * Fires the event and, unless a listener cancels it, puts the entity in its level.
     */
    public boolean spawn(EntitySpawnEvent event) {
        return this.spawnGuarded(event, () -> true);
    }

    /**
     * As {@link #spawn(EntitySpawnEvent)}, and the guard must still hold once the listeners have run.
     */
    public boolean spawn(EntitySpawnEvent event, BooleanSupplier guard) {
        return this.spawnGuarded(event, guard);
    }

    private boolean spawnGuarded(EntitySpawnEvent event, BooleanSupplier guard) {
        if (this.valid || this.closed || !guard.getAsBoolean()) {
            return false;
        }
        this.server.getEventManager().fire(event);
        if (event.cancellation().isCancelled() || this.valid || this.closed || !guard.getAsBoolean()) {
            return false;
        }
        this.addToLevel();
        return true;
    }

    /**
     * Puts an entity read from its chunk's storage back in its level, without a spawn event.
     */
    public void restoreFromStorage() {
        if (!this.valid && !this.closed) {
            this.addToLevel();
        }
    }

    private void addToLevel() {
        this.valid = true;
        this.movementTracker.resetTransform(this.position, this.yaw, this.pitch);
        this.level.addEntity(this);
        this.updateChunk();
        this.spawnToAll();
    }

    /**
     * Takes the entity out of its level for good; its level and position stay readable.
     */
    public void remove(EntityRemoveCause cause) {
        if (this.closed) {
            return;
        }
        this.closed = true;
        boolean wasValid = this.valid;
        this.valid = false;
        this.despawnFromAll();
        if (wasValid) {
            this.level.removeEntity(this);
        }
        if (this.chunk != null) {
            this.leaveChunk(this.chunk);
            this.chunk = null;
        }
    }

    @Override
    public boolean teleport(Location location, TeleportCause cause) {
        if (this.closed) {
            return false;
        }
        CloudLevel target = (CloudLevel) location.getLevel();
        if (target != this.level) {
            this.despawnFromAll();
            if (this.chunk != null) {
                this.leaveChunk(this.chunk);
                this.chunk = null;
            }
            if (this.valid) {
                this.level.removeEntity(this);
                target.addEntity(this);
            }
            this.level = target;
        }
        this.motion = Vector3f.ZERO;
        this.setRotation(location.getYaw(), location.getPitch());
        this.setPosition(location.getPosition());
        this.spawnToAll();
        return true;
    }

    public static void remove(Entity entity, EntityRemoveCause cause) {
        ((CloudEntity) entity).remove(cause);
    }

    private void updateChunk() {
        CloudChunk current = this.level.getChunk(this.position.getFloorX() >> 4, this.position.getFloorZ() >> 4);
        if (current != this.chunk) {
            if (this.chunk != null) {
                this.leaveChunk(this.chunk);
            }
            this.chunk = current;
            this.enterChunk(current);
        }
        this.markChunkDirty();
    }

    /**
     * Puts the entity among the chunk's entities, which are stored with it.
     */
    protected void enterChunk(CloudChunk chunk) {
        chunk.getEntities().add(this);
    }

    protected void leaveChunk(CloudChunk chunk) {
        chunk.getEntities().remove(this);
        chunk.setDirty(true);
    }

    public @Nullable CloudChunk getChunk() {
        return this.chunk;
    }

    // endregion
    // region Ticking and movement

    /**
     * Called by the level each tick; false once the entity wants no more ticks.
     */
    public final boolean onUpdate(int currentTick) {
        if (this.closed) {
            return false;
        }
        int tickDiff = currentTick - this.lastUpdate;
        if (tickDiff <= 0) {
            return true;
        }
        this.lastUpdate = currentTick;
        boolean wantsTicks = this.tickEntity(currentTick, tickDiff);
        if (!this.closed) {
            this.movementTracker.publishChanges(this);
            this.sendDataChanges();
            if (this.valid) {
                this.updateChunk();
            }
        }
        return wantsTicks;
    }

    protected boolean tickEntity(int currentTick, int tickDiff) {
        return this.entityBaseTick(tickDiff);
    }

    /**
     * Ages the entity, burns it while it is on fire and kills it below the level.
     */
    public boolean entityBaseTick(int tickDiff) {
        this.age += tickDiff;
        if (this.fireTicks > 0) {
            if (this.isInWaterOrRain()) {
                this.fireTicks = 0;
            } else {
                if (this.fireTicks % 20 < tickDiff) {
                    this.damage(1, DamageSource.of(DamageTypes.ON_FIRE));
                }
                this.fireTicks = Math.max(0, this.fireTicks - tickDiff);
            }
        }
        if (this.position.getY() < this.level.getMinHeight() - 64 && this.isAlive()) {
            this.damage(4, DamageSource.of(DamageTypes.OUT_OF_WORLD));
        }
        return true;
    }

    /**
     * Moves the entity by the offset as far as blocks let it, unless it has no physics; lands it when
     * a downward move is stopped.
     */
    public EntityMovementResult move(Vector3f offset) {
        if (this.noPhysics) {
            this.setPositionDirect(this.position.add(offset));
            return new EntityMovementResult(offset, offset);
        }
        BoundingBox box = this.getBoundingBox();
        BoundingBox start = box;
        List<BoundingBox> obstacles = this.level.getCollisionBoxes(box.offset(
                Math.min(0, offset.getX()), Math.min(0, offset.getY()), Math.min(0, offset.getZ()))
                .setMaxY(box.getMaxY() + Math.max(0, offset.getY())).inflate(Math.abs(offset.getX()), 0, Math.abs(offset.getZ())));
        float dy = offset.getY();
        for (BoundingBox obstacle : obstacles) {
            dy = clip(obstacle, box, dy, 1);
        }
        box = box.offset(0, dy, 0);
        float dx = offset.getX();
        for (BoundingBox obstacle : obstacles) {
            dx = clip(obstacle, box, dx, 0);
        }
        box = box.offset(dx, 0, 0);
        float dz = offset.getZ();
        for (BoundingBox obstacle : obstacles) {
            dz = clip(obstacle, box, dz, 2);
        }
        Vector3f resolved = Vector3f.from(dx, dy, dz);
        EntityMovementResult result = new EntityMovementResult(offset, resolved);
        this.setPositionDirect(this.position.add(resolved));
        if (result.collidedHorizontally()) {
            this.motion = Vector3f.from(dx != offset.getX() ? 0 : this.motion.getX(), this.motion.getY(),
                    dz != offset.getZ() ? 0 : this.motion.getZ());
        }
        if (result.collidedVertically()) {
            this.motion = Vector3f.from(this.motion.getX(), 0, this.motion.getZ());
        }
        this.updateFall(result.collidedBelow());
        this.level.checkInsideBlocks(this, new EntityMovementSegment(start, this.getBoundingBox()));
        return result;
    }

    /**
     * One tick of falling and sliding: gravity, the move, then drag, horizontally times the friction
     * of the block stood on.
     */
    protected void fallAndSlide() {
        this.motion = this.motion.sub(0, this.getGravity(), 0);
        this.move(this.motion);
        float friction = this.isOnGround() ? this.getLevel().getBlockState(this.getLandingBlockPosition()).getFriction() * 0.98f : 0.98f;
        this.motion = this.motion.mul(friction, 0.98f, friction);
    }

    /**
     * The movement along an axis that stops at the obstacle: 0 for x, 1 for y, 2 for z.
     */
    private static float clip(BoundingBox obstacle, BoundingBox box, float movement, int axis) {
        boolean overlaps = switch (axis) {
            case 0 -> obstacle.maxY() > box.minY() && obstacle.minY() < box.maxY() && obstacle.maxZ() > box.minZ() && obstacle.minZ() < box.maxZ();
            case 1 -> obstacle.maxX() > box.minX() && obstacle.minX() < box.maxX() && obstacle.maxZ() > box.minZ() && obstacle.minZ() < box.maxZ();
            default -> obstacle.maxX() > box.minX() && obstacle.minX() < box.maxX() && obstacle.maxY() > box.minY() && obstacle.minY() < box.maxY();
        };
        if (!overlaps) {
            return movement;
        }
        float boxMin = axis == 0 ? box.minX() : axis == 1 ? box.minY() : box.minZ();
        float boxMax = axis == 0 ? box.maxX() : axis == 1 ? box.maxY() : box.maxZ();
        float min = axis == 0 ? obstacle.minX() : axis == 1 ? obstacle.minY() : obstacle.minZ();
        float max = axis == 0 ? obstacle.maxX() : axis == 1 ? obstacle.maxY() : obstacle.maxZ();
        if (movement > 0 && boxMax <= min) {
            return Math.min(movement, min - boxMax);
        }
        if (movement < 0 && boxMin >= max) {
            return Math.max(movement, max - boxMin);
        }
        return movement;
    }

    /**
     * Keeps the highest point of a fall and, on landing, hands the distance to {@link #fall(float)};
     * water takes the whole fall.
     */
    private void updateFall(boolean landed) {
        this.onGround = landed;
        float height = this.position.getY();
        if (!landed) {
            this.fall = this.fall.advance(height);
            return;
        }
        float distance = this.fall.distanceTo(height);
        this.fall = new FallTrajectory(height);
        if (distance > 0) {
            var landing = new LandingImpact(distance, this.level.getBlock(this.position.toInt()).getLiquid());
            if (landing.transmittedDistance() > 0) {
                this.fall(landing.transmittedDistance());
            }
        }
    }

    /**
     * The entity landed after falling the distance.
     */
    protected void fall(float fallDistance) {
    }

    /**
     * A block near the entity changed: what held it up may be gone.
     */
    public void wake() {
        this.onGround = false;
    }

    public void setPosition(Vector3f position) {
        this.fall = this.fall.translated(position.getY() - this.position.getY());
        this.setPositionDirect(position);
        if (this.valid) {
            this.updateChunk();
        }
    }

    private void setPositionDirect(Vector3f position) {
        this.position = position;
        this.recalculateBoundingBox();
    }

    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * The box is as wide and long as the entity, centred on its position, with its feet at the bottom.
     */
    public void recalculateBoundingBox() {
        float halfWidth = this.getWidth() / 2;
        float halfLength = this.getLength() / 2;
        float height = this.getHeight();
        this.boundingBox = new BoundingBox(this.position.getX() - halfWidth, this.position.getY(), this.position.getZ() - halfLength,
                this.position.getX() + halfWidth, this.position.getY() + height, this.position.getZ() + halfLength);
    }

    public float getGravity() {
        return 0.08f;
    }

    public float getDrag() {
        return 0.02f;
    }

    /**
     * How far above its position the client places the entity.
     */
    public float getBaseOffset() {
        return 0;
    }

    protected float getNetworkScale() {
        return 1;
    }

    /**
     * Sends the scale again, after a change of size.
     */
    protected void refreshNetworkScale() {
        this.recalculateBoundingBox();
    }

    /**
     * The block the entity stands on.
     */
    public Vector3i getLandingBlockPosition() {
        return Vector3i.from(this.position.getFloorX(), (int) Math.floor(this.position.getY() - 0.2f), this.position.getFloorZ());
    }

    public Vector3f getMotion() {
        return this.motion;
    }

    public void setMotion(Vector3f motion) {
        this.motion = motion;
    }

    public boolean isInWaterOrRain() {
        var liquid = this.level.getBlock(this.position.toInt()).getLiquid();
        return !liquid.isEmpty() && liquid.getType().isSameFamily(LiquidTypes.WATER);
    }

    // endregion
    // region Network

    public long getRuntimeId() {
        return this.runtimeId;
    }

    public Set<CloudPlayer> getViewers() {
        return Collections.unmodifiableSet(this.viewers);
    }

    public BedrockPacket createAddEntityPacket() {
        AddEntityPacket packet = new AddEntityPacket();
        packet.setUniqueEntityId(this.uniqueId);
        packet.setRuntimeEntityId(this.runtimeId);
        packet.setIdentifier(this.type.getId().toString());
        packet.setPosition(this.position.add(0, this.getBaseOffset(), 0));
        packet.setMotion(this.motion);
        packet.setPitch(this.pitch);
        packet.setYaw(this.yaw);
        packet.setHeadYaw(this.yaw);
        packet.setMetadata(copy(this.data));
        return packet;
    }

    public void spawnTo(CloudPlayer player) {
        if (this.valid && this.viewers.add(player)) {
            player.sendPacket(this.createAddEntityPacket());
        }
    }

    public void despawnFrom(CloudPlayer player) {
        if (this.viewers.remove(player)) {
            RemoveEntityPacket packet = new RemoveEntityPacket();
            packet.setUniqueEntityId(this.uniqueId);
            player.sendPacket(packet);
        }
    }

    public void despawnFromAll() {
        for (CloudPlayer player : List.copyOf(this.viewers)) {
            this.despawnFrom(player);
        }
    }

    /**
     * Shows the entity to the players who see its chunk.
     */
    public void spawnToAll() {
        if (this.chunk != null) {
            this.level.getChunkViewers(this.chunk.getX(), this.chunk.getZ()).forEach(this::spawnTo);
        }
    }

    /**
     * Shows the entity anew to those who see it, after a change only a new spawn shows.
     */
    public void refreshViewers() {
        for (CloudPlayer player : List.copyOf(this.viewers)) {
            this.despawnFrom(player);
            this.spawnTo(player);
        }
    }

    public void addMovement(float x, float y, float z, float yaw, float pitch, float headYaw) {
        MoveEntityAbsolutePacket packet = new MoveEntityAbsolutePacket();
        packet.setRuntimeEntityId(this.runtimeId);
        packet.setPosition(Vector3f.from(x, y, z));
        packet.setRotation(Vector3f.from(pitch, yaw, headYaw));
        packet.setOnGround(this.onGround);
        CloudServer.broadcastPacket(this.viewers, packet);
    }

    public void addMotion(Vector3f motion) {
        SetEntityMotionPacket packet = new SetEntityMotionPacket();
        packet.setRuntimeEntityId(this.runtimeId);
        packet.setMotion(motion);
        CloudServer.broadcastPacket(this.viewers, packet);
    }

    private void sendDataChanges() {
        if (!this.data.equals(this.sentData)) {
            this.sentData = copy(this.data);
            SetEntityDataPacket packet = new SetEntityDataPacket();
            packet.setRuntimeEntityId(this.runtimeId);
            packet.setMetadata(this.sentData);
            CloudServer.broadcastPacket(this.viewers, packet);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static EntityDataMap copy(EntityDataMap data) {
        EntityDataMap copy = new EntityDataMap();
        data.getValues().forEach((key, value) -> copy.set((org.dravavex.protocol.bedrock.data.entity.EntityDataType) key, value));
        data.getFlags().forEach(flag -> copy.setFlag(flag, true));
        return copy;
    }

    protected void broadcast(BedrockPacket packet) {
        CloudServer.broadcastPacket(this.viewers, packet);
    }

    // endregion
    // region Health and damage

    public float getHealth() {
        return this.health;
    }

    /**
     * Sets the health within 0 and the maximum; the entity dies when it reaches 0.
     */
    public void setHealth(float health) {
        this.health = Math.clamp(health, 0, this.getMaxHealth());
        if (this.health <= 0 && this.valid && !this.dead) {
            this.dead = true;
            this.enterDeathState();
        }
    }

    /**
     * The maximum health the entity has when nothing overrides it; a new entity is healed to it.
     */
    public void setDefaultMaxHealth(int maxHealth) {
        this.defaultMaxHealth = maxHealth;
        if (!this.loaded && !this.valid) {
            this.health = this.getMaxHealth();
        }
    }

    public float getMaxHealth() {
        Integer override = this.data().getBaseMaxHealthOverride();
        return override != null ? override : this.defaultMaxHealth;
    }

    @Override
    public boolean isAlive() {
        return this.health > 0 && !this.dead;
    }

    /**
     * The damage as it goes: immunity, the damage event, then {@link #applyDamage(CloudEntityDamageEvent)}.
     */
    public CloudDamageResult damageWithResult(float amount, DamageSource source) {
        if (this.closed || !this.isAlive() || this.isDamageImmune(source)) {
            return CloudDamageResult.REJECTED;
        }
        CloudEntityDamageEvent event = this.createDamageEvent(source, amount);
        this.server.getEventManager().fire(event);
        if (event.cancellation().isCancelled()) {
            return CloudDamageResult.CANCELLED;
        }
        return this.applyDamage(event) ? CloudDamageResult.APPLIED : CloudDamageResult.REJECTED;
    }

    public boolean damage(float amount, DamageSource source) {
        return this.damageWithResult(amount, source).accepted();
    }

    /**
     * Damages any entity of the server; false when the damage was not taken.
     */
    public static boolean applyDamage(Entity entity, float amount, DamageSource source) {
        return entity instanceof CloudEntity cloudEntity && cloudEntity.damage(amount, source);
    }

    protected CloudEntityDamageEvent createDamageEvent(DamageSource source, float amount) {
        return new CloudEntityDamageEvent(this, source, amount, amount);
    }

    protected boolean isDamageImmune(DamageSource source) {
        return this.data().isInvulnerable() && !source.getDamageType().is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /**
     * Takes the damage of an event nobody cancelled; false when the entity takes none.
     */
    protected boolean applyDamage(CloudEntityDamageEvent event) {
        this.setHealth(this.health - event.getDamage());
        return true;
    }

    /**
     * Gives the entity an effect; only living entities take effects.
     */
    public boolean addPotionEffect(PotionEffect effect, @Nullable Entity source, PotionEffectCause cause) {
        return false;
    }

    /**
     * Kills the entity at once, as damage nothing resists would.
     */
    @Override
    public void kill() {
        if (this.isAlive()) {
            this.health = 0;
            this.dead = true;
            this.enterDeathState();
        }
    }

    /**
     * The entity has died; by default it leaves its level.
     */
    protected void enterDeathState() {
        this.remove(EntityRemoveCause.DEATH);
    }

    public ItemStack[] getDrops() {
        return new ItemStack[0];
    }

    public void onStruckByLightning(CloudEntity bolt) {
        if (this.damage(5, DamageSource.builder(DamageTypes.LIGHTNING_BOLT).directEntity(bolt).build())) {
            this.setOnFire(8);
        }
    }

    @Override
    public void setOnFire(int seconds) {
        this.fireTicks = Math.max(this.fireTicks, seconds * 20);
    }

    @Override
    public boolean isOnFire() {
        return this.fireTicks > 0;
    }

    @Override
    public void extinguish() {
        this.fireTicks = 0;
    }

    // endregion
    // region Interaction

    /**
     * A player used the item on the entity; true when something happened.
     */
    protected boolean interactDefault(Player player, ItemStack item, Vector3f clickedPos) {
        return false;
    }

    public boolean interact(Player player, ItemStack item, Vector3f clickedPos) {
        return this.interactDefault(player, item, clickedPos);
    }

    public boolean canCollide() {
        return true;
    }

    protected boolean canAddPassenger(Entity entity) {
        return false;
    }

    protected boolean hasMovementEntityCollisions() {
        return false;
    }

    /**
     * The name the entity goes by when it has no custom name.
     */
    protected String getDefaultName() {
        String name = this.type.getId().getName().replace('_', ' ');
        return name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
    }

    @Override
    public String getName() {
        return this.customName == null ? this.getDefaultName() : PlainTextComponentSerializer.plainText().serialize(this.customName);
    }

    // endregion
    // region Entity

    @Override
    public EntityType<?> getType() {
        return this.type;
    }

    public CloudServer getServer() {
        return this.server;
    }

    @Override
    public CloudLevel getLevel() {
        return this.level;
    }

    @Override
    public Vector3f getPosition() {
        return this.position;
    }

    @Override
    public Location getLocation() {
        return Location.from(this.position, this.yaw, this.pitch, this.level);
    }

    @Override
    public float getYaw() {
        return this.yaw;
    }

    @Override
    public float getPitch() {
        return this.pitch;
    }

    @Override
    public Vector3f getDirectionVector() {
        double yaw = Math.toRadians(this.yaw);
        double pitch = Math.toRadians(this.pitch);
        double horizontal = Math.cos(pitch);
        return Vector3f.from(-horizontal * Math.sin(yaw), -Math.sin(pitch), horizontal * Math.cos(yaw));
    }

    @Override
    public BoundingBox getBoundingBox() {
        return this.boundingBox;
    }

    @Override
    public float getWidth() {
        return 0.5f;
    }

    public float getLength() {
        return this.getWidth();
    }

    @Override
    public float getHeight() {
        return 0.5f;
    }

    @Override
    public long getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public @Nullable CloudEntity getVehicle() {
        // Nothing rides yet.
        return null;
    }

    @Override
    public boolean isOnGround() {
        return this.onGround;
    }

    @Override
    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public boolean isValid() {
        return this.valid;
    }

    @Override
    public @Nullable Component customName() {
        return this.customName;
    }

    @Override
    public void customName(@Nullable Component name) {
        this.customName = name;
        if (name == null) {
            this.data.set(org.dravavex.protocol.bedrock.data.entity.EntityDataTypes.NAME, "");
        } else {
            this.data.set(org.dravavex.protocol.bedrock.data.entity.EntityDataTypes.NAME,
                    PlainTextComponentSerializer.plainText().serialize(name));
        }
    }

    @Override
    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
        this.data.set(org.dravavex.protocol.bedrock.data.entity.EntityDataTypes.NAMETAG_ALWAYS_SHOW, (byte) (visible ? 1 : 0));
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "(" + this.runtimeId + ", " + this.position + ")";
    }

    // endregion
}
