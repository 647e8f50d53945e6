/*
 * Holds one static MediaPlayer that the whole app shares, along with playback-state enums and
 * integer codes whose meanings are given in their inline comments. stop tears that player down.
 */
package com.evmevex.ustudy.utils;

import android.media.MediaPlayer;
import android.util.Log;

public class MyMediaPlayer {
    /**
     * Public and static, so any class can assign it. stop releases it and sets it to null, so
     * callers must create a new player afterwards.
     */
    public static MediaPlayer mediaPlayer;

    public enum Play_State {PLAY,PAUSE,STOP}//播放器状态

    public enum Home_Key{IDLE,GO_HOME,BACK}

    public static final int UPDATE_SOUND_EFFECT = 600;//更新音效按钮
    public static final int UPDATE_LINK_LETTER = 601;//更新连读按钮


    public final static int AUTO_PLAY_MISSION = -1;//重新播放当前页
    public final static int AUTO_PLAY_DIALOGUE = 100;//重新播放当前小节
    public final static int GO_HOME = 200;//回到首页
    public final static int BACK_FROM_HOME = 300;//从首页回到学习记录界面
    public static final int AUDIO_FOCUS_GAIN = 500;//获取音频焦点
    public static final int AUDIO_FOCUS_LOSS = 400;//失去音频焦点

    public static final int AUTO_PLAY_PRACTICE_SPELL = 700;//播放拼读练习
    public static final int AUTO_PLAY_PRACTICE_FINISH = 701;//播放鼓励语，并且弹窗
    public static final int UPDATE_AUTO_PLAY = 602;
    public static final int UPDATE_PLAY_RSC = 603;
    public static final int PRACTICE_FINISH = 702;//练习完成


    public static void stop(){
        Log.e("MyMediaPlayer","================stop=======");
        // Exceptions from isPlaying, stop or release are printed and swallowed. If one is thrown
        // before the null assignment, the field keeps its old reference.
        try {
            if(mediaPlayer != null){
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
