package org.dravavex.server.network;

import io.netty.util.ReferenceCountUtil;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.function.Consumer;

import org.dravavex.protocol.bedrock.packet.BedrockPacket;

/**
 * Bounded queue of bedrock packets that are handled later, a limited amount per tick.
 */
public class GameplayPacketQueue implements AutoCloseable {

    /**
     * Upper bound on entries held at once; offer refuses the packet once this many are pending.
     */
    private static final int MAX_PACKETS = 256;

    /**
     * Hard occupancy cap for queued bytes.
     */
    private static final int MAX_BYTES = 2 * 1024 * 1024;

    /**
     * Packets are handled in arrival order, at most this many per drain.
     */
    private static final int PACKETS_PER_TICK = 64;

    private static final int BYTES_PER_TICK = 256 * 1024;

    private final ArrayDeque<Entry> pending = new ArrayDeque<>();

    private int bytes;

    private int received;

    private boolean closed;

    /**
     * Rate limits applied before a packet is retained. Rejected packets are dropped and consume
     * no queue occupancy.
     */
    private PacketLimiter limiter = PacketLimiter.NONE;

    public synchronized void limit(PacketLimiter limiter) {
        this.limiter = Objects.requireNonNull(limiter, "limiter");
    }

    /**
     * Returns {@code false} when the queue is closed, full or the size is out of bounds; packets
     * rejected by the limiter are dropped but still reported as accepted.
     */
    public synchronized boolean offer(BedrockPacket packet, int size) {
        // Counted before any rejection, so takeReceivedCount reports every offer, including
        // refused and rate-limited packets.
        received++;
        // Written as MAX_BYTES - bytes so adding size can never overflow int; bytes stays within
        // 0..MAX_BYTES.
        if (closed || size <= 0 || size > MAX_BYTES - bytes || pending.size() >= MAX_PACKETS) {
            return false;
        }
        if (!limiter.tryAcquire(packet)) {
            return true;
        }

        // The retain here is balanced by the release in drain or close.
        pending.addLast(new Entry(ReferenceCountUtil.retain(packet), size));
        bytes += size;
        return true;
    }

    /**
     * A single packet larger than the byte budget is still processed when it is first in the
     * drain; otherwise it would be impossible to drain.
     */
    public void drain(Consumer<BedrockPacket> handler) {
        // Not synchronized; each poll locks separately, so offers may interleave between handled
        // packets.
        int byteBudget = BYTES_PER_TICK;
        for (int packets = 0; packets < PACKETS_PER_TICK && byteBudget > 0; packets++) {
            // The first poll uses MAX_BYTES, so a 300 KiB head packet still leaves despite the 256
            // KiB budget, ending this drain.
            Entry entry = poll(packets == 0 ? MAX_BYTES : byteBudget);
            if (entry == null) {
                return;
            }

            byteBudget -= entry.size();
            try {
                handler.accept(entry.packet());
            } finally {
                // Released even when the handler throws.
                ReferenceCountUtil.release(entry.packet());
            }
        }
    }

    public synchronized int takeReceivedCount() {
        int count = received;
        received = 0;
        return count;
    }

    private synchronized Entry poll(int byteBudget) {
        Entry entry = pending.peekFirst();
        if (entry == null || entry.size() > byteBudget) {
            return null;
        }
        pending.removeFirst();
        bytes -= entry.size();
        return entry;
    }

    @Override
    public synchronized void close() {
        // Later offers return false; pending packets are released below.
        closed = true;
        Entry entry;
        while ((entry = pending.pollFirst()) != null) {
            ReferenceCountUtil.release(entry.packet());
        }
        bytes = 0;
    }

    private record Entry(BedrockPacket packet, int size) {
    }
}
