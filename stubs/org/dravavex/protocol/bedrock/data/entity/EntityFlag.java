// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.entity;

/**
 * Entity flags, sent with the entity's metadata.
 */
public enum EntityFlag {
    BABY,
    ENCHANTED,
    IN_LOVE,
    LINGERING,
    SHAKING
}
