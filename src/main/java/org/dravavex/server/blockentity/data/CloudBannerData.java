package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.util.data.BannerPattern;
import org.dravavex.api.util.data.DyeColor;

/**
 * A banner's design, stored as {@code Type}, {@code Base} (the dye data of its colour) and
 * {@code Patterns} (each a {@code Pattern} code and a {@code Color}).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CloudBannerData extends CloudBlockEntityData {

    @JsonProperty("Type")
    private int type;
    @JsonIgnore
    private DyeColor base = DyeColor.BLACK;
    /**
     * Null when the banner has no patterns.
     */
    @JsonIgnore
    private @Nullable List<BannerPattern> patterns;

    @JsonProperty("Base")
    private int baseData() {
        return this.base.getDyeData();
    }

    @JsonProperty("Base")
    private void baseData(int dyeData) {
        this.base = DyeColor.getByDyeData(dyeData);
    }

    @JsonProperty("Patterns")
    private @Nullable List<Layer> layers() {
        return this.patterns == null ? null : this.patterns.stream()
                .map(pattern -> new Layer(pattern.type().getName(), pattern.color().getDyeData()))
                .toList();
    }

    @JsonProperty("Patterns")
    private void layers(@Nullable List<Layer> layers) {
        // Layers of an unknown pattern are left out.
        List<BannerPattern> read = layers == null ? List.of() : layers.stream()
                .map(layer -> {
                    BannerPattern.Type type = BannerPattern.Type.getByName(layer.pattern());
                    return type == null ? null : new BannerPattern(type, DyeColor.getByDyeData(layer.color()));
                })
                .filter(Objects::nonNull)
                .toList();
        this.patterns = read.isEmpty() ? null : read;
    }

    private record Layer(@JsonProperty("Pattern") String pattern, @JsonProperty("Color") int color) {
    }
}
