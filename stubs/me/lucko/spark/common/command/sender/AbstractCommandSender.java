// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common.command.sender;

/**
 * A sender that wraps the host's own sender object.
 */
public abstract class AbstractCommandSender<S> implements CommandSender {

    protected final S delegate;

    public AbstractCommandSender(S delegate) {
        this.delegate = delegate;
    }
}
