// Stand-in for the NetherNet transport library: only the members this server calls.
package org.dravavex.netty.channel.nethernet.signaling;

import io.netty.handler.codec.http.HttpResponseStatus;

/**
 * Why a join request was refused, as the HTTP status its signaling answer carries.
 */
public record JoinRefusal(HttpResponseStatus status) {

    public static final JoinRefusal REJECTED = new JoinRefusal(HttpResponseStatus.FORBIDDEN);
}
