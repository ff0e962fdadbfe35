/*
 * Handles uncaught thread exceptions by logging them and writing a crash report into a fixed
 * directory; a failure to write the report is logged rather than thrown. The static dispatch
 * routes a failure to the JVM's default handler, falling back to a plain log entry when none is
 * set.
 */
package org.dravavex.server.diagnostics;

import java.nio.file.Path;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class ServerExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Path reports;

    public ServerExceptionHandler(Path reports) {
        this.reports = Objects.requireNonNull(reports, "reports");
    }

    public static void dispatch(Thread thread, Throwable failure) {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler != null) {
            handler.uncaughtException(thread, failure);
        } else {
            log.error("Uncaught exception in thread {}", thread.getName(), failure);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable failure) {
        log.error("Uncaught exception in thread {}", thread.getName(), failure);
        // Catching Exception here keeps a report failure from escaping the handler itself.
        try {
            Path report = CrashReports.write(this.reports, thread, failure);
            log.error("Crash report saved to {}", report);
        }
        catch (Exception reportFailure) {
            log.error("Unable to write crash report in {}", this.reports, reportFailure);
        }
    }
}
