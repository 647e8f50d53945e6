/*
 * Drives audio playback of a textbook's content list through a bound AudioService. init binds the
 * service, and only after onServiceConnected has run may the other methods that use mAudioDelegate
 * be called. setMp3List pulls the content list and book info from CnWalkmanInfoRepository, so the
 * data presenter must have filled that repository first. Playback either loops over the whole list
 * or stays inside the current unit's index range. start can also check for a cached local file
 * before it selects a track.
 */
package com.evmevex.ustudy.ui.home.presenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.evmevex.ustudy.global.audio.AudioDelegate2;
import com.evmevex.ustudy.global.audio.AudioPlayMode;
import com.evmevex.ustudy.global.audio.AudioService;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.global.audio.MP3;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfo;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfoRepository;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频控制逻辑类
 */
public class FragmentCnWalkmanAudioPresenter {

    private String TAG = "CnWalkmanAudioPresenter";
    private AudioDelegate2 mAudioDelegate;
    private Activity mActivity;
    /**
     * Only ever set to true, so after the first missing cached file the local-cache check is
     * skipped for the life of this presenter.
     */
    private boolean isCan4gPlay = false;
    private List<CnWalkmanInfo.Contents> contents;
    private AudioStatusListener mAudioStatusListener;
    private CnWalkmanInfo textbooksWalkmanInfo;

    private AudioServiceConnection mAudioServiceConnection;
    /**
     * True loops the whole list; false restricts looping to the current unit's first and last
     * indexes.
     */
    private boolean mIsListLoop = true; //是否为列表循环

    public interface AudioServiceConnection {
        void onServiceConnected();
    }

    public FragmentCnWalkmanAudioPresenter(Activity activity) {
        this.contents = new ArrayList<CnWalkmanInfo.Contents>();
        // When the activity is hosted inside a parent, the parent is used for binding and toasts.
        if (activity.getParent() != null) {
            mActivity = activity.getParent();
        } else {
            mActivity = activity;
        }

    }

    public void setAudioStatusListener(AudioStatusListener listener) {
        this.mAudioStatusListener = listener;
    }

    /**
     * Valid only after the service has connected, since mAudioDelegate is null until then.
     */
    public int getCurrentPlayPosition() {
        return mAudioDelegate.getCurrentMp3Index();
    }

    /**
     * The listener is stored first so onServiceConnected can notify it once binding completes.
     */
    public void init(AudioServiceConnection audioServiceConnection) {
        this.mAudioServiceConnection = audioServiceConnection;
        Intent intent = new Intent(mActivity, AudioService.class);
        mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void setIsListLoop(boolean isListLoop) {
        this.mIsListLoop = isListLoop;
        if (mIsListLoop){
            // Passing -1 for both bounds removes the unit restriction.
            mAudioDelegate.setIndexWhenLoop(-1, -1);
        }else {
            // Uses the unit bounds that analyzeData stored on the currently playing content item.
            mAudioDelegate.setIndexWhenLoop(contents.get(mAudioDelegate.getCurrentMp3Index()).currentUnitFirstIndex
                    , contents.get(mAudioDelegate.getCurrentMp3Index()).currentUnitLastIndex);
        }
    }

    public boolean isListLoop() {
        return mIsListLoop;
    }


    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service's binder is itself the playback delegate.
            mAudioDelegate = (AudioDelegate2) service;
            mAudioDelegate.setPlayMode(AudioPlayMode.LOOP);
            // mAudioStatusListener must be set before binding completes, or null is registered
            // here.
            mAudioDelegate.addAudioStatusListener(mAudioStatusListener);
            mAudioServiceConnection.onServiceConnected();


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public void setMp3List(List<? extends MP3> list) {
        contents = CnWalkmanInfoRepository.getInstance().getContents();
        textbooksWalkmanInfo = CnWalkmanInfoRepository.getInstance().getWalkmanInfo();
        mAudioDelegate.setMp3List(list);
    }

    public void playNext() {
        if (mIsListLoop) {
            // With list loop on, moving past the last item wraps around: with 5 contents, index 4
            // goes to start(0).
            if (contents != null && mAudioDelegate.getCurrentMp3Index() >= contents.size() - 1) {
                start(0);
                return;
            }
        }
        start(mAudioDelegate.getCurrentMp3Index() + 1, false);
    }

    public void playPrevious() {
        if (mIsListLoop) {
            // With list loop on, the first item has no previous item, so nothing happens.
            if (mAudioDelegate.getCurrentMp3Index() <= 0) {
                return;
            }
        }
        start(mAudioDelegate.getCurrentMp3Index() - 1, false);
    }

    public void start(int index) {
        start(index, true);
    }

    /**
     * isExecSetIndexWhenLoop is false for next and previous, so the unit range chosen at an
     * explicit start is kept while stepping.
     */
    private void start(int index, boolean isExecSetIndexWhenLoop) {
        if (contents == null) {
            Toast.makeText(mActivity, "该单元没有内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (contents.size() == 0) {
            return;
        }

        /**
         * 当用户选择不是wifi下播放并且有缓存的音频时用缓存播放,否则从网络播放
         */
        if (!isCan4gPlay) {
            if (CommonTools.isNetworkAvailable(mActivity)) {
                int netWorkType = CommonTools.getNetWorkType(mActivity);
                // For any network type other than 1 and an in-range index, a missing cached file
                // switches to network playback.
                if (netWorkType != 1 && index >= 0 && index < contents.size()) {
                    String nativePath = StringUtil.translateUrl2NativeUri(
                            contents.get(index).voiceUrl, textbooksWalkmanInfo.data.bookId, contents.get(index).unitName);
                    File nativeFile = new File(nativePath);
                    if (!nativeFile.exists()) {
                        // Setting the flag before recursing makes the retry skip this block, so
                        // the recursion goes only one level deep.
                        isCan4gPlay = true;
                        start(index, isExecSetIndexWhenLoop);
                        return;
                    }
                }
            }
        }

        if (mIsListLoop) {
            mAudioDelegate.setIndexWhenLoop(-1, -1);
        } else {
            // In single-unit mode, an explicit start resets the loop bounds to the selected item's
            // unit.
            if (isExecSetIndexWhenLoop) {
                mAudioDelegate.setIndexWhenLoop(contents.get(index).currentUnitFirstIndex, contents.get(index).currentUnitLastIndex);
            }
        }
        mAudioDelegate.selectAudio(index);
    }

    public void stop() {
        if (mAudioDelegate != null) {
            mAudioDelegate.stopAudio();
        }
    }

    public void destroy() {
        if (mAudioDelegate != null) {
            mAudioDelegate.stopAudio();
            mAudioDelegate.clearAudioStatusListener();
        }
        // Unbinding and nulling the activity make destroy the last call on this presenter.
        mActivity.unbindService(mConnection);
        mActivity = null;
    }

}
