package org.dravavex.api.block;

/**
 * The sound a note block makes, chosen by the block under it.
 */
public enum NoteBlockInstrument {
    HARP,
    BASEDRUM,
    SNARE,
    HAT,
    BASS,
    BELL,
    FLUTE,
    CHIME,
    GUITAR,
    XYLOPHONE,
    IRON_XYLOPHONE,
    COW_BELL,
    DIDGERIDOO,
    BIT,
    BANJO,
    PLING,
    SKELETON,
    WITHER_SKELETON,
    ZOMBIE,
    CREEPER,
    PIGLIN,
    DRAGON,
    CUSTOM_HEAD,
    TRUMPET,
    TRUMPET_EXPOSED,
    TRUMPET_WEATHERED,
    TRUMPET_OXIDIZED;

    /**
     * Whether the note block's pitch changes the sound: true but for the mob heads.
     */
    public boolean isTunable() {
        return switch (this) {
            case SKELETON, WITHER_SKELETON, ZOMBIE, CREEPER, PIGLIN, DRAGON, CUSTOM_HEAD -> false;
            default -> true;
        };
    }
}
