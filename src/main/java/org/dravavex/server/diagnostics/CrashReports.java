/*
 * Builds a plain-text crash report for one failed thread and saves it in a given directory,
 * returning the new file's path. The report holds the time, the thread name, the stack trace,
 * runtime details appended by RuntimeDiagnostics and a thread dump from ThreadDump.
 */
package org.dravavex.server.diagnostics;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.UUID;

import lombok.experimental.UtilityClass;

import org.dravavex.server.persistence.AtomicFiles;

@UtilityClass
public final class CrashReports {

    /**
     * Using UTC with Locale.ROOT keeps file names independent of the host's time zone and
     * language.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss", Locale.ROOT)
            .withZone(ZoneOffset.UTC);

    public static Path write(Path directory, Thread thread, Throwable failure) throws IOException {
        Instant now = Instant.now();

        StringWriter trace = new StringWriter();
        failure.printStackTrace(new PrintWriter(trace));

        StringBuilder report = new StringBuilder(4096);
        report.append("# Crash report\n");
        report.append("Time: ").append(now).append('\n');
        report.append("Thread: ").append(thread.getName()).append('\n');
        report.append("\n# Failure\n").append(trace);
        RuntimeDiagnostics.append(report);
        report.append("\n# Thread dump\n").append(ThreadDump.capture());

        // The random UUID keeps names distinct when two crashes fall in the same second.
        Path file = directory.resolve("crash-" + FILE_TIME.format(now) + "-" + UUID.randomUUID() + "-server.txt");
        AtomicFiles.write(file, report.toString());
        return file;
    }
}
