/*
 * Runs the spark command at the console of a started server and checks the recorded replies. The
 * first test ticks the server in real time for 1.2 seconds, so the tick statistics hold real data
 * before it asks for the subcommands, rates, health and completion. The second test disables the
 * profiler in the global configuration before starting.
 */
package org.dravavex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.dravavex.server.command.CloudCommandSourceStack;
import org.dravavex.server.command.RecordingConsole;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The profiler command at the console of a running server.
 */
class SparkCommandTest {

    @TempDir
    Path directory;

    private CloudServer start() {
        CloudServer server = new CloudServer(new ServerFileLayout(this.directory, this.directory.resolve("levels")), Map.of());
        server.start();
        // The tps figures are read from these statistics, so they are started before any tick is
        // taken.
        server.getTickStatistics().start();
        return server;
    }

    /**
     * Spark answers on the primary thread at the start of the next tick.
     */
    private static List<String> run(CloudServer server, String line) {
        // A new recording console per call, so each returned list holds only that command's lines.
        RecordingConsole console = new RecordingConsole(server);
        server.getCommandRegistry().dispatch(new CloudCommandSourceStack(server, console), line);
        server.tick();
        return console.messages;
    }

    @Test
    void sparkAnswersFromTheTicksAndTheLoadedLevel() throws InterruptedException {
        CloudServer server = start();
        // Ticks with 50 ms sleeps between them, about 24 ticks in all, so rates and durations come
        // from measured ticks.
        long end = System.nanoTime() + 1_200_000_000L;
        while (System.nanoTime() < end) {
            server.tick();
            Thread.sleep(50);
        }

        assertEquals(List.of("/spark commands: tps; health; profiler"), run(server, "spark"));
        List<String> rates = run(server, "spark tps");
        assertTrue(rates.getFirst().startsWith("TPS over the last 5s, 10s, 1m, 5m, 15m: "), rates.toString());
        assertTrue(rates.get(1).startsWith("Tick duration (mean / max) over the last 10s: "), rates.toString());
        assertEquals(List.of("Players: 0, entities: 0, block entities: 0, loaded chunks: 49"), run(server, "spark health"));
        // Completion goes through the server's own console sender; of the three subcommands only
        // tps begins with t.
        assertEquals(List.of("tps"), server.getCommandRegistry().complete(new CloudCommandSourceStack(server, server.getConsoleSender()), "spark t"));
        server.close();
    }

    @Test
    void aDisabledProfilerSaysSo() throws Exception {
        Files.createDirectories(this.directory.resolve("config"));
        // A first server is built and closed only so that the default configuration file exists to
        // be edited.
        CloudServer first = new CloudServer(new ServerFileLayout(this.directory, this.directory.resolve("levels")), Map.of());
        first.close();
        Path global = this.directory.resolve("config/cloudburst-global.yml");
        // String.replace changes every occurrence of the text in the file, not just the first.
        Files.writeString(global, Files.readString(global).replace("enabled: true", "enabled: false"));

        // The new server reads the edited file from the same directory.
        CloudServer server = start();
        assertEquals(List.of("The spark profiler is disabled."), run(server, "spark tps"));
        server.close();
    }
}
