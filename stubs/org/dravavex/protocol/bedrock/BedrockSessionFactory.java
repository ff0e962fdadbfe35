// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock;

/**
 * Makes the session of a peer's sub-client.
 */
@FunctionalInterface
public interface BedrockSessionFactory {

    BedrockServerSession createSession(BedrockPeer peer, int subClientId);
}
