/*
 * Controls playback of the walkman items through a bound AudioService, whose binder is used as an
 * AudioDelegate2. init binds the service. The connection callback then stores the delegate,
 * switches it to LOOP mode, adds the status listener given earlier and notifies the caller; only
 * after that may setMp3List, start or the other playback methods be used. Item data and unit
 * bounds come from EnWalkmanInfoRepository. In list loop the delegate gets no range (-1, -1); in
 * unit loop it gets the current unit's first and last index. destroy stops the audio, unbinds and
 * clears the listeners.
 */
package com.evmevex.ustudy.ui.english.walkman.presenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.widget.Toast;

import com.evmevex.ustudy.global.audio.AudioDelegate2;
import com.evmevex.ustudy.global.audio.AudioPlayMode;
import com.evmevex.ustudy.global.audio.AudioService;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.global.audio.MP3;
import com.evmevex.ustudy.model.english.EnWalkmanInfo;
import com.evmevex.ustudy.model.english.EnWalkmanInfoRepository;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放相关
 */
public class EnWalkmanAudioPresenter {
    private Activity mActivity;
    private AudioDelegate2 mAudioDelegate;
    private AudioServiceConnection mAudioServiceConnection;
    private String TAG = "WalkmanPresenter";

    /**
     * Set to true the first time a start on a non-wifi network finds no local file; after that the
     * network check is skipped.
     */
    private boolean isCan4gPlay = false;
    private EnWalkmanInfo textbooksWalkmanInfo;
    private List<EnWalkmanInfo.Contents> contents = new ArrayList<>();

    private boolean mIsListLoop = true;


    private AudioStatusListener mAudioStatusListener;

    /**
     * When the activity is embedded in a parent activity, the parent is kept, so binding and
     * toasts go through the parent.
     */
    public EnWalkmanAudioPresenter(Activity activity) {
        if (activity.getParent() != null) {
            this.mActivity = activity.getParent();
        } else {
            this.mActivity = activity;
        }
    }

    /**
     * Must be set before init's connection completes, because the listener is added to the
     * delegate only in onServiceConnected.
     */
    public void setAudioStatusListener(AudioStatusListener audioStatusListener) {
        this.mAudioStatusListener = audioStatusListener;
    }

    /**
     * Reads from the delegate, so it may only be called after the service has connected.
     */
    public int getCurrentPlayPosition() {
        return mAudioDelegate.getCurrentMp3Index();
    }


    public void init(AudioServiceConnection connection) {
        mAudioServiceConnection = connection;
        Intent i = new Intent(mActivity, AudioService.class);
        mActivity.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void setIsListLoop(boolean mIsListLoop) {
        this.mIsListLoop = mIsListLoop;
        if (mIsListLoop) {
            mAudioDelegate.setIndexWhenLoop(-1, -1);
        } else {
            // Uses the unit bounds stored on the item now playing, so the loop range is that
            // item's unit. This needs a non-empty contents list.
            mAudioDelegate.setIndexWhenLoop(contents.get(mAudioDelegate.getCurrentMp3Index()).currentUnitFirstIndex
                    , contents.get(mAudioDelegate.getCurrentMp3Index()).currentUnitLastIndex);
        }
    }

    public boolean isListLoop() {
        return this.mIsListLoop;
    }

    public void setMp3List(List<? extends MP3> mp3List) {
        // The mp3 list goes to the delegate as given, while contents and book info are reloaded
        // from the repository. Index-based calls assume both hold the same items in the same
        // order.
        contents = EnWalkmanInfoRepository.getInstance().getContents();
        textbooksWalkmanInfo = EnWalkmanInfoRepository.getInstance().getWalkmanInfo();
        mAudioDelegate.setMp3List(mp3List);
    }

    public void playNext() {
        // In list loop, the last item wraps to 0: with 10 items, index 9 goes to start(0).
        // Otherwise the next index starts without changing the loop range, and going past the end
        // shows the empty-unit toast.
        if (mIsListLoop && contents != null && mAudioDelegate.getCurrentMp3Index() >= contents.size() - 1) {
            start(0);
        } else {
            start(mAudioDelegate.getCurrentMp3Index() + 1, false);
        }
    }


    public void playPrevious() {
        // In list loop, previous at the first item does nothing rather than wrap.
        if (mIsListLoop && mAudioDelegate.getCurrentMp3Index() <= 0) {
            return;
        } else {
            start(mAudioDelegate.getCurrentMp3Index() - 1, false);
        }
    }

    public void start(int i) {
        // Treated as a user click, so in unit loop the range is reset to the target item's unit.
        start(i, true);
    }

    public void start(int position, boolean isClickBtn) {
        // Only the upper bound is checked here. A negative position (previous in unit loop) is
        // let through on purpose; selectAudio wraps it within the unit.
        if (contents == null || contents.size() <= position) {
            Toast.makeText(mActivity, "该单元没有内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Once isCan4gPlay is set it stays true for this presenter. The retry keeps isClickBtn, and
        // -1 (previous in unit loop) skips the cache lookup; selectAudio wraps it in the unit.
        if (!isCan4gPlay && position >= 0 && CommonTools.isNetworkAvailable(mActivity)) {
            if (CommonTools.getNetWorkType(mActivity) != ConnectivityManager.TYPE_WIFI) {
                // Builds the expected local file path from the item's voice URL, the first
                // module's bookId and the unit name.
                String path = StringUtil.translateUrl2NativeUri(contents.get(position).voiceUrl,
                        textbooksWalkmanInfo.data.modules.get(0).bookId, contents.get(position).unitName);
                File f = new File(path);
                if (!f.exists()) { // 非wifi网络且本地文件不存在
                    this.isCan4gPlay = true;
                    start(position, isClickBtn);
                    return;
                }
            }

        }
        // In unit loop only a click resets the range; next and previous keep the current unit's
        // bounds.
        if (mIsListLoop) {
            mAudioDelegate.setIndexWhenLoop(-1, -1);
        } else if (isClickBtn) {
            mAudioDelegate.setIndexWhenLoop(contents.get(position).currentUnitFirstIndex
                    , contents.get(position).currentUnitLastIndex);
        }
        mAudioDelegate.selectAudio(position);

    }

    public void stop() {
        mAudioDelegate.stopAudio();
    }

    public void destroy() {
        if (mAudioDelegate != null) {
            mAudioDelegate.stopAudio();
        }
        // Unbinding uses the same connection object that init passed to bindService.
        mActivity.unbindService(mConnection);
        mActivity = null;
        if (mAudioDelegate != null) {
            mAudioDelegate.clearAudioStatusListener();
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service's binder is expected to implement AudioDelegate2.
            mAudioDelegate = (AudioDelegate2) service;
            mAudioDelegate.setPlayMode(AudioPlayMode.LOOP);
            mAudioDelegate.addAudioStatusListener(mAudioStatusListener);
            mAudioServiceConnection.onServiceConnected();
        }
    };

    public interface AudioServiceConnection {
        void onServiceConnected();
    }
}
