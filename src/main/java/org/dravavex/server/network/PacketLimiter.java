/*
 * Rate-limits packets per packet class with token buckets built from configuration. create
 * resolves each configured name to a class and maps it to its limit's bucket. tryAcquire lets a
 * packet through when its class has no limit or its bucket has a token. NONE holds no limits, so
 * it accepts every packet.
 */
package org.dravavex.server.network;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.server.configuration.GlobalConfiguration;

/**
 * In-memory configured packet limits, a token bucket per configured limit.
 */
public class PacketLimiter {

    public static final PacketLimiter NONE = new PacketLimiter(Map.of());

    /**
     * Packet names are resolved by reflection against the protocol library's packet package.
     */
    private static final String PACKET_PACKAGE = "org.dravavex.protocol.bedrock.packet.";

    private final Map<Class<?>, Allowance> allowances;

    private PacketLimiter(Map<Class<?>, Allowance> allowances) {
        this.allowances = allowances;
    }

    public static PacketLimiter create(List<GlobalConfiguration.PacketLimit> limits) {
        Map<Class<?>, Allowance> allowances = new HashMap<>();
        for (GlobalConfiguration.PacketLimit limit : limits) {
            Allowance allowance = new Allowance(limit.getRate(), limit.getBurst());
            for (String name : limit.getPackets()) {
                // Every name in one limit shares the same Allowance, so those packet types draw
                // from one bucket. A name repeated in a later limit replaces the earlier mapping,
                // and an unknown name fails the whole configuration.
                Class<?> type = packetType(name).orElseThrow(() -> new IllegalArgumentException("Unknown packet: " + name));
                allowances.put(type, allowance);
            }
        }
        return new PacketLimiter(Map.copyOf(allowances));
    }

    public static Optional<Class<? extends BedrockPacket>> packetType(String name) {
        try {
            // Passing false loads the class without running its static initializers. Interfaces
            // and classes outside BedrockPacket yield empty, just like names that do not resolve.
            Class<?> type = Class.forName(PACKET_PACKAGE + name, false, PacketLimiter.class.getClassLoader());
            return BedrockPacket.class.isAssignableFrom(type) && !type.isInterface()
                    ? Optional.of(type.asSubclass(BedrockPacket.class))
                    : Optional.empty();
        } catch (ClassNotFoundException e) {
            return Optional.empty();
        }
    }

    public boolean tryAcquire(BedrockPacket packet) {
        // The lookup uses the exact runtime class, so a subclass of a limited packet type is not
        // limited.
        Allowance allowance = this.allowances.get(packet.getClass());
        return allowance == null || allowance.tryAcquire(System.nanoTime());
    }

    private static final class Allowance {

        private final double perNano;
        private final double burst;

        private double available;
        private long refilledAt;

        private Allowance(double perSecond, int burst) {
            this.perNano = perSecond / TimeUnit.SECONDS.toNanos(1L);
            this.burst = burst;
            this.available = burst;
            this.refilledAt = System.nanoTime();
        }

        private synchronized boolean tryAcquire(long now) {
            // Tokens refill by elapsed time and are capped at burst; the bucket starts full. With
            // rate 10 and burst 20, an empty bucket holds 5 tokens after 0.5 s.
            this.available = Math.min(this.burst, this.available + (now - this.refilledAt) * this.perNano);
            this.refilledAt = now;
            if (this.available < 1d) {
                return false;
            }
            this.available--;
            return true;
        }
    }
}
