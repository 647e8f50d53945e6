/*
 * Shows a record, a round book cover and a stylus, and animates them to match playback. The cover
 * is loaded into bookImage by CommonTools, with a local file path built from the cover URL's last
 * segment and the book id. isLoadImage records whether a load was issued for the current view, so
 * initView loads only when none was. A stylus tap flips isPlay and tells the presenter to stop or
 * restart. The presenter-facing onAudioPlay and onAudioStop set isPlay and start or stop the
 * animations, and a non-null bookCoverAnimator marks them as running.
 */
package com.evmevex.ustudy.ui.chinese.walkman.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.ui.chinese.walkman.presenter.CnWalkmanAudioPresenter;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.RoundImageView;

/**
 * 播放器控制
 */

public class CnWalkmanCoverFragment extends BaseFragment {

    String TAG = "CnWalkmanCoverFragment";
    //    唱针
    ImageView ivStylus;
    //    唱片
    ImageView ivRecordFilm;
    //    封面
    RoundImageView bookImage;

    /**
     * Holds the most recent stylus swing; each stylusAnimator call replaces it.
     */
    ObjectAnimator oaAnimator;
    /**
     * A single Toast is reused, so showToast replaces the text of the one already showing instead
     * of queueing new toasts.
     */
    Toast toast;
    private Activity activity;

    private CnWalkmanAudioPresenter mAudioPresenter;

    public void setAudioPresenter(CnWalkmanAudioPresenter mAudioPresenter) {
        this.mAudioPresenter = mAudioPresenter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Built here because it needs a context; showToast relies on it being non-null.
        toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_en_walkman_player, container, false);
        initView(contentView);
        return contentView;
    }

    private void showToast(String message) {
        // Null or empty messages show nothing.
        if (!TextUtils.isEmpty(message)) {
            toast.setText(message);
            toast.show();
        }
    }

    //是否播放
    boolean isPlay = false;

    //封面
    String bookCover = "";
    /**
     * Stays -1 until the three-argument invalidate stores a real id.
     */
    int bookId = -1;

    /**
     * Reloads the cover from the stored bookCover and bookId; initView calls this when a view is
     * created after those values were set.
     */
    public void invalidate(Activity activity) {
        try {
            // A passed activity is adopted only when onAttach has not set one or onDestroy has
            // cleared it.
            if (this.activity == null) {
                this.activity = activity;
            }
            if (this.activity != null) {
                String netUri = bookCover;
                String nativeUri = translateUrl2NativeUri(netUri, bookId);
                if (bookImage != null) {
                    CommonTools.loadAndSaveBookCoverImage(this.activity, 350, 350, netUri, nativeUri, bookId, bookImage);
                    isLoadImage = true;
                } else {
                    // With no view yet, the flag stays false so initView loads the cover once the
                    // view exists.
                    isLoadImage = false;
                }
            }
        } catch (Exception e) {
            // Any failure is printed and dropped; the cover is not retried until the next
            // invalidate or view creation.
            e.printStackTrace();
        }
    }

    /**
     * Stores the cover and id before loading, so a view created later reloads the same cover
     * through the one-argument invalidate.
     */
    public void invalidate(Activity activity, String bookCover, int bookId) {
        try {
            if (this.activity == null) {
                this.activity = activity;
            }
            if (this.activity != null) {
                this.bookCover = bookCover;
                this.bookId = bookId;
                String nativeUri = translateUrl2NativeUri(bookCover, bookId);
                if (bookImage != null) {
                    CommonTools.loadAndSaveBookCoverImage(this.activity, 350, 350, bookCover, nativeUri, bookId, bookImage);
                    isLoadImage = true;
                } else {
                    isLoadImage = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the text after the last '/', e.g. "img/books/cover.jpg" with bookId 12 gives
     * ROOT_FILE_PATH + "12/cover.jpg"; a trailing '/' is ignored because split drops trailing
     * empty strings.
     */
    private String translateUrl2NativeUri(String bookCoverUri, int bookId) {
        String re;
        String[] arr = bookCoverUri.split("/");
        String file_name = arr[arr.length - 1];
        re = Constants.ROOT_FILE_PATH + bookId + "/" + file_name;
        return re;
    }

    private boolean isLoadImage = false;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // isPlay flips on every tap, so the next tap does the opposite. onAudioPlay and
            // onAudioStop set it to the real playback state.
            if (id == R.id.ivStylus) {
                isPlay = !isPlay;
                if (!isPlay) {
                    mAudioPresenter.stop();
                } else {
                    // Restarts from the presenter's current position rather than from the first
                    // item; mAudioPresenter must have been set before any tap.
                    mAudioPresenter.start(mAudioPresenter.getCurrentPlayPosition());
                }
            }
        }
    };

    /**
     * The views must be looked up first, because locateAnimator rotates ivStylus and invalidate
     * checks bookImage.
     */
    private void initView(View contentView) {
        ivStylus = contentView.findViewById(R.id.ivStylus);
        ivStylus.setOnClickListener(onClickListener);
        ivRecordFilm = contentView.findViewById(R.id.ivRecordFilm);
        bookImage = contentView.findViewById(R.id.bookImage);
        //自动复位
        locateAnimator();
        //加载封面
        if (!isLoadImage) {
            invalidate(activity);
        }
    }

    public void onAudioPlay() {
        isPlay = true;
        startAllAnimator();
    }

    public void onAudioStop() {
        isPlay = false;
        stopAllAnimator();
    }

    /**
     * 唱针动画
     *
     * @param start 开始角度
     * @param end   停止角度
     */
    private void stylusAnimator(float start, float end) {
        // The pivot values are multiplied by density, so on a phone with density 2.0 the stylus
        // turns about (30, 38) pixels.
        oaAnimator = ObjectAnimator.ofFloat(ivStylus, "rotation", new float[]{start, end});
        int pivotX;
        int pivotY;
        if (isPad) {
            pivotX = 30;
            pivotY = 38;
        } else {
            pivotX = 15;
            pivotY = 19;
        }
        ivStylus.setPivotX(pivotX * density);
        ivStylus.setPivotY(pivotY * density);
        // A half-second swing between the start and end angles; 0 puts the stylus on the record
        // and 35 lifts it off.
        oaAnimator.setDuration(500);
        oaAnimator.start();
    }

    /***
     * 没有声音的时候先自动复位
     */
    private void locateAnimator() {
        // Snaps the stylus to the lifted 35-degree angle; with duration 0 the rotation applies at
        // once, around the same pivot the later swings use.
        float start = ivStylus.getRotation();
        float end = 35;
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivStylus, "rotation", new float[]{start, end});
        int pivotX;
        int pivotY;
        if (isPad) {
            pivotX = 30;
            pivotY = 38;
        } else {
            pivotX = 15;
            pivotY = 19;
        }
        ivStylus.setPivotX(pivotX * density);
        ivStylus.setPivotY(pivotY * density);
        animator.setDuration(0);
        animator.start();
    }

    /***
     * 磁带动画
     */
    private ObjectAnimator audiotape = null;

    private void audiotapeAnimator() {
        // Turns from the current angle minus 360 to the current angle, so each 5-second loop is
        // one full turn that resumes where the last cancel left the view. For example, a rotation
        // of 90 gives -270 to 90; the int cast drops any fraction, such as 90.7 becoming 90.
        int endAngle = (int) ivRecordFilm.getRotation();
        int startAngle = endAngle - 360;
        Log.i(TAG, "动画的起始" + "start:" + startAngle + "end:" + endAngle);

        //角度
        audiotape = ObjectAnimator.ofFloat(ivRecordFilm, "rotation", startAngle, endAngle);
        //动画时长
        audiotape.setDuration(5000);
        //重复次数
        audiotape.setRepeatCount(ObjectAnimator.INFINITE);
        //渐进器
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        audiotape.setRepeatCount(ObjectAnimator.INFINITE);
        audiotape.setInterpolator(linearInterpolator);
        audiotape.start();
    }

    /***
     * 封面动画
     */
    private ObjectAnimator bookCoverAnimator = null;

    private void bookCoverAnimator() {
        // Uses the same full-turn scheme as the record, so the cover and record spin in step when
        // they start from equal angles.
        int endAngle = (int) bookImage.getRotation();
        int startAngle = endAngle - 360;

        //角度
        bookCoverAnimator = ObjectAnimator.ofFloat(bookImage, "rotation", startAngle, endAngle);
        //动画时长
        bookCoverAnimator.setDuration(5000);
        //重复次数
        bookCoverAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        //渐进器
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        bookCoverAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        bookCoverAnimator.setInterpolator(linearInterpolator);
        bookCoverAnimator.start();
    }

    /***
     * 播放动画
     */
    private void startAllAnimator() {
        // The null check stops repeated onAudioPlay calls from stacking extra infinite animators.
        // The stylus then swings onto the record.
        if (null == bookCoverAnimator) {
            audiotapeAnimator();
            bookCoverAnimator();
            stylusAnimator(ivStylus.getRotation(), 0);
        }
    }

    /***
     * 停止动画
     */
    private void stopAllAnimator() {
        // Cancel leaves both views at their current angles, which the next start reads. Nulling
        // the animators lets startAllAnimator run again, and the stylus swings back to 35.
        if (null != bookCoverAnimator) {
            audiotape.cancel();
            ivRecordFilm.clearAnimation();

            bookCoverAnimator.cancel();
            bookImage.clearAnimation();

            audiotape = null;
            bookCoverAnimator = null;
            stylusAnimator(ivStylus.getRotation(), 35);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view needs its own cover load.
        isLoadImage = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The infinite spins are cancelled here so they do not keep running after the fragment is
        // destroyed. Clearing activity lets a later invalidate adopt the one it is passed.
        if (audiotape != null) {
            audiotape.cancel();
            audiotape = null;
        }
        if (bookCoverAnimator != null) {
            bookCoverAnimator.cancel();
            bookCoverAnimator = null;
        }
        this.activity = null;
    }

}
