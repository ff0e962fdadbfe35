package org.dravavex.api.scheduler;

import java.util.function.Consumer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.plugin.PluginContainer;

/**
 * Runs tasks on the primary thread.
 */
public interface GlobalScheduler {

    /**
     * Runs the task at the start of the tick that many ticks from now, on behalf of the plugin or,
     * with none, of the server.
     */
    ScheduledTask runDelayed(@Nullable PluginContainer owner, Consumer<ScheduledTask> task, long delayTicks);
}
