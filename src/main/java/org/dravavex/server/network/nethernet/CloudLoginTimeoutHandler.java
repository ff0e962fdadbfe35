/*
 * Closes a channel timeoutSeconds after it becomes active, unless CloudNetherNetPeer reports a
 * pending disconnect for it by then. The timer is scheduled once per handler instance. It is
 * cancelled when the channel goes inactive or the handler is removed from the pipeline, and
 * removing the handler is how a channel escapes the timeout.
 */
package org.dravavex.server.network.nethernet;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CloudLoginTimeoutHandler extends ChannelInboundHandlerAdapter {
    private final int timeoutSeconds;
    private ScheduledFuture<?> timeout;

    @Override
    public void channelActive(ChannelHandlerContext context) {
        // The null check keeps a second channelActive from scheduling a second timer.
        if (this.timeout == null) {
            this.timeout = context.executor().schedule(() -> {
                if (!CloudNetherNetPeer.hasPendingDisconnect(context.channel())) {
                    context.close();
                }
            }, this.timeoutSeconds, TimeUnit.SECONDS);
        }
        context.fireChannelActive();
    }

    @Override
    public void channelInactive(ChannelHandlerContext context) {
        cancelTimeout();
        context.fireChannelInactive();
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext context) throws Exception {
        cancelTimeout();
        super.handlerRemoved(context);
    }

    /**
     * cancel(false) does not interrupt a task that is already running. Clearing the field makes
     * repeated calls harmless.
     */
    private void cancelTimeout() {
        if (this.timeout != null) {
            this.timeout.cancel(false);
            this.timeout = null;
        }
    }
}
