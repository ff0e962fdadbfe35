/*
 * Builds a text dump of every live thread's stack from one getAllStackTraces snapshot.
 */
package org.dravavex.server.diagnostics;

import java.util.Map;

import lombok.experimental.UtilityClass;

/**
 * The stacks of every live thread, as text.
 */
@UtilityClass
public class ThreadDump {

    public String capture() {
        StringBuilder dump = new StringBuilder();
        // Threads come in the map's iteration order, unsorted.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            // Each block is the quoted name and state, then one indented line per frame, then a
            // blank line.
            dump.append('"').append(thread.getName()).append("\" ").append(thread.getState()).append('\n');
            for (StackTraceElement element : entry.getValue()) {
                dump.append("    at ").append(element).append('\n');
            }
            dump.append('\n');
        }
        return dump.toString();
    }
}
