/*
 * Converts a firework explosion to and from an NBT compound. Colors and fade colors are stored as
 * byte arrays with one dye-data byte per color, alongside the shape's network id and the flicker
 * and trail flags.
 */
package org.dravavex.server.item.serializer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.util.data.DyeColor;
import org.dravavex.api.util.data.FireworkData;
import org.dravavex.nbt.NbtMap;

@UtilityClass
public final class FireworkExplosionCodec {
    public static NbtMap encode(FireworkData.Explosion explosion) {
        return NbtMap.builder()
                .putByte("FireworkType", explosion.shape().networkId())
                .putByteArray("FireworkColor", palette(explosion.colors()))
                .putByteArray("FireworkFade", palette(explosion.fades()))
                .putBoolean("FireworkFlicker", explosion.flicker())
                .putBoolean("FireworkTrail", explosion.trail())
                .build();
    }

    /**
     * customColor is not part of the compound, so the caller supplies it. Missing flag and type
     * bytes default to 0, which reads as false and as the shape for network id 0.
     */
    public static FireworkData.Explosion decode(NbtMap tag, int customColor) {
        return new FireworkData.Explosion(
                palette(tag.getByteArray("FireworkColor")),
                palette(tag.getByteArray("FireworkFade")),
                tag.getByte("FireworkFlicker", (byte) 0) != 0,
                tag.getByte("FireworkTrail", (byte) 0) != 0,
                FireworkData.Shape.fromNetworkId(tag.getByte("FireworkType", (byte) 0)), customColor);
    }

    /**
     * Order is kept: [RED, BLUE] writes RED's dye data followed by BLUE's.
     */
    private static byte[] palette(List<DyeColor> colors) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(colors.size());
        // ByteArrayOutputStream.write keeps only the low 8 bits of each dye-data value.
        colors.forEach(color -> bytes.write(color.getDyeData()));
        return bytes.toByteArray();
    }

    private static List<DyeColor> palette(byte[] bytes) {
        List<DyeColor> colors = new ArrayList<>(bytes.length);
        for (byte data : bytes) colors.add(DyeColor.getByDyeData(data));
        // The returned list is unmodifiable, so a decoded explosion's color lists cannot be
        // changed later.
        return List.copyOf(colors);
    }
}
