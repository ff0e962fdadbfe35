package org.dravavex.api.item.data;

import java.util.List;

import lombok.Value;

import org.dravavex.api.util.data.BannerPattern;
import org.dravavex.api.util.data.DyeColor;

/**
 * A banner's design: its type (1 for an ominous banner), base colour and pattern layers.
 */
@Value(staticConstructor = "of")
public class BannerData {
    int type;
    DyeColor base;
    List<BannerPattern> patterns;
}
