/*
 * Runs the resource-pack handshake with one Bedrock client over a NetherNet peer. A Phase field
 * moves from OFFERED through TRANSFERRING and TRANSFERRED to STACK_SENT, and then to DONE.
 * Requested packs are queued and sent one at a time, and chunk requests for the current pack are
 * queued and served one at a time. Each file read goes through submitRead, and its result is
 * posted back to the channel's event loop before it is written. A bad request calls reject, which
 * clears all state, removes the writability listener and disconnects. offer installs that
 * listener, so offer must run before finish can remove it.
 */
package org.dravavex.server.player.handler;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import lombok.extern.log4j.Log4j2;

import net.kyori.adventure.text.Component;

import org.dravavex.protocol.bedrock.BedrockServerSession;
import org.dravavex.protocol.bedrock.data.DisconnectFailReason;
import org.dravavex.protocol.bedrock.data.ResourcePackType;
import org.dravavex.protocol.bedrock.netty.BedrockPacketWrapper;
import org.dravavex.protocol.bedrock.packet.BedrockPacketHandler;
import org.dravavex.protocol.bedrock.packet.ClientCacheStatusPacket;
import org.dravavex.protocol.bedrock.packet.ResourcePackChunkDataPacket;
import org.dravavex.protocol.bedrock.packet.ResourcePackChunkRequestPacket;
import org.dravavex.protocol.bedrock.packet.ResourcePackClientResponsePacket;
import org.dravavex.protocol.bedrock.packet.ResourcePackDataInfoPacket;
import org.dravavex.protocol.common.PacketSignal;
import org.dravavex.server.network.nethernet.CloudNetherNetPeer;
import org.dravavex.server.pack.CloudPackManager;
import org.dravavex.server.pack.CloudResourcePack;

/**
 * Handles the NetherNet resource-pack exchange as its own state machine.
 */
@Log4j2
public class ResourcePackPacketHandler implements BedrockPacketHandler {
    /**
     * This is both the advertised maximum chunk size and the read length, so chunk i starts at
     * byte i * 8192; for example, chunk 3 starts at offset 24576.
     */
    private static final int CHUNK_SIZE = 8192;
    /**
     * Caps queued chunk requests that have not started yet; with 64 queued, the next new request
     * disconnects the client.
     */
    private static final int MAX_PENDING_CHUNKS = 64;

    private final BedrockServerSession session;
    private final CloudNetherNetPeer peer;
    private final CloudPackManager packs;
    /**
     * Accepts a read task and returns false if it was not taken, which rejects the client.
     */
    private final Predicate<Runnable> submitRead;
    private final Runnable onComplete;
    private final Consumer<Boolean> onCacheStatus;
    private final Channel channel;
    private final boolean required;
    private final Locale locale;

    /**
     * Packs the client asked for, in the order it asked for them; the head is taken by
     * offerNextPack.
     */
    private final ArrayDeque<CloudResourcePack> requestedPacks = new ArrayDeque<>();
    private final ArrayDeque<Integer> pendingChunks = new ArrayDeque<>();
    /**
     * Marks every chunk index already requested for the current pack, so repeats are dropped; it
     * is cleared for each new pack.
     */
    private final BitSet requestedChunks = new BitSet();
    /**
     * Resumes the chunk transfer when the channel becomes writable again, then forwards the event
     * so later handlers still receive it.
     */
    private final ChannelInboundHandlerAdapter writableListener = new ChannelInboundHandlerAdapter() {
        @Override
        public void channelWritabilityChanged(ChannelHandlerContext context) {
            transferNextChunk();
            context.fireChannelWritabilityChanged();
        }
    };

    private Phase phase = Phase.OFFERED;
    private CloudResourcePack currentPack;
    private int chunkCount;
    private int chunksWritten;
    /**
     * At most one chunk is between read and completed write at any time; this flag is set before
     * the read and cleared only after a successful write.
     */
    private boolean chunkInFlight;

    public ResourcePackPacketHandler(BedrockServerSession session, CloudPackManager packs,
                                     boolean required, Predicate<Runnable> submitRead, Runnable onComplete,
                                     Consumer<Boolean> onCacheStatus, Locale locale) {
        this.session = session;
        // The session's peer must be a CloudNetherNetPeer, or this cast throws.
        this.peer = (CloudNetherNetPeer) session.getPeer();
        this.channel = this.peer.getChannel();
        this.packs = packs;
        this.required = required;
        this.locale = locale;
        this.submitRead = submitRead;
        this.onComplete = onComplete;
        this.onCacheStatus = onCacheStatus;
    }

    public void offer() {
        this.channel.pipeline().addFirst(this.writableListener);
        this.session.sendPacket(this.packs.createInfoPacket(this.required));
    }

    @Override
    public PacketSignal handle(ResourcePackClientResponsePacket packet) {
        // Once the channel is inactive or the handshake is DONE, further responses are ignored.
        if (!this.channel.isActive() || this.phase == Phase.DONE) {
            return PacketSignal.HANDLED;
        }
        switch (packet.getStatus()) {
            case REFUSED -> this.reject();
            case SEND_PACKS -> this.requestPacks(packet);
            // The client may skip the transfer entirely, going straight from OFFERED to the stack.
            case HAVE_ALL_PACKS -> this.sendStack();
            case COMPLETED -> {
                // COMPLETED is only valid after the stack has been sent; at any other point it is
                // treated as a protocol error.
                if (this.phase != Phase.STACK_SENT) {
                    this.reject();
                    return PacketSignal.HANDLED;
                }
                // finish runs first, so the listener is removed and the state is cleared before
                // the next stage starts.
                this.finish();
                this.onComplete.run();
            }
            default -> {
            }
        }
        return PacketSignal.HANDLED;
    }

    @Override
    public PacketSignal handle(ResourcePackChunkRequestPacket packet) {
        if (!this.channel.isActive() || this.phase == Phase.DONE) {
            return PacketSignal.HANDLED;
        }
        CloudResourcePack pack = this.currentPack;
        int chunk = packet.getChunkIndex();
        // The request must name the current pack's id and version string, with an index in [0,
        // chunkCount); a request arriving while no pack is current is rejected.
        if (pack == null || !pack.getId().equals(packet.getPackId()) ||
                !pack.getVersion().toString().equals(packet.getPackVersion()) || chunk < 0 || chunk >= this.chunkCount) {
            this.reject();
            return PacketSignal.HANDLED;
        }
        // A duplicate request is dropped silently and does not count toward the pending cap.
        if (this.requestedChunks.get(chunk)) {
            return PacketSignal.HANDLED;
        }
        if (this.pendingChunks.size() >= MAX_PENDING_CHUNKS) {
            this.reject();
            return PacketSignal.HANDLED;
        }
        this.requestedChunks.set(chunk);
        this.pendingChunks.addLast(chunk);
        this.transferNextChunk();
        return PacketSignal.HANDLED;
    }

    @Override
    public PacketSignal handle(ClientCacheStatusPacket packet) {
        this.onCacheStatus.accept(packet.isSupported());
        return PacketSignal.HANDLED;
    }

    private void requestPacks(ResourcePackClientResponsePacket packet) {
        // SEND_PACKS outside OFFERED, or with an empty list, is ignored rather than rejected.
        if (this.phase != Phase.OFFERED || packet.getPackIds().isEmpty()) {
            return;
        }

        Set<UUID> uniquePacks = new HashSet<>();
        for (String id : packet.getPackIds()) {
            CloudResourcePack pack = this.packs.getPackByIdVersion(id);
            // An unknown id, or a second entry resolving to a pack UUID already seen, rejects the
            // whole request.
            if (pack == null || !uniquePacks.add(pack.getId())) {
                this.reject();
                return;
            }
            this.requestedPacks.addLast(pack);
        }

        this.phase = Phase.TRANSFERRING;
        this.offerNextPack();
    }

    private void offerNextPack() {
        // An empty queue means every pack has been sent; the phase becomes TRANSFERRED and the
        // client is expected to answer with HAVE_ALL_PACKS.
        CloudResourcePack pack = this.requestedPacks.pollFirst();
        this.currentPack = pack;
        if (pack == null) {
            this.phase = Phase.TRANSFERRED;
            return;
        }

        this.requestedChunks.clear();
        this.chunksWritten = 0;
        // Rounds up, so a 20000-byte pack needs 3 chunks; toIntExact throws if the count does not
        // fit in an int.
        this.chunkCount = Math.toIntExact(Math.ceilDiv(pack.getSize(), (long) CHUNK_SIZE));

        ResourcePackDataInfoPacket info = new ResourcePackDataInfoPacket();
        info.setPackId(pack.getId());
        info.setPackVersion(pack.getVersion().toString());
        info.setMaxChunkSize(CHUNK_SIZE);
        info.setChunkCount(this.chunkCount);
        info.setCompressedPackSize(pack.getSize());
        info.setHash(pack.getHash());
        info.setType(ResourcePackType.RESOURCES);
        this.session.sendPacket(info);
    }

    private void transferNextChunk() {
        // Waits while a chunk is in flight or the channel is not writable; the write listener or
        // writabilityListener calls this again later.
        if (this.phase != Phase.TRANSFERRING || this.chunkInFlight || !this.channel.isActive() || !this.channel.isWritable()) {
            return;
        }
        Integer chunk = this.pendingChunks.pollFirst();
        if (chunk == null) {
            return;
        }

        CloudResourcePack pack = this.currentPack;
        this.chunkInFlight = true;
        // The pack is captured now, because currentPack moves on to the next pack once the last
        // chunk is written.
        if (!this.submitRead.test(() -> this.readChunk(pack, chunk))) {
            this.reject();
        }
    }

    /**
     * Runs wherever submitRead runs it, so the outcome is handed back to the event loop instead of
     * touching handler state here.
     */
    private void readChunk(CloudResourcePack pack, int chunk) {
        if (!this.channel.isActive()) {
            return;
        }

        // Computed as a long, so large chunk indexes do not overflow int.
        long offset = (long) chunk * CHUNK_SIZE;
        byte[] data;
        try {
            data = pack.readChunk(offset, CHUNK_SIZE);
        } catch (IOException | IllegalArgumentException exception) {
            this.channel.eventLoop().execute(() -> {
                // By the time this runs, the handshake may already have ended, so an error is
                // logged and rejected only during an active transfer.
                if (this.phase == Phase.TRANSFERRING && this.channel.isActive()) {
                    log.warn("Unable to read resource pack {}", pack.getId(), exception);
                    this.reject();
                }
            });
            return;
        }
        this.channel.eventLoop().execute(() -> this.writeChunk(pack, chunk, offset, data));
    }

    private void writeChunk(CloudResourcePack pack, int chunk, long offset, byte[] data) {
        // The phase may have changed while the read was running.
        if (this.phase != Phase.TRANSFERRING || !this.channel.isActive()) {
            return;
        }

        ResourcePackChunkDataPacket packet = new ResourcePackChunkDataPacket();
        packet.setPackId(pack.getId());
        packet.setPackVersion(pack.getVersion().toString());
        packet.setChunkIndex(chunk);
        // Progress is the chunk's byte offset in the pack.
        packet.setProgress(offset);
        packet.setData(Unpooled.wrappedBuffer(data));

        this.channel.writeAndFlush(BedrockPacketWrapper.create(0, 0, 0, packet, null)).addListener(future -> {
            if (this.phase != Phase.TRANSFERRING || !this.channel.isActive()) {
                return;
            }
            if (!future.isSuccess()) {
                this.reject();
                return;
            }
            // After a successful write, the counter advances; when it reaches chunkCount (for
            // example, the third write of a 3-chunk pack), the next pack is offered, and then the
            // next queued chunk is tried.
            this.chunkInFlight = false;
            this.chunksWritten++;
            if (this.chunksWritten == this.chunkCount) {
                this.offerNextPack();
            }
            this.transferNextChunk();
        });
    }

    private void sendStack() {
        if (this.phase == Phase.STACK_SENT) {
            return;
        }
        // Sending the stack while a transfer is still in progress, or after DONE, is an error; a
        // repeated request after STACK_SENT is ignored above.
        if (this.phase != Phase.OFFERED && this.phase != Phase.TRANSFERRED) {
            this.reject();
            return;
        }
        this.phase = Phase.STACK_SENT;
        this.session.sendPacket(this.packs.createStackPacket(this.required));
    }

    private void reject() {
        // finish sets DONE first, so callbacks that run after the disconnect see DONE and return.
        this.finish();
        this.peer.disconnectSession(this.session, DisconnectFailReason.RESOURCE_PACK_PROBLEM,
                Component.translatable("disconnectionScreen.resourcePack"), this.locale);
    }

    /**
     * Shared by successful completion and reject; the queues and bitset are emptied so no further
     * chunk is served.
     */
    private void finish() {
        this.phase = Phase.DONE;
        this.currentPack = null;
        this.pendingChunks.clear();
        this.requestedPacks.clear();
        this.requestedChunks.clear();
        this.channel.pipeline().remove(this.writableListener);
    }

    /**
     * Phases in the order the handshake passes through them; DONE is terminal.
     */
    private enum Phase {
        OFFERED,
        TRANSFERRING,
        TRANSFERRED,
        STACK_SENT,
        DONE
    }
}
