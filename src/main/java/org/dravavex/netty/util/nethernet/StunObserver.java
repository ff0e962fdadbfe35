package org.dravavex.netty.util.nethernet;

import io.netty.util.NetUtil;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.LongSupplier;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

import tel.schich.libdatachannel.StunBinding;
import tel.schich.libdatachannel.StunUdpMuxMonitor;

/**
 * Keeps a native libdatachannel STUN long-poll open and turns its publicly routable readings into announceable
 * candidates.
 * <p>
 * Readings of endpoints outside public IP space never become candidates. A mapping stops being announced once it is
 * older than the maximum age, and the monitor is reopened when it fails or has found no fresh mapping within that
 * age. When one target answers while others behind the same server name cannot be reached, only the answering target
 * is asked afterwards.
 */
public final class StunObserver implements AutoCloseable {

    private static final InternalLogger log = InternalLoggerFactory.getInstance(StunObserver.class);

    /** How long to wait before opening the monitor again after an internal failure. */
    public static final Duration RETRY_DELAY = Duration.ofSeconds(30);

    /** How long to wait for the first answer before saying so. */
    public static final Duration FIRST_ANSWER = Duration.ofSeconds(30);

    /**
     * A reading as libdatachannel reported it, reduced to values this class can compare.
     */
    public record Reading(
            InetSocketAddress server,
            @Nullable InetSocketAddress mapped,
            StunBinding.State state,
            long successfulResponses,
            long failedTransactions,
            long mappingRevision,
            Optional<Duration> lastSuccessAge
    ) {

        public Reading {
            Objects.requireNonNull(state);
            Objects.requireNonNull(lastSuccessAge);

            // The mapping may be absent, but a present one must be resolved with a non-zero port,
            // like the server.
            if (!concrete(server) || mapped != null && !concrete(mapped) || successfulResponses < 0 || failedTransactions < 0 || mappingRevision < 0 || lastSuccessAge.filter(Duration::isNegative).isPresent()) {
                throw new IllegalArgumentException("Invalid STUN reading");
            }
        }

        /**
         * Whether this reading ever reported an answer at all, fresh or not.
         */
        public boolean answered() {
            // All four must hold, so a reading with a mapping but no recorded success is not an
            // answer.
            return this.mapped != null && this.lastSuccessAge.isPresent() && this.successfulResponses > 0 && this.mappingRevision > 0;
        }

        private static boolean concrete(@Nullable InetSocketAddress endpoint) {
            // Port 0 is rejected, together with unresolved addresses.
            return endpoint != null && !endpoint.isUnresolved() && endpoint.getPort() >= 1;
        }
    }

    /**
     * One observation, already judged: whether it still carries an answer and whether that answer can be announced.
     */
    public record Observed(Reading reading, boolean fresh, boolean usable, long freshUntilNanos) {
    }

    /**
     * A running STUN long-poll through one server.
     */
    public interface Monitor extends AutoCloseable {

        /** The readings of every target this monitor tracks, in the order the monitor reports them. */
        List<Reading> read();

        @Override
        void close();
    }

    /**
     * Opens a monitor through the given STUN server and leaves it running until it is closed.
     */
    @FunctionalInterface
    public interface MonitorFactory {
        Monitor open(InetSocketAddress server);
    }

    private final long maxAgeNanos;
    private final int icePort;
    private final MonitorFactory factory;
    private final LongSupplier nanoTime;

    private InetSocketAddress server;
    /** Once one target answers while others cannot be reached, later monitors ask it alone. */
    private @Nullable InetSocketAddress pinned;

    private @Nullable Monitor monitor;
    private boolean retained;
    private long epoch;
    private long openedAt;
    private boolean failed;
    private long retryAt;

    /** The latest observations, keyed by the reading's server address. */
    private Map<InetSocketAddress, Observed> latest = new LinkedHashMap<>();
    /**
     * This is replaced by a new list on every publish, so mappings() can read it without the lock.
     */
    private volatile List<InetSocketAddress> mappings = List.of();
    private Set<InetSocketAddress> announced = Set.of();
    private boolean started;
    private boolean answered;
    private boolean silenceReported;
    private boolean unusableReported;
    private boolean failureReported;
    private boolean closed;

    public StunObserver(InetSocketAddress server, Duration maxAge, int icePort, MonitorFactory factory, LongSupplier nanoTime) {
        // Zero is rejected as well as negative durations, since nothing could ever be fresh.
        if (maxAge.isNegative() || maxAge.isZero()) {
            throw new IllegalArgumentException("The max age must be positive");
        }
        this.server = Objects.requireNonNull(server);
        // An enormous maximum age saturates instead of throwing.
        this.maxAgeNanos = saturatedNanos(maxAge);
        this.icePort = icePort;
        this.factory = Objects.requireNonNull(factory);
        this.nanoTime = Objects.requireNonNull(nanoTime);
    }

    /**
     * A monitor factory backed by libdatachannel's STUN monitor, bound to the given local address and port.
     */
    public static MonitorFactory nativeMonitors(@Nullable InetAddress bind, int port) {
        return server -> monitor(new StunUdpMuxMonitor(bind, port, server.getHostString(), server.getPort()));
    }

    /**
     * Wraps an owned native monitor; closing the result closes it.
     */
    public static Monitor monitor(StunUdpMuxMonitor monitor) {
        return new Monitor() {
            @Override
            public List<Reading> read() {
                List<Reading> readings = new ArrayList<>(2);
                // Reading stops at the first missing index, so bindings are expected at contiguous
                // indices from zero.
                for (int index = 0; ; index++) {
                    Optional<StunBinding> binding = monitor.binding(index);
                    if (binding.isEmpty()) {
                        return readings;
                    }
                    readings.add(reading(binding.get()));
                }
            }

            @Override
            public void close() {
                monitor.close();
            }
        };
    }

    /**
     * Resolves a native binding's endpoints, which libdatachannel reports numerically.
     */
    public static Reading reading(StunBinding binding) {
        try {
            InetSocketAddress server = new InetSocketAddress(EndpointAddress.parse(binding.serverAddress()), binding.serverPort());
            InetSocketAddress mapped = null;
            // An empty address or port 0 means there is no mapping yet.
            if (!binding.mappedAddress().isEmpty() && binding.mappedPort() != 0) {
                mapped = new InetSocketAddress(EndpointAddress.parse(binding.mappedAddress()), binding.mappedPort());
            }
            return new Reading(server, mapped, binding.state(), binding.successfulResponses(), binding.failedTransactions(), binding.mappingRevision(), binding.lastSuccessAge());
        } catch (UnknownHostException e) {
            // This is a RuntimeException, so poll handles it as a failure and retries.
            throw new IllegalStateException("Native STUN observation is not numeric", e);
        }
    }

    /**
     * Each mapping followed by the same address on the ICE port, without duplicates and in order.
     */
    public static List<InetSocketAddress> withIcePort(Collection<InetSocketAddress> mappings, int icePort) {
        Set<InetSocketAddress> endpoints = new LinkedHashSet<>();
        for (InetSocketAddress mapped : mappings) {
            endpoints.add(mapped);
            endpoints.add(new InetSocketAddress(mapped.getAddress(), icePort));
        }
        return List.copyOf(endpoints);
    }

    /**
     * Opens the long-poll now, so an invalid server fails at startup rather than on the first poll.
     */
    public synchronized void start() {
        // Unlike poll, start lets an open failure propagate to the caller.
        if (this.monitor == null && !this.retained && !this.closed) {
            open(this.nanoTime.getAsLong());
        }
    }

    /**
     * Reads the long-poll, opening it first when needed, though not before {@link #RETRY_DELAY} has passed after a
     * failure. When the server is given by name, the monitor may be pinned to the one target that answers, or reopened
     * when no fresh mapping turns up within the maximum age.
     */
    public synchronized void poll() {
        if (this.closed || this.retained) {
            return;
        }
        long now = this.nanoTime.getAsLong();
        if (this.monitor == null) {
            // The retry time is compared by subtraction so that the check still holds if the
            // nanosecond clock wraps past Long.MAX_VALUE.
            if (this.failed && now - this.retryAt < 0) {
                return;
            }
            try {
                open(now);
            } catch (RuntimeException e) {
                fail(now, e);
                return;
            }
        }
        List<Reading> readings;
        try {
            readings = this.monitor.read();
            check(readings);
        } catch (RuntimeException e) {
            // A reading from the wrong server would otherwise be judged against this target's expectations.
            fail(now, e);
            return;
        }
        // Read again so that freshness never looks ahead of the answer it was just measured from.
        long read = this.nanoTime.getAsLong();
        update(readings, now, read);
        // Clearing this after a successful read lets the next failure warn again instead of only
        // logging at debug level.
        this.failureReported = false;
        // Only a server given by name can resolve to several targets worth pinning or looking up again.
        if (name()) {
            pinOrLookUpAgain(readings, read);
        }
    }

    /**
     * Announces the current mappings, remembers whether any server answers at all and complains about a long enough
     * stretch without one.
     *
     * @param covered whether other candidates cover for STUN, so that complaints here are only logged at debug level
     */
    public synchronized void report(boolean covered) {
        if (this.closed || this.failed || this.retained) {
            return;
        }
        Set<InetSocketAddress> any = new LinkedHashSet<>();
        Set<InetSocketAddress> usable = new LinkedHashSet<>();
        for (Observed observed : this.latest.values()) {
            if (observed.fresh()) {
                any.add(observed.reading().mapped());
                if (observed.usable()) {
                    usable.add(observed.reading().mapped());
                }
            }
        }
        // The mappings are logged only when the usable set changes, not on every report.
        if (!usable.equals(this.announced)) {
            if (!usable.isEmpty()) {
                boolean moved = usable.stream().anyMatch(endpoint -> endpoint.getPort() != this.icePort);
                log.info("STUN discovery through {} maps this host to {}{}", label(), describe(usable), moved ? ", a different port than udp/" + this.icePort : "");
            } else {
                warnUnless(covered, "STUN discovery through {} has no current mapping anymore", label());
            }
            this.announced = usable;
        }
        // Any fresh answer, even an unusable one, counts as answered and skips the silence check.
        if (!any.isEmpty()) {
            this.answered = true;
            // An unusable mapping is warned about once until replace.
            if (usable.isEmpty() && !this.unusableReported) {
                log.warn("STUN discovery through {} maps this host to {}, which players elsewhere cannot reach, so it is not announced", label(), describe(any));
                this.unusableReported = true;
            }
            return;
        }
        // Silence is measured from the last open, but it is reported at most once until replace.
        long silent = this.nanoTime.getAsLong() - this.openedAt;
        if (!this.answered && !this.silenceReported && silent >= saturatedNanos(FIRST_ANSWER)) {
            warnUnless(covered, "STUN discovery has had no answer from {} yet", label());
            this.silenceReported = true;
        }
    }

    /**
     * The fresh, publicly usable mappings, deduplicated. Safe to read without holding the lock.
     */
    public List<InetSocketAddress> mappings() {
        return this.mappings;
    }

    /**
     * The current observations, including ones that are stale or not usable.
     */
    public synchronized List<Observed> observed() {
        return List.copyOf(this.latest.values());
    }

    /**
     * How many times a monitor has been opened, so that callers can tell a fresh monitor from one they already knew.
     */
    public synchronized long epoch() {
        return this.epoch;
    }

    /**
     * Whether the monitor failed or could not be closed.
     */
    public synchronized boolean failed() {
        return this.failed || this.retained;
    }

    /**
     * Switches to another server, withdrawing the current mappings and closing the monitor, and resets what has been
     * reported so far.
     */
    public synchronized void replace(InetSocketAddress server) {
        if (this.closed) {
            throw new IllegalStateException("STUN observer closed");
        }
        withdraw();
        // If this close throws, the exception escapes before the server is swapped and the flags
        // are reset, although the mappings are already withdrawn.
        closeLogged();
        this.server = Objects.requireNonNull(server);
        this.pinned = null;
        this.failed = false;
        this.started = false;
        this.answered = false;
        this.silenceReported = false;
        this.unusableReported = false;
        this.failureReported = false;
    }

    @Override
    public synchronized void close() {
        // Closed is set first, so the observer stays closed even if closing the monitor throws
        // below.
        this.closed = true;
        withdraw();
        closeLogged();
    }

    private void open(long now) {
        InetSocketAddress target = this.pinned != null ? this.pinned : this.server;
        // The epoch advances even when the factory throws, so each attempt gets its own number.
        this.epoch++;
        // A factory returning null fails here like any other open failure, which poll turns into a
        // retry.
        this.monitor = Objects.requireNonNull(this.factory.open(target));
        this.openedAt = now;
        // The failure flag clears only once a monitor has actually opened.
        this.failed = false;
        if (!this.started) {
            log.info("Running STUN discovery through {} on udp/{}", label(), this.icePort);
            this.started = true;
        }
    }

    private void check(List<Reading> readings) {
        // For an unpinned server given by name there is no single expected address, and the source
        // check is skipped.
        InetSocketAddress expected = this.pinned != null ? this.pinned : numeric(this.server);
        for (Reading reading : readings) {
            boolean source = expected == null || expected.equals(reading.server());
            // The mapped address must be the same family as the server, so an IPv4 server
            // reporting an IPv6 mapping is rejected.
            boolean family = reading.mapped() == null || reading.mapped().getAddress().getClass() == reading.server().getAddress().getClass();
            if (!source || !family) {
                throw new IllegalStateException("STUN reading from " + reading.server() + " does not match the server");
            }
        }
    }

    private void update(List<Reading> readings, long sampledAt, long read) {
        Map<InetSocketAddress, Observed> next = new LinkedHashMap<>();
        for (Reading reading : readings) {
            Observed previous = this.latest.get(reading.server());
            if (previous == null || previous.reading().state() != reading.state()) {
                log.debug("STUN discovery through {} at {}: {}, {} answers, {} failures", label(), NetUtil.toSocketAddressString(reading.server()), reading.state(), reading.successfulResponses(), reading.failedTransactions());
            }
            next.put(reading.server(), observe(reading, sampledAt, read));
        }
        // A target missing from this reading keeps its last observation while that is still fresh.
        for (Map.Entry<InetSocketAddress, Observed> entry : this.latest.entrySet()) {
            Observed carried = entry.getValue();
            // Subtraction keeps this wrap-safe. A carried observation is dropped at the first read
            // at or after its freshUntilNanos, so it can never outlive the maximum age.
            if (!next.containsKey(entry.getKey()) && carried.fresh() && read - carried.freshUntilNanos() < 0) {
                next.put(entry.getKey(), carried);
            }
        }
        this.latest = next;
        publish();
    }

    private Observed observe(Reading reading, long sampledAt, long read) {
        if (!reading.answered()) {
            return new Observed(reading, false, false, sampledAt);
        }
        // An age too large for a long saturates and is then never under the maximum age, so it is
        // never fresh.
        long age = saturatedNanos(reading.lastSuccessAge().orElseThrow());
        // The clock source is injected, so a second reading earlier than the first is clamped to
        // zero rather than extending freshness.
        long elapsed = Math.max(0, read - sampledAt);
        // Fresh only while the answer's age plus the time since sampling stays under the maximum age.
        boolean fresh = age < this.maxAgeNanos && elapsed < this.maxAgeNanos - age;
        // Only public addresses are worth announcing.
        boolean usable = EndpointAddress.scope(reading.mapped().getAddress()) == EndpointAddress.Scope.PUBLIC;
        // With a maximum age of 60 s and an answer 20 s old when sampled at T, the observation
        // stays fresh until T + 40 s. A stale one records the sampling time only.
        return new Observed(reading, fresh, usable, fresh ? sampledAt + (this.maxAgeNanos - age) : sampledAt);
    }

    private void pinOrLookUpAgain(List<Reading> readings, long now) {
        if (this.pinned == null) {
            // The first answering target in reported order wins.
            Reading answering = readings.stream().filter(reading -> reading.successfulResponses() > 0).findFirst().orElse(null);
            // A target counts as unreachable only after at least one failed transaction and no
            // answers, so targets not yet tried never trigger pinning.
            List<InetSocketAddress> unreachable = readings.stream().filter(reading -> reading.successfulResponses() == 0 && reading.failedTransactions() > 0).map(Reading::server).toList();
            if (answering != null && !unreachable.isEmpty()) {
                log.info("STUN discovery through {} cannot reach {} from here, asking {} only", label(), describe(unreachable), NetUtil.toSocketAddressString(answering.server()));
                this.pinned = answering.server();
                // Observations of the other targets are dropped here so the carry-over in update
                // cannot keep announcing them after the switch.
                this.latest.keySet().retainAll(Set.of(this.pinned));
                publish();
                reopen(now);
                return;
            }
        }

        boolean mapped = this.latest.values().stream().anyMatch(Observed::fresh);
        // The window is measured from openedAt, which every open resets, so a reopen gets a full
        // maximum age before it can be reopened again.
        if (!mapped && now - this.openedAt >= this.maxAgeNanos) {
            // Whole seconds, truncated.
            log.debug("STUN discovery through {} found no mapping in {} s, looking it up again", label(), this.maxAgeNanos / 1_000_000_000L);
            // A pinned server that stays silent would otherwise leave this host without STUN forever, so forget it
            // and ask the configured one.
            this.pinned = null;
            reopen(now);
        }
    }

    private void reopen(long now) {
        try {
            closeMonitor();
            open(now);
        } catch (RuntimeException e) {
            fail(now, e);
        }
    }

    private void fail(long now, RuntimeException e) {
        // Withdrawing first means no mapping is announced while the monitor is down.
        withdraw();
        this.failed = true;
        this.retryAt = now + saturatedNanos(RETRY_DELAY);
        if (!this.failureReported) {
            log.warn("STUN discovery through {} failed, retrying every {} s: {}", label(), RETRY_DELAY.toSeconds(), e.toString());
            this.failureReported = true;
        } else {
            log.debug("STUN discovery through {} failed again: {}", label(), e.toString());
        }
        // A monitor that already refused to close is left alone.
        if (this.retained) {
            return;
        }
        try {
            closeMonitor();
        } catch (RuntimeException closing) {
            log.warn("STUN discovery through {} could not close its monitor, which stays stopped until it is replaced or closed: {}", label(), closing.toString());
        }
    }

    private void closeLogged() {
        try {
            closeMonitor();
        } catch (RuntimeException e) {
            log.warn("STUN discovery through {} could not close its monitor: {}", label(), e.toString());
            throw e;
        }
    }

    private void closeMonitor() {
        Monitor monitor = this.monitor;
        if (monitor == null) {
            return;
        }
        try {
            monitor.close();
        } catch (RuntimeException e) {
            // A monitor that threw on close stays referenced and marks the observer as retained.
            // Start, poll and report then do nothing until replace or close manages to close it.
            this.retained = true;
            throw e;
        }
        // The reference is cleared only after a successful close, so a failed close can be retried
        // later.
        this.monitor = null;
        this.retained = false;
    }

    private void withdraw() {
        this.latest = new LinkedHashMap<>();
        this.announced = Set.of();
        publish();
    }

    private void publish() {
        // Two targets mapping to the same endpoint publish it once.
        this.mappings = this.latest.values().stream().filter(observed -> observed.fresh() && observed.usable()).map(Observed::reading).map(Reading::mapped).distinct().toList();
    }

    private void warnUnless(boolean covered, String message, Object... args) {
        if (covered) {
            log.debug(message, args);
        } else {
            log.warn(message, args);
        }
    }

    /**
     * The server counts as a name only when its host string is not a numeric literal.
     */
    private boolean name() {
        return numeric(this.server) == null;
    }

    private static @Nullable InetSocketAddress numeric(InetSocketAddress server) {
        if (!server.isUnresolved()) {
            return server;
        }
        try {
            // An unresolved address holding a numeric literal is parsed without any name lookup.
            return new InetSocketAddress(EndpointAddress.parse(server.getHostString()), server.getPort());
        } catch (UnknownHostException name) {
            return null;
        }
    }

    private String label() {
        return NetUtil.toSocketAddressString(this.server);
    }

    private static String describe(Collection<InetSocketAddress> endpoints) {
        return endpoints.stream().map(NetUtil::toSocketAddressString).collect(Collectors.joining(", "));
    }

    private static long saturatedNanos(Duration duration) {
        try {
            return duration.toNanos();
        } catch (ArithmeticException tooLong) {
            // Do not let arithmetic overflow turn an enormous freshness grant into immediate invalidity.
            return Long.MAX_VALUE;
        }
    }
}
