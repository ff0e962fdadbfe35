/*
 * Jukebox block entity that holds at most one record item and plays its song by counting ticks.
 * Inserting a playable record through setRecord or slot 0 clears any current playback, stores a
 * single-count copy and starts the song at tick 0. onUpdate then advances the counter each tick
 * and ends playback at the song's duration. Once per second it refreshes the listeners set, so
 * players who come into hearing range get play and record-started packets, and players who leave
 * get a stop packet, all tagged with the current sound handle. The record item lives in the
 * persistence data, and only the elapsed tick count is written by saveCustom.
 */
package org.dravavex.server.blockentity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.Jukebox;
import org.dravavex.api.inventory.view.SlotGroupType;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.data.JukeboxSong;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.level.particle.ParticleEmission;
import org.dravavex.api.level.particle.ParticleTypes;
import org.dravavex.api.level.sound.SoundPlayback;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.protocol.bedrock.data.sound.StopSoundData;
import org.dravavex.protocol.bedrock.packet.ClientboundUpdateSoundDataPacket;
import org.dravavex.protocol.bedrock.packet.PlaySoundPacket;
import org.dravavex.protocol.bedrock.packet.RecordStartedPacket;
import org.dravavex.server.blockentity.data.CloudJukeboxData;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.network.SoundPacketFactory;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudItemRegistry;

public class JukeboxBlockEntity extends BaseBlockEntity implements Jukebox, AutomatedBlockStorage {
    /**
     * A single counter shared by every jukebox; each beginPlayback takes the next value, so every
     * playback, including a restart of the same jukebox, gets its own handle.
     */
    private static final AtomicLong SOUND_HANDLES = new AtomicLong();
    private static final int TICKS_PER_SECOND = 20;
    /**
     * The limit is 64 blocks, compared against the squared distance so no square root is needed.
     */
    private static final int AUDIBLE_DISTANCE_SQUARED = 64 * 64;

    /**
     * Players who have already been sent the play packets for the current soundHandle; membership
     * keeps updateListeners from resending them every second.
     */
    private final Set<CloudPlayer> listeners = new HashSet<>();
    private final CloudJukeboxData persistenceState;
    /**
     * Null means stopped; together with playbackTicks this is the whole playback state.
     */
    private @Nullable JukeboxSong playingSong;
    private int playbackTicks;
    private long soundHandle;

    public JukeboxBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        // The state is created before super so the same instance is handed to the base class and
        // kept here for data().
        var state = new CloudJukeboxData();
        super(type, chunk, position, state);
        this.persistenceState = state;
    }

    @Override
    protected CloudJukeboxData data() {
        return this.persistenceState;
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        // Any playback from earlier state is stopped first, and the stored record is normalized to
        // count 1, or null when empty.
        this.clearPlayback();
        var record = this.getRecord();
        this.data().setRecordItem(record.isEmpty() ? null : record.withCount(1));
        // A missing key reads as -1. Playback resumes only when 0 <= elapsed < duration: with a
        // 100-tick song, a saved 99 resumes at tick 99 and a saved 100 stays silent.
        int elapsed = tag.getInt("PlaybackTicks", -1);
        var song = songFor(record);
        if (song != null && elapsed >= 0 && elapsed < song.durationTicks()) {
            this.beginPlayback(song, elapsed);
        }
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        // The key is written only while playing; removing it makes loadCustom read -1 and leave
        // the jukebox silent.
        if (this.playingSong != null) {
            tag.putInt("PlaybackTicks", this.playbackTicks);
        } else {
            tag.remove("PlaybackTicks");
        }
    }

    @Override
    protected void saveCustomClient(NbtMapBuilder tag) {
        var record = this.getRecord();
        if (record.isEmpty()) {
            tag.remove("RecordItem");
        } else {
            tag.putCompound("RecordItem", ItemStackNbtCodec.serializeItem(record));
        }
    }

    @Override
    public SlotGroupType<Jukebox> getSlotGroupType() {
        return SlotGroupTypes.JUKEBOX;
    }

    @Override
    public Jukebox getBlockEntity() {
        return this;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public ItemStack getItem(int slot) {
        Objects.checkIndex(slot, this.size());
        return this.getRecord();
    }

    @Override
    public int getMaxStackSize(int slot) {
        Objects.checkIndex(slot, 1);
        return 1;
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        Objects.checkIndex(slot, 1);
        this.setRecord(item);
    }

    @Override
    public boolean blocksInsertionFrom(int slot, Direction side, ItemStack item) {
        // Insertion is allowed only into slot 0, only when that slot is empty, and only for an
        // item with a jukebox song; the side is not considered.
        return slot != 0 || !this.getRecord().isEmpty() || songFor(item) == null;
    }

    @Override
    public boolean blocksExtractionBelow(int slot) {
        // Extraction is blocked while playing, so a record can be pulled out only once its song
        // has ended or been stopped.
        return slot != 0 || this.isPlaying();
    }

    public ItemStack getRecord() {
        // A null record in the data maps to EMPTY, so callers never see null.
        return Objects.requireNonNullElse(this.data().getRecordItem(), ItemStack.EMPTY);
    }

    public void setRecord(ItemStack record) {
        Objects.requireNonNull(record, "record");
        var song = songFor(record);
        if (!record.isEmpty() && song == null) {
            throw new IllegalArgumentException("Item has no jukebox song");
        }
        // Only one item is stored. If the normalized stack equals the current record, the call
        // returns without restarting the song or sending updates.
        var stored = record.isEmpty() ? ItemStack.EMPTY : record.withCount(1);
        if (this.isClosed() || stored.equals(this.getRecord())) {
            return;
        }

        // Clearing before storing sends the stop packets with the old handle before beginPlayback
        // assigns a new one.
        this.clearPlayback();
        this.data().setRecordItem(stored.isEmpty() ? null : stored);
        if (song != null) {
            this.beginPlayback(song, 0);
        }
        this.setDirty();
        this.queueClientUpdate();
        this.updateSignals();
        this.getLevel().updateComparatorOutputLevel(this.getPosition());
    }

    @Override
    public int getComparatorOutput() {
        // The output comes from the inserted record's song whether or not it is playing, and is 0
        // when empty.
        JukeboxSong song = songFor(this.getRecord());
        return song == null ? 0 : song.comparatorOutput();
    }

    public boolean eject() {
        // The record is captured before setRecord(EMPTY) clears it. The drop point is the block's
        // horizontal centre, 1.1 above its lower corner, just over the top face.
        var record = this.getRecord();
        if (this.isClosed() || record.isEmpty()) {
            return false;
        }

        this.setRecord(ItemStack.EMPTY);
        this.getLevel().dropItem(this.getPosition().toFloat().add(0.5f, 1.1f, 0.5f), record);
        return true;
    }

    public boolean isPlaying() {
        // A closed entity counts as not playing even if playingSong is still set.
        return !this.isClosed() && this.playingSong != null;
    }

    /**
     * Restarts the inserted record from tick 0 after it was stopped. No client update is queued
     * because the record itself is unchanged.
     */
    public boolean startPlaying() {
        var song = songFor(this.getRecord());
        if (this.isClosed() || song == null || this.isPlaying()) {
            return false;
        }

        this.beginPlayback(song, 0);
        this.setDirty();
        this.updateSignals();
        return true;
    }

    /**
     * Only the playback ends; the record stays inserted.
     */
    public void stopPlaying() {
        if (this.isPlaying()) {
            this.clearPlayback();
            this.setDirty();
            this.updateSignals();
        }
    }

    @Override
    public boolean onUpdate() {
        super.onUpdate();
        var song = this.playingSong;
        if (song == null || this.isClosed()) {
            return false;
        }
        // The end is checked before advancing. With a 100-tick song, ticks 0 to 99 run and the
        // update that sees 100 stops it.
        if (this.playbackTicks >= song.durationTicks()) {
            this.stopPlaying();
            return false;
        }
        // At ticks 0, 20, 40 and so on, listeners are refreshed, a note particle appears above the
        // centre, and the entity is marked dirty so the saved tick count stays close to the real
        // one.
        if (this.playbackTicks % TICKS_PER_SECOND == 0) {
            this.updateListeners(song);
            this.getLevel().spawnParticle(new ParticleEmission(ParticleTypes.NOTE), this.center().add(0f, 0.7f, 0f));
            this.setDirty();
        }
        this.playbackTicks++;
        return true;
    }

    @Override
    public void onBreak() {
        // The record is dropped and the data cleared directly rather than through setRecord, so no
        // restart, client update or signal update happens.
        this.clearPlayback();
        this.dropItemOnBreak(this.getRecord());
        this.data().setRecordItem(null);
    }

    @Override
    public void close() {
        // Stop packets go out before the base close, while soundHandle and the listeners set are
        // still intact.
        this.stopListeners();
        super.close();
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    public boolean isMovable() {
        return false;
    }

    public static @Nullable JukeboxSong songFor(ItemStack item) {
        // The song is the JUKEBOX_PLAYABLE component of the item's type in the item registry; the
        // result is null for an empty stack or an item without that component.
        return item.isEmpty() ? null : CloudItemRegistry.get().getComponent(item.getType(), ItemBehaviors.JUKEBOX_PLAYABLE);
    }

    private void beginPlayback(JukeboxSong song, int elapsed) {
        this.playingSong = song;
        this.playbackTicks = elapsed;
        this.soundHandle = SOUND_HANDLES.incrementAndGet();
        // An update is scheduled so that onUpdate runs and advances the counter.
        this.scheduleUpdate();
    }

    private void clearPlayback() {
        // Listeners are stopped first, while soundHandle still belongs to the playback being
        // cleared.
        this.stopListeners();
        this.playingSong = null;
        this.playbackTicks = 0;
    }

    private void stopListeners() {
        if (this.listeners.isEmpty()) {
            return;
        }

        // One stop packet is shared by all listeners. Disconnected players get nothing but are
        // still removed by clear().
        var stop = this.stopPacket();
        for (var player : this.listeners) {
            if (player.isConnected()) {
                player.sendPacket(stop);
            }
        }
        this.listeners.clear();
    }

    private void updateListeners(JukeboxSong song) {
        var center = this.center();
        // First pass: players who can no longer hear are sent a stop packet and dropped from the
        // set.
        var listeners = this.listeners.iterator();
        while (listeners.hasNext()) {
            var listener = listeners.next();
            if (!this.canHear(listener, center)) {
                if (listener.isConnected()) {
                    listener.sendPacket(this.stopPacket());
                }
                listeners.remove();
            }
        }

        // A player added at tick 40 gets 2.0 seconds as the playback position, so they join
        // mid-song instead of from the start.
        float secondsIn = this.playbackTicks / (float) TICKS_PER_SECOND;
        for (var player : this.getLevel().getPlayers().values()) {
            // add returns false for players who are already listeners, so only new ones get the
            // packets.
            if (!this.canHear(player, center) || !this.listeners.add(player)) {
                continue;
            }
            var playback = new SoundPlayback(song.sound(), 4f, 1f, 0, false, secondsIn);
            var packet = SoundPacketFactory.play(playback, center);
            packet.setServerSoundHandle(this.soundHandle);
            player.sendPacket(packet);

            var started = new RecordStartedPacket();
            started.setBlockPos(this.getPosition());
            started.setServerSoundHandle(this.soundHandle);
            player.sendPacket(started);
        }
    }

    private boolean canHear(CloudPlayer player, Vector3f center) {
        // The player must be connected and spawned, in the same level, within 64 blocks of the
        // centre, and must have been sent the jukebox's chunk. The chunk coordinates are the block
        // x and z shifted right by 4, which gives 16-block chunks.
        return player.isConnected()
                && player.isSpawned()
                && player.getLevel() == this.getLevel()
                && player.getPosition().distanceSquared(center) <= AUDIBLE_DISTANCE_SQUARED
                && player.isChunkSent(this.getPosition().getX() >> 4, this.getPosition().getZ() >> 4);
    }

    private ClientboundUpdateSoundDataPacket stopPacket() {
        var packet = new ClientboundUpdateSoundDataPacket();
        packet.setServerSoundHandle(this.soundHandle);
        packet.setEvent(new StopSoundData());
        return packet;
    }

    private Vector3f center() {
        return this.getPosition().toFloat().add(0.5f, 0.5f, 0.5f);
    }

    private void updateSignals() {
        this.getLevel().updateAroundRedstone(this.getPosition(), null);
    }
}
