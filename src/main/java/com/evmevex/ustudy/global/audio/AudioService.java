package com.evmevex.ustudy.global.audio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds the player of the walkman and the practice lists. Whoever binds gets the AudioDelegate2
 * itself as the binder; the player is released when the last one unbinds.
 */
public class AudioService extends Service {
    private AudioDelegate2 mAudioDelegate;

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioDelegate = new AudioDelegate2(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAudioDelegate;
    }

    @Override
    public void onDestroy() {
        mAudioDelegate.release();
        super.onDestroy();
    }
}
