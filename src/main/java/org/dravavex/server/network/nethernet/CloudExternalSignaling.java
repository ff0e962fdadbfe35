/*
 * Runs a native signaling provider host on a Netty bootstrap, together with a ProviderClient that
 * registers the server, publishes listing and health data, and reports game outcomes for each
 * channel. open builds the host and then the client, and closes whatever it has already opened if
 * a step fails. start begins registration without blocking. close stops the client before closing
 * the host channel. The stopping flag is shared: once close sets it, late registration callbacks
 * and operator-link writes do nothing. Outcome reports need an AdmissionPrincipal attribute on the
 * channel and are sent at most once per channel.
 */
package org.dravavex.server.network.nethernet;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.util.AttributeKey;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import lombok.extern.log4j.Log4j2;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.netty.signaling.ProviderClient;
import org.dravavex.netty.signaling.ProviderDiagnostic;
import org.dravavex.netty.signaling.ProviderStateStore;
import org.dravavex.netty.signaling.ServerStatus;
import org.dravavex.netty.signaling.admission.AdmissionPrincipal;
import org.dravavex.netty.signaling.provider.NativeProviderHostFactory;
import org.dravavex.netty.signaling.provider.ProviderRuntimeConfiguration;
import org.dravavex.protocol.bedrock.netty.BedrockPacketWrapper;
import org.dravavex.protocol.bedrock.packet.DisconnectPacket;
import org.dravavex.server.network.CloudServerStatus;
import org.dravavex.server.network.ProtocolInfo;

/// Runs the external NXS signaling provider host and its registration client.
@Log4j2
public class CloudExternalSignaling implements AutoCloseable {

    /**
     * Bounds how long open blocks while waiting for the host; STOP_TIMEOUT_SECONDS bounds each
     * wait for a transport or client to stop.
     */
    private static final int OPEN_TIMEOUT_SECONDS = 30;
    private static final int STOP_TIMEOUT_SECONDS = 20;
    /**
     * Marker that the first outcome report sets with setIfAbsent, which turns any later report on
     * that channel into a no-op.
     */
    private static final AttributeKey<Boolean> OUTCOME_REPORTED =
            AttributeKey.valueOf(CloudExternalSignaling.class, "outcomeReported");

    private final ProviderRuntimeConfiguration runtime;
    private final NativeProviderHostFactory.Host host;
    private final ProviderClient client;
    /**
     * Set only by close, and never cleared; start's callback and storeOperatorAction check it so
     * that async work finishing after shutdown is ignored.
     */
    private final AtomicBoolean stopping = new AtomicBoolean();

    private CloudExternalSignaling(ProviderRuntimeConfiguration runtime,
                                   NativeProviderHostFactory.Host host,
                                   ProviderClient client) {
        this.runtime = runtime;
        this.host = host;
        this.client = client;
    }

    /// Opens the native provider host and prepares its registration client.
    public static CloudExternalSignaling open(
            ServerBootstrap bootstrap,
            ProviderRuntimeConfiguration runtime,
            Supplier<CloudServerStatus> status,
            BooleanSupplier accepting,
            ProviderClient.Software software
    ) throws Exception {
        // The store is opened before the host and is closed here only if a later step fails; on
        // success it stays open for the client that receives it.
        ProviderStateStore store = new ProviderStateStore(runtime.stateDirectory());
        NativeProviderHostFactory.Host host = null;
        try {
            CompletableFuture<NativeProviderHostFactory.Host> opening =
                    NativeProviderHostFactory.open(bootstrap, runtime).toCompletableFuture();
            try {
                host = opening.get(OPEN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException | TimeoutException failure) {
                // On a timeout or interrupt the host may still finish opening later, so its
                // transport is closed whenever that happens. An ExecutionException is not caught
                // here and reaches the outer catch with host still null.
                opening.thenAccept(opened -> opened.transport().close());
                throw failure;
            }
            host.warnings().forEach(log::warn);

            // Listing and health are passed as suppliers, so each call by the client reads the
            // current status and accepting flag rather than a snapshot taken at open.
            ProviderClient client = new ProviderClient(runtime.clientConfiguration(), store, host.transport(),
                    () -> listing(status.get()),
                    () -> health(status.get(), accepting.getAsBoolean(), runtime.capacity(), software),
                    CloudExternalSignaling::logDiagnostic);
            return new CloudExternalSignaling(runtime, host, client);
        } catch (Exception | LinkageError failure) {
            try {
                if (host != null) {
                    host.transport().close().toCompletableFuture().get(STOP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                }
            } catch (Exception cleanup) {
                failure.addSuppressed(cleanup);
            } finally {
                try {
                    store.close();
                } catch (IOException cleanup) {
                    failure.addSuppressed(cleanup);
                }
            }
            throw failure;
        }
    }

    /// Returns the provider host's channel.
    public Channel channel() {
        return this.host.channel();
    }

    /// Starts registration; startup does not wait for the network
    /// registration to complete.
    public void start() {
        // Returns at once; the callback runs on completion of the registration future.
        this.client.start().whenComplete((registration, failure) -> {
            // A registration result that arrives after close has begun is ignored.
            if (this.stopping.get()) {
                return;
            }
            if (failure != null) {
                log.warn("External signaling registration failed for {}", this.runtime.origin().getHost(), failure);
                // The client is stopped after a failed registration, but the server keeps running
                // without it.
                this.client.stop();
                return;
            }
            if (registration.publicAddress() == null) {
                log.info("Registered with external signaling (instance {})", registration.instanceId());
            } else {
                log.info("Registered with external signaling at {} (instance {})",
                        registration.publicAddress(), registration.instanceId());
            }
            // An empty operator action becomes null, which removes any operator-link file left
            // from an earlier run.
            this.client.operatorAction()
                    .thenAccept(action -> storeOperatorAction(action.orElse(null)))
                    .exceptionally(cause -> {
                        log.warn("Could not retrieve the external signaling operator link");
                        return null;
                    });
        });
    }

    @Override
    public void close() {
        // compareAndSet makes close idempotent: only the first call stops anything.
        if (!this.stopping.compareAndSet(false, true)) {
            return;
        }
        try {
            // The wait is bounded. An interrupt restores the thread's interrupt flag, and other
            // failures are only logged. The finally block closes the host channel in every case.
            this.client.stop().toCompletableFuture().get(STOP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        } catch (Exception failure) {
            log.warn("External signaling did not stop cleanly", failure);
        } finally {
            this.host.channel().close();
        }
    }

    /// Reports a disconnect sent by the server as a rejection. Only one
    /// outcome is sent per channel.
    public ChannelDuplexHandler observeRejections() {
        return new ChannelDuplexHandler() {
            @Override
            public void write(ChannelHandlerContext context, Object message, ChannelPromise promise) {
                // Only a DisconnectPacket aimed at sub-client 0 counts. The message is passed on
                // unchanged either way. A disconnect after an earlier JOINED report sends nothing,
                // because only the first outcome is kept.
                if (message instanceof BedrockPacketWrapper wrapper
                        && wrapper.getTargetSubClientId() == 0
                        && wrapper.getPacket() instanceof DisconnectPacket) {
                    reportRejected(context.channel(), "server_rejected");
                }
                context.write(message, promise);
            }
        };
    }

    public void reportJoined(Channel channel) {
        reportOutcome(channel, ProviderClient.GameOutcome.JOINED, "play_ready");
    }

    public void reportRejected(Channel channel, String reason) {
        reportOutcome(channel, ProviderClient.GameOutcome.REJECTED, reason);
    }

    private void reportOutcome(Channel channel, ProviderClient.GameOutcome outcome, String reason) {
        AdmissionPrincipal principal = channel.attr(AdmissionPrincipal.KEY).get();
        // Channels without an AdmissionPrincipal report nothing. setIfAbsent returns null only to
        // the first caller, so that caller alone reaches the client.
        if (principal != null && channel.attr(OUTCOME_REPORTED).setIfAbsent(Boolean.TRUE) == null) {
            this.client.reportGameOutcome(principal.ticketId(), outcome, reason);
        }
    }

    /// Requests a listing status refresh from the provider client.
    public void refreshStatus() {
        this.client.requestStatusRefresh();
    }

    /// Returns the distinct Bedrock protocol versions Cloudburst supports and
    /// its default Minecraft version.
    public static ProviderClient.BedrockProtocols protocols() {
        // Collects the protocol version of every codec, drops duplicates, and sorts the rest in
        // ascending order.
        return new ProviderClient.BedrockProtocols(
                ProtocolInfo.getPacketCodecs().stream()
                        .map(codec -> codec.getProtocolVersion())
                        .distinct()
                        .sorted()
                        .toList(),
                ProtocolInfo.getDefaultMinecraftVersion());
    }

    /**
     * Flattens the MOTD to plain text and cleans it, falling back to "Cloudburst" when the result
     * is blank. Numbers are clamped: a max player count of -5 becomes 0, and a game mode value of
     * 3 becomes 2.
     */
    public static ServerStatus listing(CloudServerStatus status) {
        String motd = PlainTextComponentSerializer.plainText().serialize(status.motd());
        String name = listingText(motd);
        return new ServerStatus(
                name.isBlank() ? "Cloudburst" : name,
                listingText(status.levelName()),
                Math.clamp(status.maxPlayerCount(), 0, 1_000_000),
                Math.clamp(status.gameMode().getValue(), 0, 2));
    }

    private static ProviderClient.Health health(
            CloudServerStatus status,
            boolean accepting,
            int capacity,
            ProviderClient.Software software
    ) {
        // The player count is clamped to the same 0 to 1,000,000 range as the listing, and the
        // timestamp is the wall-clock time of this call.
        return new ProviderClient.Health(accepting, capacity, software,
                new ProviderClient.ConnectedPlayers(
                        Math.clamp(status.playerCount(), 0, 1_000_000),
                        System.currentTimeMillis()));
    }

    /// Drops control characters and unpaired surrogates and keeps at most
    /// 128 code points.
    private static String listingText(String text) {
        StringBuilder result = new StringBuilder();
        // codePoints yields an unpaired surrogate as a code point of type SURROGATE, which is why
        // the filter can drop it. The limit applies after filtering: a 200-character text with 10
        // control characters keeps the first 128 of the remaining 190.
        text.codePoints()
                .filter(codePoint -> Character.getType(codePoint) != Character.CONTROL
                        && Character.getType(codePoint) != Character.SURROGATE)
                .limit(128)
                .forEach(result::appendCodePoint);
        return result.toString();
    }

    private void storeOperatorAction(ProviderClient.@Nullable OperatorAction action) {
        if (this.stopping.get()) {
            return;
        }
        // The old file is deleted first, so a stale link never remains. A null action therefore
        // leaves no file at all.
        Path file = this.runtime.stateDirectory().resolve("operator-link.txt");
        try {
            Files.deleteIfExists(file);
            if (action == null) {
                return;
            }
            // Where POSIX attributes are supported, the file is created owner-read/write only. If
            // a file reappears at this path, createFile throws FileAlreadyExistsException, an
            // IOException that is logged below.
            if (Files.getFileStore(file.getParent()).supportsFileAttributeView("posix")) {
                Files.createFile(file, PosixFilePermissions.asFileAttribute(
                        PosixFilePermissions.fromString("rw-------")));
            } else {
                Files.createFile(file);
            }
            // WRITE without CREATE writes only into the file just created, and NOFOLLOW_LINKS
            // stops the write from following a symbolic link. The expiry in epoch milliseconds is
            // written as an ISO-8601 instant.
            Files.writeString(file,
                    action.text() + "\n" + action.url() + "\nExpires "
                            + Instant.ofEpochMilli(action.expiresAt()) + "\n",
                    StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS);
            log.info("The external signaling operator link is in {}", file);
        } catch (IOException failure) {
            log.warn("Could not store the external signaling operator link", failure);
        }
    }

    /**
     * Maps each diagnostic level to the log level of the same name, with an "NXS:" prefix.
     */
    private static void logDiagnostic(ProviderDiagnostic diagnostic) {
        switch (diagnostic.level()) {
            case DEBUG -> log.debug("NXS: {}", diagnostic.message());
            case INFO -> log.info("NXS: {}", diagnostic.message());
            case WARN -> log.warn("NXS: {}", diagnostic.message());
        }
    }
}
