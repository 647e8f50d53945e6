/*
 * Plays an ordered list of audio items through an AudioDelegate2 set to LIST mode and moves
 * between them by index. Call setAudioStatusListener, then init, then setMp3List: init creates the
 * delegate and hands it whatever listener is held at that moment, and most other methods use the
 * delegate. Each Mp3 item finds its own source, which is the cached local file when it exists and
 * otherwise its network URL while a download into the cache path begins.
 */
package com.evmevex.ustudy.global;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.global.audio.AudioDelegate2;
import com.evmevex.ustudy.global.audio.AudioPlayMode;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.global.audio.MP3;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;

/***********************************************
 * 功能描述：List播放Presenter
 ***********************************************/
public class ListAudioPresenter {

    private AudioDelegate2 mAudioDelegate;
    private AudioStatusListener mAudioStatusListener;

    private ArrayList<Mp3> mMp3List;

    /**
     * Once set true it stays true for the presenter's life, so start skips the mobile-network
     * cache check on every later call.
     */
    private boolean isCan4gPlay = false;

    private Activity mActivity;

    public ListAudioPresenter(Activity activity){
        this.mActivity = activity;
    }

    public void setAudioStatusListener(AudioStatusListener audioStatusListener) {
        this.mAudioStatusListener = audioStatusListener;
    }

    public int getCurrentPlayPosition(){
        return mAudioDelegate.getCurrentMp3Index();
    }

    public void init(){
        mAudioDelegate = new AudioDelegate2(mActivity);
        mAudioDelegate.setPlayMode(AudioPlayMode.LIST);
        mAudioDelegate.addAudioStatusListener(mAudioStatusListener);
    }

    public void setMp3List(ArrayList<Mp3> mp3List) {
        this.mMp3List = mp3List;
        mAudioDelegate.setMp3List(this.mMp3List);
    }

    public void playNext(){
        // Wraps around: with 3 items and current index 2 (or beyond), playback restarts at 0;
        // otherwise it advances by one.
        if (mAudioDelegate.getCurrentMp3Index() >= mMp3List.size() - 1){
            start(0);
        }else {
            start(mAudioDelegate.getCurrentMp3Index() + 1);
        }
    }

    public void playPrevious(){
        // At index 0 nothing happens; there is no wrap to the last item.
        if (mAudioDelegate.getCurrentMp3Index() > 0){
            start(mAudioDelegate.getCurrentMp3Index() - 1);
        }
    }

    /**
     * 开始播放指定list
     * 注意：开始播放音频前，务必先排除没有网络又没有缓存没法播放的音频
     *
     * @param index
     */
    public void start(int index){
        //没音频
        if (mMp3List == null || mMp3List.size() <= index){
            Toast.makeText(mActivity, "该单元没有内容", Toast.LENGTH_SHORT).show();
            return;
        }

        //有网并且不是wifi时检查是否已有缓存
        if (!isCan4gPlay){
            // Checked only on an available non-Wi-Fi connection; on Wi-Fi or with no network the
            // item goes straight to the delegate.
            if (CommonTools.isNetworkAvailable(mActivity) && CommonTools.getNetWorkType(mActivity) != ConnectivityManager.TYPE_WIFI){
                //缓存位置
                String filePath = StringUtil.translateUrl2NativeUri(mMp3List.get(index).voiceUrl, mMp3List.get(index).bookId, mMp3List.get(index).unitName);
                //缓存文件不存在时允许用移动网络播放
                if (!new File(filePath).exists()){
                    // The flag is set before re-entering, so the nested start skips this whole
                    // check and reaches selectAudio; the recursion goes only one level deep.
                    isCan4gPlay = true;
                    start(index);

                    return;
                }
            }
        }

        mAudioDelegate.selectAudio(index);
    }

    public void stop(){
        mAudioDelegate.stopAudio();
    }

    public void destroy(){
        mAudioDelegate.stopAudio();
        mAudioDelegate.release();
        mActivity = null;

        mAudioDelegate.clearAudioStatusListener();
    }

    public static class Mp3 implements MP3 {

        public String unitName;
        public int bookId;
        public String groupName;
        public String voiceUrl;

        public Mp3(String voiceUrl){
            this.voiceUrl = voiceUrl;
        }

        @Override
        public String getMp3FilePath() {
            // bookId and unitName are part of the cache path, but the constructor sets only
            // voiceUrl, so they should be assigned before the item is played.
            String translateFilePath = StringUtil.translateUrl2NativeUri(voiceUrl, bookId, unitName);
            File file = new File(translateFilePath);
            if (file.exists()){
                return translateFilePath;
            }

            //本地没有缓存时下载缓存，并返回网络地址
            CommonTools.downloadSaveAudio(YyxxApplication.getInstance(), voiceUrl, translateFilePath, bookId, unitName);

            return voiceUrl;
        }
    }
}
