/*
 * Plays the walkman track list through the bound AudioService. init binds the service, and once
 * the binder arrives the delegate is set to LOOP mode and given the status listener, and then the
 * caller's AudioServiceConnection is notified. setMp3List copies the contents and book info
 * published by EnWalkmanInfoRepository and hands the tracks to the delegate. start, playNext and
 * playPrevious pick an index, set the loop range and select that index. setAudioStatusListener
 * must run before init, because the listener is only registered when the service connects.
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
import com.evmevex.ustudy.model.english.EnWalkmanInfo;
import com.evmevex.ustudy.model.english.EnWalkmanInfoRepository;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentEnWalkmanAudioPresenter {

    /**
     * activity
     */
    private Activity mActivity;

    private String TAG = "WalkmanPresenter";
    /**
     * Set the first time the network check in start finds no local file; nothing here resets it,
     * so later starts skip the check for this presenter's lifetime.
     */
    private boolean isCan4gPlay = false;

    /**
     * 教材随身听信息
     */
    private EnWalkmanInfo textbooksWalkmanInfo;
    private List<EnWalkmanInfo.Contents> contents = new ArrayList<>();


    /**
     * 播放接口
     */
    private AudioDelegate2 mAudioDelegate;

    /**
     * 播放状态监听
     */
    private AudioStatusListener mAudioStatusListener;

    /**
     * 播放服务回调
     */
    private AudioServiceConnection mAudioServiceConnection;


    /**
     * 列表是否循环
     */
    private boolean mIsListLoop = true;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // mAudioDelegate stays null until this runs, and bindService is asynchronous, so
            // callers wait for AudioServiceConnection.onServiceConnected before calling
            // setMp3List, start or getCurrentPlayPosition.
            mAudioDelegate = (AudioDelegate2) service;

            // 设置为循环播放
            mAudioDelegate.setPlayMode(AudioPlayMode.LOOP);
            mAudioDelegate.addAudioStatusListener(mAudioStatusListener);

            mAudioServiceConnection.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public void setAudioStatusListener(AudioStatusListener mAudioStatusListener) {
        this.mAudioStatusListener = mAudioStatusListener;
    }

    public int getCurrentPlayPosition(){
        return mAudioDelegate.getCurrentMp3Index();
    }

    public interface AudioServiceConnection {
        /**
         * bindService()方法是异步调用，所以需要绑定服务在设定数据
         */
        void onServiceConnected();
    }

    /**
     * Uses the parent activity when there is one, so init and destroy bind and unbind on the same
     * Activity instance.
     */
    public FragmentEnWalkmanAudioPresenter(Activity context) {
        if (context.getParent() != null) {
            mActivity = context.getParent();
        } else {
            mActivity = context;
        }
    }

    public void init(AudioServiceConnection mAudioServiceConnection) {
        this.mAudioServiceConnection = mAudioServiceConnection;
        Intent intent = new Intent(mActivity, AudioService.class);
        mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void setIsListLoop(boolean isListLoop) {
        this.mIsListLoop = isListLoop;

        if (isListLoop) {
            // In list mode both bounds are -1, the same values start passes; otherwise the range
            // comes from the item now playing, e.g. index 5 whose item holds first 3 and last 7
            // passes 3, 7.
            mAudioDelegate.setIndexWhenLoop(-1, -1);
        } else {
            mAudioDelegate.setIndexWhenLoop(contents.get(mAudioDelegate.getCurrentMp3Index()).currentUnitFirstIndex, contents.get(mAudioDelegate.getCurrentMp3Index()).currentUnitLastIndex);
        }
    }

    public boolean isListLoop() {
        return mIsListLoop;
    }


    public void setMp3List(List<? extends MP3> list) {
        // Contents and book info come from the repository, not from list, so the data presenter
        // must have filled it first; list only goes to the delegate.
        contents = EnWalkmanInfoRepository.getInstance().getContents();
        textbooksWalkmanInfo = EnWalkmanInfoRepository.getInstance().getWalkmanInfo();
        mAudioDelegate.setMp3List(list);
    }


    public void playNext() {
        // Wraps only in list mode: with 10 items at index 9 it calls start(0), while in single
        // mode start(10, false) fails the size check and shows the empty-unit toast.
        if (mIsListLoop && contents != null && mAudioDelegate.getCurrentMp3Index() >= contents.size() - 1) {
            start(0);
        } else {
            start(mAudioDelegate.getCurrentMp3Index() + 1, false);
        }
    }

    public void playPrevious() {
        // In list mode index 0 has no previous track, so the call is ignored.
        if (mIsListLoop && mAudioDelegate.getCurrentMp3Index() <= 0) {
            return;
        }
        start(mAudioDelegate.getCurrentMp3Index() - 1, false);
    }


    public void start(int position) {
        start(position, true);
    }

    /**
     * When isExecSetIndexWhenLoop is true, the single-mode loop range is reset to this position's
     * bounds. When false, as in next and previous, the range is left unchanged.
     */
    public void start(int position, boolean isExecSetIndexWhenLoop) {
        if (contents != null && contents.size() > position) {

            // 非WiFi网络下且本地无缓存文件时，允许使用移动网络播放
            if (!isCan4gPlay && position >= 0 && CommonTools.isNetworkAvailable(mActivity) && CommonTools.getNetWorkType(mActivity) != 1) {
                String nativeUri = StringUtil.translateUrl2NativeUri(contents.get(position).voiceUrl, textbooksWalkmanInfo.data.modules.get(0).bookId, contents.get(position).unitName);
                if (!new File(nativeUri).exists()) {
                    isCan4gPlay = true;
                    start(position, isExecSetIndexWhenLoop);
                    return;
                }
            }

            // Single mode sets the item's bounds only on a direct start, so next and previous keep
            // the range chosen earlier.
            if (mIsListLoop) {
                mAudioDelegate.setIndexWhenLoop(-1, -1);
            } else {
                if (isExecSetIndexWhenLoop) {
                    mAudioDelegate.setIndexWhenLoop(contents.get(position).currentUnitFirstIndex,
                            contents.get(position).currentUnitLastIndex);
                }
            }

            mAudioDelegate.selectAudio(position);
        } else {
            Toast.makeText(mActivity, "该单元没有内容", Toast.LENGTH_SHORT).show();
        }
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

        // mActivity is nulled after unbinding, so init or start on this instance would fail; a new
        // presenter is needed.
        mActivity.unbindService(mConnection);
        mActivity = null;
    }
}
