package org.dravavex.server.item.data.serializer;

import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.item.data.BannerData;
import org.dravavex.api.util.data.BannerPattern;
import org.dravavex.api.util.data.DyeColor;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;

/**
 * Writes a banner's design as its tags hold it: {@code Type}, {@code Base} (the dye data of its
 * colour) and, when it has any, {@code Patterns}, each a {@code Pattern} code and a {@code Color}.
 */
@UtilityClass
public class BannerDataSerializer {

    public static void write(NbtMapBuilder tag, BannerData data) {
        tag.putInt("Type", data.getType());
        tag.putInt("Base", data.getBase().getDyeData());
        if (data.getPatterns().isEmpty()) {
            tag.remove("Patterns");
            return;
        }
        List<NbtMap> patterns = new ArrayList<>();
        for (BannerPattern pattern : data.getPatterns()) {
            patterns.add(NbtMap.builder()
                    .putString("Pattern", pattern.type().getName())
                    .putInt("Color", pattern.color().getDyeData())
                    .build());
        }
        tag.putList("Patterns", NbtType.COMPOUND, patterns);
    }

    /**
     * The design the tags hold; a pattern of an unknown code is left out.
     */
    public static BannerData read(NbtMap tag) {
        List<BannerPattern> patterns = new ArrayList<>();
        for (NbtMap pattern : tag.getList("Patterns", NbtType.COMPOUND)) {
            BannerPattern.Type type = BannerPattern.Type.getByName(pattern.getString("Pattern"));
            if (type != null) {
                patterns.add(new BannerPattern(type, DyeColor.getByDyeData(pattern.getInt("Color"))));
            }
        }
        return BannerData.of(tag.getInt("Type"), DyeColor.getByDyeData(tag.getInt("Base")), patterns);
    }
}
