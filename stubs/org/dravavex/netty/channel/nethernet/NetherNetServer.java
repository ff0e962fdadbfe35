// Stand-in for the NetherNet transport library: plain TCP instead of WebRTC data channels found
// through signaling (neither is rebuilt here).
package org.dravavex.netty.channel.nethernet;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;

import lombok.extern.log4j.Log4j2;

import org.dravavex.netty.channel.nethernet.config.NetherServerThrottle;

/**
 * Accepts TCP connections on an address as its child channels. Each new connection is a join
 * request: the throttle is asked for its source address, a refusal closes it, and an admitted
 * one gets the child handler (typically a ChannelInitializer) and is reported to the throttle
 * when it closes.
 */
@Log4j2
public final class NetherNetServer implements AutoCloseable {

    private final EventLoopGroup bossGroup;
    private final EventLoopGroup workerGroup;
    private final Channel channel;

    private NetherNetServer(EventLoopGroup bossGroup, EventLoopGroup workerGroup, Channel channel) {
        this.bossGroup = bossGroup;
        this.workerGroup = workerGroup;
        this.channel = channel;
    }

    /**
     * Binds the address, waiting until it is bound.
     */
    public static NetherNetServer bind(InetSocketAddress address, NetherServerThrottle throttle, ChannelHandler childHandler)
            throws InterruptedException {
        EventLoopGroup bossGroup = new MultiThreadIoEventLoopGroup(1, NioIoHandler.newFactory());
        EventLoopGroup workerGroup = new MultiThreadIoEventLoopGroup(NioIoHandler.newFactory());
        try {
            Channel channel = new ServerBootstrap()
                    .group(bossGroup, workerGroup)
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<>() {
                        @Override
                        protected void initChannel(Channel child) {
                            InetSocketAddress source = (InetSocketAddress) child.remoteAddress();
                            if (!throttle.accept(source)) {
                                log.debug("Refused the connection from {}", source);
                                child.close();
                                return;
                            }
                            child.closeFuture().addListener(future -> throttle.closed(source));
                            child.pipeline().addLast(childHandler);
                        }
                    })
                    .bind(address)
                    .sync()
                    .channel();
            return new NetherNetServer(bossGroup, workerGroup, channel);
        } catch (Throwable e) {
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
            throw e;
        }
    }

    public InetSocketAddress getLocalAddress() {
        return (InetSocketAddress) this.channel.localAddress();
    }

    /**
     * Stops listening and closes every connection, waiting until they are closed.
     */
    @Override
    public void close() {
        this.channel.close().syncUninterruptibly();
        this.workerGroup.shutdownGracefully().syncUninterruptibly();
        this.bossGroup.shutdownGracefully().syncUninterruptibly();
    }
}
