/*
 * Plays the walkman's audio list by binding to AudioService and driving the AudioDelegate2 that
 * the service returns. init starts the binding. Once connected, the delegate is put in LOOP mode
 * and given the status listener, and then the caller's AudioServiceConnection is told, after which
 * setMp3List and the play methods can be used. start, playNext and playPrevious choose an index.
 * In unit-loop mode they limit the delegate's looping to the first and last indexes of that item's
 * unit, read from the contents held by CnWalkmanInfoRepository.
 */
package com.evmevex.ustudy.ui.chinese.walkman.presenter;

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
import com.evmevex.ustudy.model.chinese.CnWalkmanInfo;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfoRepository;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：播放控制器
 */

public class CnWalkmanAudioPresenter {

    private String TAG = "CnWalkmanAudioPresenter";
    /**
     * Null until onServiceConnected runs; most methods below dereference it without a check, so
     * they need the service bound first.
     */
    private AudioDelegate2 mAudioDelegate;
    private AudioStatusListener mAudioStatusListener;
    private Activity mActivity;
    private boolean isCan4gPlay=false;
    private CnWalkmanInfo textbooksWalkmanInfo;
    /**
     * Replaced by the repository's list in setMp3List; delegate indexes are used to look items up
     * here, so both lists are taken to share one flat order.
     */
    private List<CnWalkmanInfo.Contents> contents=new ArrayList<>();
    private AudioServiceConnection mAudioServiceConnection;

    /**
     * When the activity is embedded in a parent, the parent is kept, so binding, unbinding and
     * toasts all go through it.
     */
    public CnWalkmanAudioPresenter(Activity activity) {
        if(activity.getParent()!=null){
            mActivity=activity.getParent();
        }else {
            mActivity=activity;
        }
    }

    public void setAudioStatusListener(AudioStatusListener audioStatusListener) {
        mAudioStatusListener = audioStatusListener;
    }

    /**
     * 获取当前播放mp3的索引
     *
     * @return
     */
    public int getCurrentPlayPosition() {
        return mAudioDelegate.getCurrentMp3Index();
    }

    public void init(AudioServiceConnection audioServiceConnection) {
        mAudioServiceConnection=audioServiceConnection;
        Intent intent = new Intent(mActivity, AudioService.class);
        mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    //循环模式
    private boolean mIsListLoop = true;

    /**
     * Unit loop takes its range from the item now playing, so it needs a valid current index; (-1,
     * -1) clears the range for whole-list looping.
     */
    public void setIsListLoop(boolean loop) {
        mIsListLoop = loop;
        if (mIsListLoop)
            mAudioDelegate.setIndexWhenLoop(-1, -1);
        else
            mAudioDelegate.setIndexWhenLoop(contents.get(mAudioDelegate.getCurrentMp3Index()).currentUnitFirstIndex,
                    contents.get(mAudioDelegate.getCurrentMp3Index()).currentUnitLastIndex);
    }

    public boolean isListLoop() {
        return mIsListLoop;
    }


    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast fails unless the binder returned by AudioService implements AudioDelegate2.
            mAudioDelegate = (AudioDelegate2) service;
            mAudioDelegate.setPlayMode(AudioPlayMode.LOOP);
            // Only a listener set before the connection is registered; a later
            // setAudioStatusListener is not passed on to the delegate.
            mAudioDelegate.addAudioStatusListener(mAudioStatusListener);
            // The caller is notified only after the delegate is configured, so it can call
            // setMp3List and start from this callback.
            mAudioServiceConnection.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * 设置在播放控制器绑定服务成功时调用
     * 用于设置mp3列表数据
     */
    public interface AudioServiceConnection {
        void onServiceConnected();
    }

    public void setMp3List(List<? extends MP3> list) {
        // Contents and book info come from the repository, not from the list argument, which only
        // goes to the delegate.
        contents=CnWalkmanInfoRepository.getInstance().getContents();
        textbooksWalkmanInfo=CnWalkmanInfoRepository.getInstance().getWalkmanInfo();
        mAudioDelegate.setMp3List(list);
    }

    public void playNext() {
        // In list loop the last item wraps through the public start, which resets the range: with
        // 10 items at index 9 it plays 0. Otherwise it steps with changeIndexWhenLoop false, so at
        // index 9 it asks for 10.
        if(mIsListLoop&&contents!=null&&mAudioDelegate.getCurrentMp3Index()>=contents.size()-1){
            start(0);
        }else {
            start(mAudioDelegate.getCurrentMp3Index() + 1, false);
        }
    }

    public void playPrevious() {
        // In list loop nothing happens at index 0; in unit loop index 0 passes -1 on to start.
        if(mIsListLoop&&mAudioDelegate.getCurrentMp3Index()<=0){
            return;
        }
        start(mAudioDelegate.getCurrentMp3Index() - 1, false);
    }


    /**
     * 必须在服务已经挂接活动的情况下才能启动成功
     *
     * @param mp3Index Mp3的索引
     */
    public void start(int mp3Index) {
        // Public starts, from the buttons and the seek bar, recompute the unit range from the
        // chosen item.
        start(mp3Index, true);
    }

    private void start(int mp3Index, boolean changeIndexWhenLoop) {
        // A null list only shows a short toast saying the unit has no content.
        if(contents==null){
            Toast.makeText(mActivity, "该单元没有内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // isCan4gPlay is only ever set to true, so this check runs until the first mobile-network
        // start with no cached file. The retry keeps changeIndexWhenLoop, and an index outside
        // the list (next or previous in unit loop) skips the lookup; selectAudio wraps it.
        if(!isCan4gPlay){
            // The cache lookup happens only with a network up that is not Wi-Fi and an index
            // inside contents.
            if(CommonTools.isNetworkAvailable(mActivity)&& CommonTools.getNetWorkType(mActivity)!= ConnectivityManager.TYPE_WIFI&&mp3Index>=0&&mp3Index<contents.size()){
                String path= StringUtil.translateUrl2NativeUri(contents.get(mp3Index).voiceUrl,textbooksWalkmanInfo.data.bookId,contents.get(mp3Index).unitName);
                // 非Wi-Fi网络且本地无缓存文件时，允许使用流量播放后重新开始
                if(!new File(path).exists()){
                    isCan4gPlay=true;
                    start(mp3Index, changeIndexWhenLoop);
                    return;
                }
            }
        }

        if (mIsListLoop) {
            mAudioDelegate.setIndexWhenLoop(-1, -1);
        } else {
            // Next and previous pass false, so the range set by the last public start stays in
            // force while stepping.
            if (changeIndexWhenLoop) {
                mAudioDelegate.setIndexWhenLoop(contents.get(mp3Index).currentUnitFirstIndex,
                        contents.get(mp3Index).currentUnitLastIndex);
            }
        }
        mAudioDelegate.selectAudio(mp3Index);
    }


    /**
     * 停止播放
     */
    public void stop() {
        mAudioDelegate.stopAudio();
    }

    /**
     * 在销毁activity时调用
     */
    public void destroy() {
        // The delegate is null if the service never connected; playback is stopped while the
        // service is still bound.
        if(mAudioDelegate!=null){
            mAudioDelegate.stopAudio();
        }
        mActivity.unbindService(mConnection);
        mActivity=null;
        if(mAudioDelegate!=null){
            mAudioDelegate.clearAudioStatusListener();
        }
    }

}
