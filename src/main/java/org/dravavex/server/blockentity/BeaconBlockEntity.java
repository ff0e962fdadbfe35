/*
 * Runs a beacon block entity: every 80 ticks onUpdate rescans the pyramid below, recomputes tier
 * and activity, and, while active, gives nearby players the configured effects. The tier is the
 * count of completed pyramid layers of beacon base blocks. Activity also needs a beam column above
 * the beacon with no block, other than bedrock, that dampens 15 or more light. The effect choices
 * live in the CloudBeaconData also handed to the superclass, while tier, activity, the range
 * override and the update schedule are fields here. The stored tag and the client tag both encode
 * effects as unsigned network bytes, with 0 meaning none.
 */
package org.dravavex.server.blockentity;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.blockentity.Beacon;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.event.Event;
import org.dravavex.api.event.block.BeaconActivatedEvent;
import org.dravavex.api.event.block.BeaconDeactivatedEvent;
import org.dravavex.api.event.block.BeaconEffectEvent;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.potion.EffectType;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.blockentity.data.CloudBeaconData;
import org.dravavex.server.level.chunk.LockedChunk;
import org.dravavex.server.network.NetworkUtils;
import org.dravavex.server.player.CloudPlayer;

/**
 * Implements beacon activation, pyramid-tier calculation, persistence, and recurring player effects.
 */
public class BeaconBlockEntity extends BaseBlockEntity implements Beacon {
    /**
     * Highest tier, and the only one at which a secondary effect is selectable or applied.
     */
    private static final int MAX_TIER = 4;
    /**
     * scanPyramid counts how many of these layers are complete, and that count becomes the tier
     * compared against MAX_TIER.
     */
    private static final LayeredBlockPattern PYRAMID = LayeredBlockPattern.solidSquares(3, 5, 7, 9);
    /**
     * Ticks between structure scans and effect pulses in onUpdate.
     */
    private static final int UPDATE_INTERVAL = 80;
    /**
     * Lowest tier at which each primary may be chosen; supportsSelection defaults missing effects
     * to Integer.MAX_VALUE, so they are refused at any valid tier.
     */
    private static final Map<EffectType, Integer> PRIMARY_TIERS = Map.of(
            EffectTypes.SPEED, 1,
            EffectTypes.HASTE, 1,
            EffectTypes.RESISTANCE, 2,
            EffectTypes.JUMP_BOOST, 2,
            EffectTypes.STRENGTH, 3
    );

    private int tier;
    private boolean active;
    /**
     * Negative means no override, and getEffectRange then derives 10 + 10 * tier, for example 50
     * blocks at tier 4.
     */
    private double effectRange = -1;
    /**
     * Tick at which the next scan is due; onUpdate compares by subtraction so the check stays
     * correct if the tick counter wraps.
     */
    private int nextUpdate;
    /**
     * Kept so data() returns the typed instance that was also passed to the superclass.
     */
    private final CloudBeaconData persistenceState;

    public BeaconBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        this(type, chunk, position, new CloudBeaconData());
    }

    private BeaconBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position, CloudBeaconData state) {
        super(type, chunk, position, state);
        this.persistenceState = state;
    }

    @Override
    protected CloudBeaconData data() {
        return persistenceState;
    }

    public int getTier() {
        return tier;
    }

    public boolean isActive() {
        return active;
    }

    public double getEffectRange() {
        return effectRange < 0 ? 10 + 10 * tier : effectRange;
    }

    /**
     * Overrides the default range calculated from the tier.
     *
     * @param range non-negative range in blocks
     */
    public void setEffectRange(double range) {
        // Rejects NaN, infinities and negatives, since a negative value would be read back as no
        // override.
        if (!Double.isFinite(range) || range < 0) {
            throw new IllegalArgumentException("Beacon range must be finite and non-negative");
        }
        this.effectRange = range;
        setDirty();
    }

    /** Restores the range derived from the beacon tier. */
    public void resetEffectRange() {
        // Negative sentinel; saveCustom then removes the EffectRange key.
        this.effectRange = -1;
        setDirty();
    }

    public @Nullable EffectType getPrimaryEffect() {
        return data().getPrimary();
    }

    public @Nullable EffectType getSecondaryEffect() {
        return data().getSecondary();
    }

    /**
     * Configures both possible effects after validating the encoded protocol value of each.
     */
    public void setEffects(@Nullable EffectType primary, @Nullable EffectType secondary) {
        // Both effects are encoded before any data changes, so an exception from the network
        // conversion leaves the old pair in place.
        encodeEffect(primary);
        encodeEffect(secondary);
        // The comparison is by reference, and an unchanged pair skips the dirty flag and the
        // client resend.
        if (data().getPrimary() != primary || data().getSecondary() != secondary) {
            data().setPrimary(primary);
            data().setSecondary(secondary);
            setDirty();
            queueClientUpdate();
        }
    }

    /**
     * Decides whether a selected effect pair is available at a beacon tier.
     *
     * @param tier validated beacon tier
     * @param primary selected primary effect, or absent
     * @param secondary selected secondary effect, or absent
     * @return true when the pyramid supports the complete effect pair
     */
    public static boolean supportsSelection(int tier, @Nullable EffectType primary, @Nullable EffectType secondary) {
        // A missing primary, or one above the tier, fails; for example, strength at tier 2 is
        // refused because its entry is 3.
        if (primary == null || PRIMARY_TIERS.getOrDefault(primary, Integer.MAX_VALUE) > tier) {
            return false;
        }
        // A secondary passes only at tier 4, and only if it repeats the primary (which
        // applyEffects turns into amplifier 1) or is regeneration.
        return secondary == null || (tier == MAX_TIER && (secondary == primary
                || secondary == EffectTypes.REGENERATION));
    }

    /**
     * Applies a client-selected effect pair and plays the beacon power sound.
     *
     * @param primary selected primary effect, or absent
     * @param secondary selected secondary effect, or absent
     */
    public void confirmEffects(@Nullable EffectType primary, @Nullable EffectType secondary) {
        // The power sound plays even when setEffects found the pair unchanged.
        setEffects(primary, secondary);
        playSound(SoundTypes.BEACON_POWER);
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    public boolean onUpdate() {
        super.onUpdate();

        int currentTick = getServer().getTick();
        // For example, a check at tick 1000 schedules the next one for tick 1080.
        if (currentTick - nextUpdate >= 0) {
            nextUpdate = currentTick + UPDATE_INTERVAL;

            // Captured before refreshStructure may switch activity, so the ambient sound is
            // skipped on the pulse where setActive has just played the activate sound.
            boolean wasActive = active;
            refreshStructure();

            // Rechecked because the sound and event from setActive run listeners that may close or
            // invalidate this block entity.
            if (active && !isClosed() && isValid()) {
                if (wasActive) {
                    playSound(SoundTypes.BEACON_AMBIENT);
                }
                applyEffects();
            }
        }

        return !isClosed();
    }

    public void refreshStructure() {
        int previousTier = tier;
        tier = scanPyramid();
        setActive(tier > 0 && hasClearBeam());

        // Clients are refreshed only when the tier number changes, because saveCustomClient sends
        // it as Levels.
        if (tier != previousTier && !isClosed()) {
            queueClientUpdate();
        }
    }

    @Override
    public void onBreak() {
        // Switching to inactive plays the deactivate sound and fires the deactivated event if the
        // beacon was active.
        setActive(false);
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        // Reads the capitalised key first, then the lowercase one, then 0, which
        // decodeStoredEffect turns into no effect.
        data().setPrimary(decodeStoredEffect(tag.getInt("Primary", tag.getInt("primary", 0))));
        data().setSecondary(decodeStoredEffect(tag.getInt("Secondary", tag.getInt("secondary", 0))));
        // Only a stored double counts; any other type, NaN, infinity or negative value leaves no
        // override.
        double range = tag.get("EffectRange") instanceof Double value ? value : -1.0;
        this.effectRange = Double.isFinite(range) && range >= 0 ? range : -1;
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        // Removes lowercase keys so the written tag holds only the capitalised form.
        tag.remove("primary");
        tag.remove("secondary");
        tag.putInt("Primary", encodeEffect(data().getPrimary()));
        tag.putInt("Secondary", encodeEffect(data().getSecondary()));
        if (effectRange >= 0) {
            tag.putDouble("EffectRange", effectRange);
        } else {
            tag.remove("EffectRange");
        }
    }

    @Override
    protected void saveCustomClient(NbtMapBuilder tag) {
        // Levels carries the current tier alongside the two encoded effects.
        tag.putInt("Levels", tier);
        tag.putInt("Primary", encodeEffect(data().getPrimary()));
        tag.putInt("Secondary", encodeEffect(data().getSecondary()));
    }

    private void setActive(boolean active) {
        // Only a real change plays a sound and fires an event, so repeated scans with the same
        // result stay silent.
        if (this.active == active) {
            return;
        }

        this.active = active;
        playSound(active ? SoundTypes.BEACON_ACTIVATE : SoundTypes.BEACON_DEACTIVATE);
        var block = getBlock();
        // The casts give both branches the common Event type for fire.
        getServer().getEventManager().fire(active ? (Event) new BeaconActivatedEvent(block) : (Event) new BeaconDeactivatedEvent(block));
    }

    private int scanPyramid() {
        // A position counts only if its block is loaded and tagged as a beacon base block, so
        // unloaded neighbours lower the tier.
        return PYRAMID.completedLayers(getPosition(), getLevel().getMinHeight(), position -> {
            Block block = getLevel().getLoadedBlock(position);
            return block != null && block.getState().is(BlockTags.BEACON_BASE_BLOCKS);
        });
    }

    private boolean hasClearBeam() {
        Vector3i position = getPosition();
        // The low four bits give the column inside a 16-wide chunk; for example, x = -3 becomes
        // 13.
        int x = position.getX() & 0xf;
        int z = position.getZ() & 0xf;
        // The read lock covers the whole column scan and is released by try-with-resources.
        try (LockedChunk chunk = getChunk().lockForRead()) {
            int highest = chunk.getHighestBlock(x, z);
            // Scans from just above the beacon up to the column's highest block.
            for (int y = position.getY() + 1; y <= highest; y++) {
                BlockState state = chunk.getBlockState(x, y, z, BlockLayer.PRIMARY);
                if (state.getType() != BlockTypes.BEDROCK && state.getLightDampening() >= 15) {
                    return false;
                }
            }
            return true;
        }
    }

    private void applyEffects() {
        EffectType primary = data().getPrimary();
        if (primary == null) {
            return;
        }

        // Below tier 4 the stored secondary is ignored.
        EffectType secondary = tier == MAX_TIER ? data().getSecondary() : null;
        // Duration in ticks is (9 + 2 * tier) seconds, so tier 4 gives 17 * 20 = 340 ticks.
        int duration = (9 + 2 * tier) * 20;
        // Picking the primary again as secondary raises its amplifier to 1 instead of adding a
        // second effect.
        PotionEffect main = new PotionEffect(primary, duration, secondary == primary ? 1 : 0, true, true);
        PotionEffect companion = secondary != null && secondary != primary
                ? new PotionEffect(secondary, duration, 0, true, true)
                : null;

        double range = getEffectRange();
        Vector3i position = getPosition();
        // Iterates over an array copy, so listeners fired per player may change the level's player
        // map without disturbing the loop.
        for (CloudPlayer player : getLevel().getPlayers().values().toArray(CloudPlayer[]::new)) {
            if (!player.isAlive() || player.isSpectator() || player.getLevel() != getLevel()) continue;

            BoundingBox bounds = player.getBoundingBox();
            // The player box must overlap position - range to position + range + 1 on each
            // horizontal axis; for example, x 0 with range 50 spans -50 to 51.
            if (bounds.getMaxX() <= position.getX() - range || bounds.getMinX() >= position.getX() + range + 1) continue;
            if (bounds.getMaxZ() <= position.getZ() - range || bounds.getMinZ() >= position.getZ() + range + 1) continue;
            // Height has only a lower bound, so any player above position.y - range is in reach.
            if (bounds.getMaxY() <= position.getY() - range) continue;

            applyEffect(player, main, true);
            // Ends the pulse if a listener closed or invalidated the beacon.
            if (isClosed() || !isValid()) return;
            // The player's level is checked again because a listener may have moved them.
            if (companion != null && player.getLevel() == getLevel()) {
                applyEffect(player, companion, false);
                if (isClosed() || !isValid()) return;
            }
        }
    }

    private void applyEffect(CloudPlayer player, PotionEffect effect, boolean primary) {
        BeaconEffectEvent event = new BeaconEffectEvent(getBlock(), effect, player, primary);
        getServer().getEventManager().fire(event);
        // Applies the effect as the event holds it after handling, and rechecks state that the
        // listeners could have changed.
        if (!event.cancellation().isCancelled() && !isClosed() && isValid() && player.getLevel() == getLevel()) {
            player.addPotionEffect(event.getEffect(), null, PotionEffectCause.BEACON);
        }
    }

    private void playSound(SoundType sound) {
        getLevel().playSound(getPosition().toFloat().add(0.5f, 0.5f, 0.5f), sound);
    }

    private static int encodeEffect(@Nullable EffectType effect) {
        // The network byte is read unsigned, so ids 128 to 255 are stored as positive ints.
        return effect == null ? 0 : Byte.toUnsignedInt(NetworkUtils.effectToNetwork(effect));
    }

    private static @Nullable EffectType decodeStoredEffect(int id) {
        // Rejects 0 (none) and anything outside one unsigned byte before the cast narrows it back
        // to the signed byte form.
        if (id <= 0 || id > 0xff) {
            return null;
        }
        try {
            return NetworkUtils.effectFromNetwork((byte) id);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
