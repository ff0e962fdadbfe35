// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data;

/**
 * A compression a batch can be sent with.
 */
public interface CompressionAlgorithm {
}
