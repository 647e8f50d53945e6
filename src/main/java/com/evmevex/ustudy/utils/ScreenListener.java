/*
 * Relays the system's screen-on, screen-off and user-present broadcasts to a single
 * ScreenStateListener. begin stores the listener, then registers the inner receiver for those
 * three actions, and unregisterListener removes it. The receiver reads the listener field each
 * time a broadcast arrives.
 */
package com.evmevex.ustudy.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Tells when the screen goes on or off and when the user unlocks it.
 */
public class ScreenListener {
    private final Context mContext;
    /**
     * One receiver for the object's whole life, so unregisterListener removes the same instance
     * that begin registered.
     */
    private final ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();
    private ScreenStateListener mScreenStateListener;

    public ScreenListener(Context context) {
        mContext = context;
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only these three actions pass the filter set up in begin, so nothing else reaches
            // here.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mScreenStateListener.onUserPresent();
            }
        }
    }

    public void begin(ScreenStateListener listener) {
        // Set before registering, so the first broadcast already finds a listener.
        mScreenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Only system broadcasts are heard. An app targeting Android 14 must say the receiver is not
        // for other apps (the flag exists from Android 13).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mScreenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mScreenReceiver, filter);
        }
    }

    public void unregisterListener() {
        // Needs an earlier begin: Android throws IllegalArgumentException when asked to unregister
        // a receiver that is not registered.
        mContext.unregisterReceiver(mScreenReceiver);
    }
}
