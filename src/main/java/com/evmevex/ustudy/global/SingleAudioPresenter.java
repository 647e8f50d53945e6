/*
 * Plays a single audio source through an AudioDelegate2 and can mirror its position on a
 * RoundProgressBar. init creates the delegate and registers an internal listener that keeps
 * isPlaying current and drives the bar from the select, progress, stop and completion callbacks.
 * init must come before any method that touches the delegate. startProgressInThread is a separate
 * polling path that reads the position from the delegate and reschedules itself through a Handler
 * while playback continues.
 */
package com.evmevex.ustudy.global;

import android.content.Context;
import android.os.Handler;

import com.evmevex.ustudy.global.audio.AudioDelegate2;
import com.evmevex.ustudy.global.audio.AudioPlayMode;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.widget.RoundProgressBar;

/***********************************************
 * 功能描述：单一音频播放
 ***********************************************/
public class SingleAudioPresenter {

    private AudioDelegate2 mAudioDelegate;

    private RoundProgressBar mRoundProgressBar;

    /**
     * Written by the internal listener on play, stop and completion, and read by the polling loop
     * to decide whether to keep rescheduling.
     */
    private boolean isPlaying = false;

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void init(Context context, AudioPlayMode playMode){
        init(context);
        mAudioDelegate.setPlayMode(playMode);
    }

    public void init(Context context){
        mAudioDelegate = new AudioDelegate2(context);
        // The progress bar may be set before or after init, because whichever of the two runs
        // second turns progress reporting on in the delegate.
        if (mRoundProgressBar != null){
            mAudioDelegate.setShowProgress(true);
        }

        mAudioDelegate.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onSelect(int index, int audioDuration) {
                if (mRoundProgressBar != null){
                    // The duration becomes the bar maximum, so the progress values that follow are
                    // on the same scale.
                    mRoundProgressBar.setMax(audioDuration);
                }
            }

            @Override
            public void onPlay() {
                isPlaying = true;
            }

            @Override
            public void onStop() {
                isPlaying = false;
                if (mRoundProgressBar != null){
                    mRoundProgressBar.setProgress(0);
                }
            }

            @Override
            public void onProgress(int countDown) {
                if (mRoundProgressBar != null){
                    // Snaps near the edge: with max 3000, countDown 2970 (difference 30) shows 0,
                    // 2900 (difference 100) shows full, and 1000 shows 1000.
                    if (mRoundProgressBar.getMax() - countDown < 50){
                        mRoundProgressBar.setProgress(0);
                    }else if (mRoundProgressBar.getMax() - countDown < 150){
                        mRoundProgressBar.setProgress(mRoundProgressBar.getMax());
                    }else {
                        mRoundProgressBar.setProgress(countDown);
                    }
                }
            }

            @Override
            public void onCompletion() {
                isPlaying = false;
                if (mRoundProgressBar != null){
                    mRoundProgressBar.setProgress(0);
                }
            }
        });
    }

    public void addAudioStatusListener(AudioStatusListener audioStatusListener){
        mAudioDelegate.addAudioStatusListener(audioStatusListener);
    }

    public void setRoundProgressBar(RoundProgressBar mRoundProgressBar) {
        this.mRoundProgressBar = mRoundProgressBar;
        if (mAudioDelegate != null) {
            mAudioDelegate.setShowProgress(true);
        }
    }

    public void setMp3Path(String mp3Path){
        // Differs from setMp3PathAndPlay only in the boolean passed to the delegate.
        mAudioDelegate.setMp3Path(mp3Path, false);
    }

    public void setMp3PathAndPlay(String mp3Path){
        mAudioDelegate.setMp3Path(mp3Path, true);
    }

    public void start(){
        mAudioDelegate.selectAudio(0);
    }

    public void stop(){
        mAudioDelegate.stopAudio();
    }

    public void destroy(){
        // Stops before releasing the player, then removes the listeners registered through this
        // presenter.
        mAudioDelegate.stopAudio();
        mAudioDelegate.release();
        mAudioDelegate.clearAudioStatusListener();
    }

    public void startProgressInThread(Handler handler, RoundProgressBar roundProgressBar){
        class ProgressThread extends Thread {
            private Handler handler;
            private RoundProgressBar roundProgressBar;

            private ProgressThread(Handler handler, RoundProgressBar roundProgressBar){
                this.handler = handler;
                this.roundProgressBar = roundProgressBar;
            }

            @Override
            public void run() {
                // Exits if init was never called.
                if (mAudioDelegate == null){
                    return;
                }
                int maxProgress = 0;
                try {
                    maxProgress = mAudioDelegate.getMaxProgress();
                }catch (Exception e){
                    e.printStackTrace();
                    roundProgressBar.setProgress(0);
                    return;
                }
                // A zero or negative duration ends the loop without rescheduling and leaves the
                // bar as it was.
                if (maxProgress <= 0){
                    return;
                }

                roundProgressBar.setMax(maxProgress);

                try {
                    int currentPosition = mAudioDelegate.getCurrentPosition();
                    // Same snapping as the listener: with max 3000, position 2960 gives countDown
                    // 40 and shows 0, position 2900 gives 100 and shows 3000, and position 1200
                    // shows 1200.
                    int countDown = maxProgress - currentPosition;
                    if (countDown < 50) {
                        roundProgressBar.setProgress(0);
                    }else if (countDown < 150) {
                        roundProgressBar.setProgress(maxProgress);
                    }else {
                        roundProgressBar.setProgress(currentPosition);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return;
                }

                try {
                    if (isPlaying) {
                        // Later rounds are posted as Runnables, so the Handler calls run on its
                        // own thread about every 10 ms; only the first round runs on a new thread.
                        // The loop goes on until isPlaying turns false, and then the bar resets to
                        // 0.
                        handler.postDelayed(new ProgressThread(handler, roundProgressBar), 10);
                    }else {
                        roundProgressBar.setProgress(0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        new ProgressThread(handler, roundProgressBar).start();
    }
}
