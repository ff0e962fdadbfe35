/*
 * Converts a skin to and from a compound of four keys. When reading, a missing id falls back to an
 * empty string and a missing width or height to zero. The image bytes are read with getByteArray,
 * with no default given.
 */
package org.dravavex.server.nbt.serializer;

import lombok.experimental.UtilityClass;

import org.dravavex.api.player.skin.Skin;
import org.dravavex.nbt.NbtMap;

/**
 * A skin as a compound: its id, image size and image bytes.
 */
@UtilityClass
public class SkinNbt {

    public NbtMap toNbt(Skin skin) {
        return NbtMap.builder()
                .putString("SkinId", skin.skinId())
                .putInt("SkinImageWidth", skin.width())
                .putInt("SkinImageHeight", skin.height())
                .putByteArray("SkinData", skin.data())
                .build();
    }

    public Skin fromNbt(NbtMap tag) {
        return new Skin(tag.getString("SkinId", ""), tag.getInt("SkinImageWidth", 0), tag.getInt("SkinImageHeight", 0),
                tag.getByteArray("SkinData"));
    }
}
