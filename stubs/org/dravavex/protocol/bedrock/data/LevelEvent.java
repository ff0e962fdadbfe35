// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data;

/**
 * Level events (particles and sounds) by name.
 */
public enum LevelEvent {
    PARTICLE_CROP_GROWTH,
    PARTICLE_DESTROY_ARMOR_STAND,
    PARTICLE_DESTROY_BLOCK,
    PARTICLE_EXPLOSION,
    PARTICLE_POTION_SPLASH,
    PARTICLE_TRIAL_SPAWNER_EJECTING,
    SOUND_ARMOR_STAND_BREAK,
    SOUND_ARMOR_STAND_HIT,
    SOUND_ARMOR_STAND_LAND,
    SOUND_ARMOR_STAND_PLACE,
    SOUND_ITEMFRAME_BREAK,
    SOUND_ITEMFRAME_ITEM_ADD
}
