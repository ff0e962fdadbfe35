// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common.command;

import java.util.List;

/**
 * A profiler command: its labels (the first is the primary one) and the sub-commands it accepts.
 */
public record Command(List<String> aliases, List<ArgumentInfo> arguments, boolean allowSubCommand) {

    public String primaryAlias() {
        return this.aliases.getFirst();
    }

    /** One accepted argument, named after its sub-command (never null). */
    public record ArgumentInfo(String subCommandName) {
    }
}
