/*
 * Limits join requests per source using a Guava cache of counters. Each counter is keyed by the
 * exact IPv4 address or by the first 64 bits of an IPv6 address. accept is simply refuse returning
 * null, and closed keeps no state.
 */
package org.dravavex.server.network.nethernet;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import io.netty.handler.codec.http.HttpResponseStatus;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.netty.channel.nethernet.config.NetherServerThrottle;
import org.dravavex.netty.channel.nethernet.signaling.JoinRefusal;

/// Refuses join requests above a per-source rate.
public class NetherNetJoinThrottle implements NetherServerThrottle {

    private static final JoinRefusal RATE_LIMITED =
            new JoinRefusal(HttpResponseStatus.TOO_MANY_REQUESTS);

    /**
     * Expiry counts only the cache insert made by computeIfAbsent, not the later increments, so
     * each window lasts four seconds from the first attempt. Past 4,096 sources, entries are
     * evicted and an evicted source's count starts again from zero.
     */
    private final Cache<Address, AtomicInteger> attempts = CacheBuilder.newBuilder()
            .maximumSize(4_096)
            .expireAfterWrite(Duration.ofSeconds(4))
            .build();
    private final int maxAttempts;

    /// @param maxAttempts Requests admitted per source address (IPv6 per /64
    ///                    prefix) before its counter expires four seconds
    ///                    after the first attempt.
    public NetherNetJoinThrottle(int maxAttempts) {
        if (maxAttempts <= 0) {
            throw new IllegalArgumentException("The join attempt limit must be positive");
        }
        this.maxAttempts = maxAttempts;
    }

    public @Nullable JoinRefusal refuse(@Nullable InetSocketAddress address) {
        InetAddress ip = address == null ? null : address.getAddress();
        // A request with no resolvable address gets the generic REJECTED refusal rather than the
        // rate-limit status.
        if (ip == null) {
            return JoinRefusal.REJECTED;
        }
        var count = this.attempts.asMap().computeIfAbsent(Address.from(ip), ignored -> new AtomicInteger());
        // getAndUpdate returns the value before the update, and the counter never rises above the
        // limit. With maxAttempts 3, the first three calls see 0, 1 and 2 and are admitted; the
        // fourth sees 3 and gets RATE_LIMITED, while the counter stays at 3.
        return count.getAndUpdate(current -> current < this.maxAttempts ? current + 1 : current)
                < this.maxAttempts ? null : RATE_LIMITED;
    }

    @Override
    public boolean accept(InetSocketAddress address) {
        return refuse(address) == null;
    }

    @Override
    public void closed(InetSocketAddress address) {
    }

    private record Address(boolean ipv6, long prefix) {
        private static Address from(InetAddress ip) {
            // getInt reads all 4 bytes of an IPv4 address, while getLong reads only the first 8 of
            // 16 IPv6 bytes. The ipv6 flag keeps an IPv4 value from ever matching an IPv6 prefix
            // with the same number.
            var bytes = ip.getAddress();
            var address = ByteBuffer.wrap(bytes);
            // A privacy-extension address cannot escape the limiter by rotating
            // an interface identifier. IPv4 still keeps its exact host address.
            return bytes.length == 4
                    ? new Address(false, address.getInt())
                    : new Address(true, address.getLong());
        }
    }
}
