package com.evmevex.ustudy.global.Activity;

import android.content.Context;

import com.evmevex.ustudy.YyxxApplication;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

/**
 * Casts what plays to the TV chosen in SearchTVActivity (YyxxApplication.lelinkServiceInfo).
 * type is 101 for audio, 102 for video.
 */
public class TVManager {
    private final Context mContext;

    public TVManager(Context context) {
        mContext = context;
    }

    /**
     * Does nothing while no TV is chosen. The Lelink stand-in finds no TVs, so none can be chosen
     * here and nothing is cast.
     */
    public void playOnTV(String url, int type) {
        LelinkServiceInfo tv = YyxxApplication.getInstance().getLelinkServiceInfo(mContext);
        if (tv == null) {
            return;
        }
    }
}
