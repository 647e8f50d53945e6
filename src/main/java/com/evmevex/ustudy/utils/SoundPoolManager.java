/*
 * Keeps one process-wide SoundPool that loads four short raw sounds one after another and plays
 * them by resource id. getInstance uses double-checked locking on a volatile field and rebuilds
 * the pool after release() has nulled it. init requests sounds[resIndex]; the load-complete
 * listener then stores the resource-to-sampleId mapping, advances resIndex and requests the next
 * sound, resetting resIndex to 0 after the last one. play ignores ids that are not yet loaded, so
 * a sound stays silent until its load has completed.
 */
package com.evmevex.ustudy.utils;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;

import java.util.HashMap;

public class SoundPoolManager {

    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile SoundPoolManager instance;
    private SoundPool m_soundPool;
    /**
     * Maps raw resource id to SoundPool sample id; entries are filled only by the load-complete
     * listener.
     */
    private HashMap<Integer, Integer> m_soundIDs;
    /**
     * Points at the sound currently being loaded. init, the listener and release all read or reset
     * it.
     */
    private int resIndex = 0;
    private int[] sounds = new int[]{R.raw.right_answer, R.raw.wrong_answer,
            R.raw.stars_loaded, R.raw.ding};
    public static final int RIGHT_SOUND = R.raw.right_answer;
    public static final int WRONG_SOUND = R.raw.wrong_answer;
    public static final int START_SOUND = R.raw.stars_loaded;
    public static final int DING_SOUND = R.raw.ding;

    private SoundPoolManager() {
        init();
    }

    public static SoundPoolManager getInstance() {
        if (instance == null) {
            synchronized (SoundPoolManager.class) {
                if (instance == null) {
                    instance = new SoundPoolManager();
                }
            }
        }
        // release() sets m_soundPool to null, so the next getInstance builds a new pool and
        // reloads the sounds starting from resIndex 0.
        if (instance.m_soundPool == null) {
            instance.init();
        }

        return instance;
    }

    private void init() {
        if (m_soundIDs == null) {
            m_soundIDs = new HashMap<Integer, Integer>();
        }
        m_soundPool = buildSoundPool();
        m_soundPool.load(YyxxApplication.getInstance(), sounds[resIndex], 1);

    }

    public void play(int resId) {
        // resId must be one of the sound constants and must already be loaded. Otherwise get
        // returns null and nothing is played.
        Integer soundId = m_soundIDs.get(resId);
        if (soundId == null) {
            return;
        }
        // Plays at full left and right volume, priority 1, with no loop and normal playback rate.
        m_soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }

    public void release() {
        Log.e("MediaPlayer", "SoundPool release");
        for (int id : m_soundIDs.values()) {
            m_soundPool.unload(id);
        }
        m_soundPool.release();
        m_soundPool = null;
        m_soundIDs.clear();
        // Resetting resIndex makes the next init start loading from the first sound again.
        resIndex = 0;

    }

    private SoundPool buildSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            // Allows up to 25 streams to play at once.
            m_soundPool = new SoundPool.Builder()
                    .setMaxStreams(25)// 传入音频数量
                    .setAudioAttributes(attrs)// 设置 AudioAttributes 封装流属性
                    .build();
        } else {
            buildBeforeAPI21();
        }

        // 依次加载各音效，加载成功后记录 sampleId 再加载下一个
        m_soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Log.e("SoundPool", "resIndex=" + resIndex + " ,sampleId = " + sampleId + ",status=" + status);
                // Status 0 means success. Any other status leaves resIndex unchanged, so the next
                // line requests the same resource again.
                if (status == 0) {
                    m_soundIDs.put(sounds[resIndex], sampleId);
                    resIndex++;
                }
                if (resIndex < sounds.length)
                    soundPool.load(YyxxApplication.getInstance(), sounds[resIndex], 1);
                else
                    resIndex = 0;
            }
        });
        return m_soundPool;
    }

    public void buildBeforeAPI21() {
        // The pre-Lollipop constructor allows 10 streams on the music stream, with a quality
        // argument of 0.
        m_soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

}
