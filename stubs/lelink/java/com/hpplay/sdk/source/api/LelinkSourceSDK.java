// Stand-in for the Lelink casting SDK (com.hpplay.sdk.source, a vendor SDK not served by any registry here): binding succeeds
// locally; there is no casting service here, so a search for TVs finds none.
package com.hpplay.sdk.source.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;

public class LelinkSourceSDK {
    private static final LelinkSourceSDK sInstance = new LelinkSourceSDK();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IBrowseListener mBrowseListener;

    private LelinkSourceSDK() {
    }

    public static LelinkSourceSDK getInstance() {
        return sInstance;
    }

    public void bindSdk(Context context, String appId, String appSecret, final IBindSdkListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBindCallback(true);
                }
            }
        });
    }

    public void setBrowseResultListener(IBrowseListener listener) {
        mBrowseListener = listener;
    }

    public void startBrowse() {
        final IBrowseListener listener = mBrowseListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBrowse(IBrowseListener.BROWSE_SUCCESS, new ArrayList<LelinkServiceInfo>());
                }
            }
        });
    }

    public void stopBrowse() {
    }
}
