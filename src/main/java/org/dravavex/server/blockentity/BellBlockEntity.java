/*
 * Tracks a bell's ring and its shaking animation. ring fires a cancellable ring event, then
 * records the server tick and strike side, plays the hit sound and queues a client update. Shaking
 * is derived from ticks elapsed since that ring and lasts 50 ticks. That state is sent only in the
 * client tag, and the stored tag strips those keys.
 */
package org.dravavex.server.blockentity;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.blockentity.Bell;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.block.BellRingEvent;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMapBuilder;

/**
 * Implements bell ringing and shaking-animation state.
 */
public class BellBlockEntity extends BaseBlockEntity implements Bell {
    /**
     * Ticks after a ring during which the bell counts as shaking.
     */
    private static final int SHAKE_DURATION = 50;

    private int ringTick;
    private @Nullable Direction strikeDirection;
    /**
     * Set only while the ring event is being fired, so a listener cannot ring this bell again
     * recursively.
     */
    private boolean firingRingEvent;

    public BellBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        super(type, chunk, position);
    }

    @Override
    public boolean ring(@Nullable Entity entity, @Nullable Direction direction) {
        // A nested ring from inside a listener returns false instead of firing another event.
        if (isClosed() || !isValid() || firingRingEvent) {
            return false;
        }

        // Without an explicit side, the bell's own direction trait is used.
        Direction strike = direction == null ? getBlockState().ensureTrait(BlockTraits.DIRECTION) : direction;
        if (!strike.getAxis().isHorizontal()) {
            throw new IllegalArgumentException("Bell strike direction must be horizontal");
        }

        BellRingEvent event = new BellRingEvent(getBlock(), strike, entity);
        firingRingEvent = true;
        try {
            getServer().getEventManager().fire(event);
        } finally {
            firingRingEvent = false;
        }
        // Rechecked since listeners may cancel the event or remove the bell.
        if (event.cancellation().isCancelled() || isClosed() || !isValid()) {
            return false;
        }

        ringTick = getServer().getTick();
        strikeDirection = strike;
        getLevel().playSound(getPosition().toFloat().add(0.5f, 0.5f, 0.5f), SoundTypes.BLOCK_BELL_HIT);
        queueClientUpdate();
        return true;
    }

    public boolean isShaking() {
        // A bell never rung is not shaking; one rung at tick 100 shakes through tick 149.
        return strikeDirection != null && elapsedTicks() < SHAKE_DURATION;
    }

    public int getShakingTicks() {
        return isShaking() ? elapsedTicks() : 0;
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        super.saveCustom(tag);
        // Animation keys are removed so only the client tag carries them.
        tag.remove("Direction");
        tag.remove("Ringing");
        tag.remove("Ticks");
    }

    @Override
    protected void saveCustomClient(NbtMapBuilder tag) {
        Direction strike = strikeDirection;
        boolean shaking = strike != null && isShaking();
        // Direction 0 is sent before any ring, and Ticks holds elapsed ticks only while shaking.
        tag.putInt("Direction", strike == null ? 0 : strike.getHorizontalIndex());
        tag.putBoolean("Ringing", shaking);
        tag.putInt("Ticks", shaking ? elapsedTicks() : 0);
    }

    private int elapsedTicks() {
        return getServer().getTick() - ringTick;
    }
}
