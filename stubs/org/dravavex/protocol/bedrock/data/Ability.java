// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data;

/**
 * Player abilities as the client knows them.
 */
public enum Ability {
    BUILD,
    MINE,
    DOORS_AND_SWITCHES,
    OPEN_CONTAINERS,
    ATTACK_PLAYERS,
    ATTACK_MOBS,
    OPERATOR_COMMANDS,
    TELEPORT,
    INVULNERABLE,
    FLYING,
    MAY_FLY,
    INSTABUILD,
    MUTED,
    WORLD_BUILDER,
    NO_CLIP
}
