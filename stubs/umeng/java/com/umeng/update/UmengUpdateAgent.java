// Stand-in for the Umeng update SDK (com.umeng.update, a discontinued vendor SDK not served by any registry here): there is no
// update service here, so every check reports "no update" (status 1).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;
    private static UmengUpdateListener sUpdateListener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = sUpdateListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }

    /** Only called for an available update, which never comes here. */
    public static void showUpdateDialog(Context context, UpdateResponse updateResponse) {
    }
}
