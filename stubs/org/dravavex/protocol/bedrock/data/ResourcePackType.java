// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data;

/**
 * The kind of a resource pack.
 */
public enum ResourcePackType {
    RESOURCES
}
