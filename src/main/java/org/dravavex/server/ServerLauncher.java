package org.dravavex.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.dravavex.server.configuration.validation.ConfigurationValidationException;
import org.dravavex.server.diagnostics.ServerExceptionHandler;

/**
 * Starts the server in the working folder. Each {@code key=value} argument overrides a setting of
 * {@code server.properties}.
 */
@Log4j2
public final class ServerLauncher {

    private static volatile int exitStatus;

    private ServerLauncher() {
    }

    public static void main(String[] args) {
        // The injector needs no generated classes; without them it makes no use of sun.misc.Unsafe.
        System.setProperty("guice_bytecode_gen_option", "DISABLED");
        // Nor does LevelDB need its files mapped in memory, whose unmapping does.
        System.setProperty("leveldb.mmap", "false");
        Path directory = Path.of("").toAbsolutePath();
        ServerFileLayout files = new ServerFileLayout(directory, directory.resolve("levels"));
        Thread.setDefaultUncaughtExceptionHandler(new ServerExceptionHandler(files.crashReports()));
        Map<String, String> overrides = new LinkedHashMap<>();
        for (String argument : args) {
            int separator = argument.indexOf('=');
            if (separator <= 0) {
                log.error("Arguments must have the form key=value: {}", argument);
                System.exit(2);
            }
            overrides.put(argument.substring(0, separator), argument.substring(separator + 1));
        }

        CloudServer server;
        try {
            server = new CloudServer(files, overrides);
        } catch (ConfigurationValidationException e) {
            log.error("The server refuses to start. {}", e.getMessage());
            System.exit(1);
            return;
        }
        Thread primary = Thread.currentThread();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.shutdown();
            try {
                primary.join();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            // A stop on a termination signal is an orderly stop too, so it exits 0.
            Runtime.getRuntime().halt(exitStatus);
        }, "Server Shutdown"));
        try {
            server.run();
        } catch (Throwable failure) {
            exitStatus = 1;
            ServerExceptionHandler.dispatch(primary, failure);
        }
    }
}
