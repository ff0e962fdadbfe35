package org.dravavex.api.blockentity;

import org.dravavex.api.item.data.BannerData;

/**
 * A standing or wall banner: its base colour and patterns.
 */
public interface Banner extends BlockEntity {

    BannerData getBannerData();

    void setBannerData(BannerData data);
}
