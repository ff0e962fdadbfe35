/*
 * Appends a runtime section to a crash report being built, listing the JVM name and version, the
 * operating system name, version and architecture, the processor count, and heap use.
 */
package org.dravavex.server.diagnostics;

import lombok.experimental.UtilityClass;

/**
 * The runtime section of a crash report.
 */
@UtilityClass
public class RuntimeDiagnostics {

    public void append(StringBuilder report) {
        Runtime runtime = Runtime.getRuntime();
        // The leading newline starts the section on a fresh line. Memory figures are bytes shifted
        // right by 20, that is whole mebibytes rounded down; used is total minus free, so
        // 536870912 total and 134217728 free prints 384/512.
        report.append("\n# Runtime\n")
                .append("Java: ").append(System.getProperty("java.vm.name")).append(' ')
                .append(Runtime.version()).append('\n')
                .append("OS: ").append(System.getProperty("os.name")).append(' ')
                .append(System.getProperty("os.version")).append(" (").append(System.getProperty("os.arch"))
                .append(")\n")
                .append("Processors: ").append(runtime.availableProcessors()).append('\n')
                .append("Memory: ").append((runtime.totalMemory() - runtime.freeMemory()) >> 20).append('/')
                .append(runtime.totalMemory() >> 20).append(" MB (max ").append(runtime.maxMemory() >> 20)
                .append(" MB)\n");
    }
}
