/*
 * Bans keyed by IP address. Each is stored as a record holding the address text, the creation and
 * expiry instants as strings, the source and the reason. Both the lookup key and every stored
 * record's address pass through Guava's canonical text form, so an InetAddress lookup and a record
 * read from the file meet on the same string.
 */
package org.dravavex.server.player;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.ban.BanEntry;

/**
 * Bans by address. Addresses are stored in their canonical form so that differently written forms
 * of the same address are the same entry.
 */
public class IpBanList extends CloudBanList<InetAddress, IpBanList.SavedBan> {

    public IpBanList(Path path) {
        super(path, SavedBan[].class, SavedBan::ip);
    }

    @Override
    protected String key(InetAddress target) {
        // IPv6 comes out in compressed form, so 0:0:0:0:0:0:0:1 becomes ::1.
        return InetAddresses.toAddrString(target);
    }

    @Override
    protected SavedBan encode(BanEntry<InetAddress> entry) {
        return new SavedBan(key(entry.target()), entry.created(), entry.source(),
                entry.expiration(), entry.reason());
    }

    @Override
    protected BanEntry<InetAddress> decode(SavedBan entry) {
        // forString parses only literal addresses, with no name lookup, and throws
        // IllegalArgumentException on anything else.
        return new BanEntry<>(InetAddresses.forString(entry.ip()), entry.created(),
                entry.source(), entry.expires(), entry.reason());
    }

    /**
     * The STRING shape makes Jackson write the instants as text rather than numbers. expires is
     * null for a permanent ban.
     */
    public record SavedBan(String ip, @JsonFormat(shape = JsonFormat.Shape.STRING) Instant created, String source,
                           @JsonFormat(shape = JsonFormat.Shape.STRING) @Nullable Instant expires,
                           String reason) {
        public SavedBan {
            // Runs for records built in code and records read from the file alike, so differently
            // written stored addresses are normalised too. Text that is not an IP literal makes
            // construction throw.
            ip = InetAddresses.toAddrString(InetAddresses.forString(ip));
            // Created, source and reason must be non-null; expires alone may be null.
            Objects.requireNonNull(created, "created");
            Objects.requireNonNull(source, "source");
            Objects.requireNonNull(reason, "reason");
        }
    }
}
