package org.dravavex.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.diagnostics.ServerTickStatistics;
import org.dravavex.server.registry.CloudBlockRegistry;

/**
 * The server hub: one a process, made by {@link ServerLauncher} and run on the primary thread.
 */
@Log4j2
public class CloudServer {

    private static volatile @Nullable CloudServer instance;

    @Getter
    private final ServerFileLayout files;
    @Getter
    private final Thread primaryThread;
    @Getter
    private final ServerConfigurations config;
    @Getter
    private final CloudBlockRegistry blockRegistry;
    private final ServerTickLoop tickLoop = new ServerTickLoop();
    @Getter
    private final ServerTickStatistics tickStatistics = new ServerTickStatistics();
    private final Queue<String> consoleLines = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    /**
     * Reads all settings; the calling thread becomes the primary thread.
     */
    public CloudServer(ServerFileLayout files, Map<String, String> propertyOverrides) {
        this.files = files;
        this.primaryThread = Thread.currentThread();
        this.config = ServerConfigurations.load(files, propertyOverrides);
        this.blockRegistry = CloudBlockRegistry.get();
        instance = this;
    }

    public static @Nullable CloudServer getInstance() {
        return instance;
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == this.primaryThread;
    }

    /**
     * Runs the tick loop until {@link #shutdown()} or the end of the console's input.
     */
    public void run() throws InterruptedException {
        Thread console = Thread.ofPlatform().daemon().name("Console").start(this::readConsole);
        log.info("Server started in {}; type a command", this.files.directory());
        this.tickStatistics.start();
        try {
            this.tickLoop.run(() -> this.running, nextDeadline -> this.tick());
        } finally {
            // Lines typed just before the end of input still run.
            this.processConsole();
            console.interrupt();
            log.info("Stopping the server");
            instance = null;
        }
    }

    public void shutdown() {
        this.running = false;
        this.tickLoop.wakeUp();
    }

    public void dispatchCommand(String line) {
        log.info("Unknown command: {}", line);
    }

    private void tick() {
        long started = System.nanoTime();
        this.processConsole();
        this.tickStatistics.recordTick(System.nanoTime() - started);
    }

    private void processConsole() {
        String line;
        while ((line = this.consoleLines.poll()) != null) {
            if (!line.isBlank()) {
                this.dispatchCommand(line.strip());
            }
        }
    }

    private void readConsole() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                this.consoleLines.add(line);
            }
        } catch (IOException e) {
            log.error("Unable to read the console", e);
        }
        this.shutdown();
    }
}
