// Stand-in for the NetherNet transport library: only the members this server calls.
package org.dravavex.netty.channel.nethernet.config;

import java.net.InetSocketAddress;

/**
 * Admits or refuses join requests by their source address; the transport asks it once for each
 * new connection and tells it when an admitted connection closes.
 */
public interface NetherServerThrottle {

    boolean accept(InetSocketAddress address);

    void closed(InetSocketAddress address);
}
