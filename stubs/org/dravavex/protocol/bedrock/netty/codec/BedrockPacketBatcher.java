// Stand-in for the protocol library: gathers the packets written to a channel into batches.
package org.dravavex.protocol.bedrock.netty.codec;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.List;

import org.dravavex.protocol.bedrock.netty.BedrockBatchWrapper;
import org.dravavex.protocol.bedrock.netty.BedrockPacketWrapper;

/**
 * Holds each written BedrockPacketWrapper until the next flush, which writes them on as one
 * BedrockBatchWrapper; each write completes when its batch is written.
 */
public class BedrockPacketBatcher extends ChannelOutboundHandlerAdapter {

    public static final String NAME = "bedrock-packet-batcher";

    private final List<BedrockPacketWrapper> packets = new ArrayList<>();
    private final List<ChannelPromise> promises = new ArrayList<>();

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
        if (msg instanceof BedrockPacketWrapper packet) {
            this.packets.add(packet);
            this.promises.add(promise);
        } else {
            ctx.write(msg, promise);
        }
    }

    @Override
    public void flush(ChannelHandlerContext ctx) {
        if (!this.packets.isEmpty()) {
            BedrockBatchWrapper batch = new BedrockBatchWrapper();
            batch.getPackets().addAll(this.packets);
            List<ChannelPromise> waiting = List.copyOf(this.promises);
            this.packets.clear();
            this.promises.clear();
            ctx.write(batch).addListener((ChannelFuture future) -> waiting.forEach(promise -> {
                if (future.isSuccess()) {
                    promise.trySuccess();
                } else {
                    promise.tryFailure(future.cause());
                }
            }));
        }
        ctx.flush();
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) {
        this.promises.forEach(promise -> promise.tryFailure(new ClosedChannelException()));
        this.packets.clear();
        this.promises.clear();
    }
}
