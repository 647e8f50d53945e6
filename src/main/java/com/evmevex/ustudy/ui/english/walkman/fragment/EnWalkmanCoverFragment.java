/*
 * Shows a textbook cover on a spinning record with a stylus arm, and uses the stylus as a play and
 * stop button that calls the audio presenter. startWalkman and stopWalkman record the play state
 * and start or stop the record, cover and stylus animations together. The cover is loaded through
 * CommonTools from the stored URL, with a local file path made from the book id and the last
 * segment of the URL. invalidate can run before or after the view exists, and isLoadImage tells
 * initView whether it still has to load the cover.
 */
package com.evmevex.ustudy.ui.english.walkman.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.ui.english.walkman.activity.EnWalkmanActivity;
import com.evmevex.ustudy.ui.english.walkman.presenter.EnWalkmanAudioPresenter;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.RoundImageView;

public class EnWalkmanCoverFragment extends BaseFragment {
    String TAG = "WalkmanPlayerFragment";
    EnWalkmanActivity activity;
    ImageView ivRecordFilm, ivStylus;
    /**
     * Holds only the latest stylus swing animator.
     */
    ObjectAnimator oaAnimator;
    boolean isPlay = false;
    /**
     * A single Toast is reused, so a newer message replaces the text of one still showing.
     */
    Toast toast;
    String bookCover = "";
    int bookId = -1;
    RoundImageView bookImage;
    /**
     * True only after a load was started into an existing bookImage, so initView knows whether to
     * load again.
     */
    private boolean isLoadImage = false;
    private EnWalkmanAudioPresenter mAudioPresenter;

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivStylus:
                    // isPlay is set by startWalkman/stopWalkman, which the presenter's play and
                    // stop callbacks call before stop or start returns.
                    // setAudioPresenter must have been called before the first click.
                    if (isPlay)
                        mAudioPresenter.stop();
                    else
                        mAudioPresenter.start(mAudioPresenter.getCurrentPlayPosition());
                    break;

            }
        }
    };
    /**
     * Both spin animators are non-null exactly while the walkman is started, and startAllAnimator
     * and stopAllAnimator use bookCoverAnimator as that flag.
     */
    private ObjectAnimator audiotape = null;
    private ObjectAnimator bookCoverAnimator = null;

    public void setAudioPresenter(EnWalkmanAudioPresenter audioPresenter) {
        mAudioPresenter = audioPresenter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (EnWalkmanActivity) activity;
        toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_en_walkman_player,
                container, false);
        initView(view);
        return view;
    }

    /**
     * Empty or null text shows nothing.
     */
    private void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            toast.setText(text);
            toast.show();
        }
    }

    /**
     * Reloads using the stored cover and book id. If the view is not created yet, isLoadImage
     * stays false and initView loads later. Any exception, such as a ClassCastException on a
     * non-walkman activity, is printed and ignored.
     */
    public void invalidate(Activity activity) {
        try {
            if (this.activity == null)
                this.activity = (EnWalkmanActivity) activity;
            if (this.activity != null) {
                String coverUrl = this.bookCover;
                String coverUri = translateUrl2NativeUri(bookCover, bookId);
                if (bookImage != null) {
                    CommonTools.loadAndSaveBookCoverImage(this.activity, 350, 350, coverUrl,
                            coverUri, bookId, bookImage);
                    this.isLoadImage = true;
                } else {
                    this.isLoadImage = false;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the new cover and book id before loading, so a later one-argument call or a later
     * initView uses them.
     */
    public void invalidate(Activity activity, String cover, int bookId) {
        try {
            if (this.activity == null)
                this.activity = (EnWalkmanActivity) activity;
            if (this.activity != null) {
                this.bookCover = cover;
                this.bookId = bookId;
                String coverUrl = this.bookCover;
                String coverUri = translateUrl2NativeUri(bookCover, bookId);
                if (bookImage != null) {
                    CommonTools.loadAndSaveBookCoverImage(this.activity, 350, 350, coverUrl,
                            coverUri, bookId, bookImage);
                    this.isLoadImage = true;
                } else {
                    this.isLoadImage = false;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String translateUrl2NativeUri(String url, int bookId) {
        String[] splits = url.split("/");
        return Constants.ROOT_FILE_PATH + bookId + "/" + splits[splits.length - 1];
    }

    private void initView(View parent) {

        ivStylus = (ImageView) parent.findViewById(R.id.ivStylus);
        ivStylus.setOnClickListener(onClickListener);

        ivRecordFilm = (ImageView) parent.findViewById(R.id.ivRecordFilm);
        bookImage = (RoundImageView) parent.findViewById(R.id.bookImage);
        // Snaps the stylus to its resting angle before any play state is applied.
        locateAnimator();
        // Loads unless this view already has the cover; onDestroyView clears isLoadImage.
        if (!this.isLoadImage) {
            invalidate(this.activity);
        }

    }

    /**
     * startWalkman and stopWalkman can be called repeatedly, because the animator helpers ignore a
     * repeated start or stop.
     */
    public void startWalkman() {
        isPlay = true;
        startAllAnimator();
    }

    public void stopWalkman() {
        isPlay = false;
        stopAllAnimator();
    }

    /**
     * 唱臂动画,变动角度
     */
    private void stylusAnimator(float start, float end) {
        // Pivot offsets are in dp and scaled by the density field inherited from BaseFragment: on
        // a phone at density 2 the pivot is (30, 38) px, and on a pad (60, 76) px.
        int pivotX = 0;
        int pivotY = 0;
        oaAnimator = ObjectAnimator.ofFloat(ivStylus, "rotation", start, end);
        if (isPad) {
            pivotX = 30;
            pivotY = 38;
        } else {
            pivotX = 15;
            pivotY = 19;
        }

        ivStylus.setPivotX(pivotX * density);
        ivStylus.setPivotY(pivotY * density);

        // The arm swings from its current angle over 500 ms, so a stop during a start swing turns
        // back from where the arm is.
        oaAnimator.setDuration(500);
        oaAnimator.start();

    }

    /**
     * 唱臂复位,动画为0
     */
    private void locateAnimator() {
        // 35 degrees is the resting angle that stopAllAnimator also returns to, and 0 is the angle
        // used while playing.
        int pivotX = 0;
        int pivotY = 0;
        float f = ivStylus.getRotation();
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivStylus, "rotation", f, 35);

        if (isPad) {
            pivotX = 30;
            pivotY = 38;
        } else {
            pivotX = 15;
            pivotY = 19;
        }
        ivStylus.setPivotX(pivotX * density);
        ivStylus.setPivotY(pivotY * density);
        // A zero duration applies the angle at once without a visible swing.
        animator.setDuration(0);
        animator.start();
    }

    /**
     * 歌片动画 中心旋转
     */
    private void audiotapeAnimator() {
        float f = ivRecordFilm.getRotation();
        // The spin runs from one full turn back up to the current angle, so it resumes where a
        // cancel left it: at 90.7 degrees, start is -270 and end is 90, and the fraction is lost
        // to the int cast.
        int start = (int) f - 360, end = (int) f;
        Log.i(TAG, "动画的起始start:" + start + "end:" + end);
        audiotape = ObjectAnimator.ofFloat(ivRecordFilm, "rotation", start, end);
        // One turn every 5 s at constant speed, repeated until cancelled.
        audiotape.setDuration(5000);
        audiotape.setRepeatCount(Animation.INFINITE);
        LinearInterpolator interpolator = new LinearInterpolator();
        audiotape.setRepeatCount(Animation.INFINITE);
        audiotape.setInterpolator(interpolator);
        audiotape.start();

    }

    /**
     * 封面动画 中心旋转
     */
    private void bookCoverAnimator() {
        float f = bookImage.getRotation();
        // Uses the same resume rule as the record spin so that the cover and the record stay in
        // step.
        int start = (int) f - 360, end = (int) f;
        bookCoverAnimator = ObjectAnimator.ofFloat(bookImage, "rotation", start, end);
        bookCoverAnimator.setDuration(5000);
        bookCoverAnimator.setRepeatCount(Animation.INFINITE);
        LinearInterpolator interpolator = new LinearInterpolator();
        bookCoverAnimator.setRepeatCount(Animation.INFINITE);
        bookCoverAnimator.setInterpolator(interpolator);
        bookCoverAnimator.start();
    }

    /**
     * 开启所有动画
     */
    private void startAllAnimator() {
        // The null check stops a second start from stacking new infinite animators on the running
        // ones.
        if (bookCoverAnimator == null) {
            audiotapeAnimator();
            bookCoverAnimator();
            float mStylusRotation = ivStylus.getRotation();
            stylusAnimator(mStylusRotation, 0);
        }

    }

    /**
     * 停止所有动画
     */
    private void stopAllAnimator() {
        // The cancelled spins leave both views at their current angle, which the next start
        // resumes from, and the stylus swings back to 35.
        if (bookCoverAnimator != null) {
            audiotape.cancel();
            ivRecordFilm.clearAnimation();
            bookCoverAnimator.cancel();
            bookImage.clearAnimation();
            audiotape = null;
            bookCoverAnimator = null;
            float mStylusRotation = ivStylus.getRotation();
            stylusAnimator(mStylusRotation, 35);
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
        // The infinite spins are cancelled here, so they do not keep running against the
        // fragment's views after it is destroyed.
        if (audiotape != null) {
            audiotape.cancel();
            audiotape = null;
        }
        if (bookCoverAnimator != null) {
            bookCoverAnimator.cancel();
            bookCoverAnimator = null;
        }
        // Clearing the activity lets a later invalidate call take the activity it is passed.
        activity = null;
    }

}
