/*
 * Runs the English walkman player screen: while audio plays, a record and a round book cover spin
 * endlessly, and a stylus swings onto the record at start and back to rest at stop. startWalkman
 * and stopWalkman, called from outside, drive the animations, while a stylus tap asks the injected
 * audio presenter to stop or resume. The cover is fetched by URL with a local path derived from
 * the book id, and the load waits for initView when the view is not built yet.
 */
package com.evmevex.ustudy.ui.home.fragment;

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
import com.evmevex.ustudy.ui.home.presenter.FragmentEnWalkmanAudioPresenter;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.RoundImageView;

/**
 *    desc   : 英文随身听播放
 */

public class FragmentEnWalkmanCoverFragment extends BaseFragment {
     String TAG = "WalkmanPlayerFragment";
     RoundImageView bookImage;
     boolean isPlay = false;
     String bookCover="";
     int bookId=-1;
     Activity activity;
     Toast toast;
     ImageView ivStylus,ivRecordFilm;

     ObjectAnimator oaAnimator;
    private FragmentEnWalkmanAudioPresenter mAudioPresenter;
    private boolean isLoadImage = false;
    /**
     * isPlay is set here and by startWalkman/stopWalkman, so it follows playback changed elsewhere.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 暂停/启动
            int id = v.getId();
            if (id == R.id.ivStylus) {

                if (isPlay) {
                    mAudioPresenter.stop();
                    isPlay = false;
                } else {
                    // Resumes from the presenter's current position rather than from the first
                    // item.
                    mAudioPresenter.start(mAudioPresenter.getCurrentPlayPosition());
                    isPlay = true;
                }

            }
        }
    };

    //创建留声机转动的动画
    private ObjectAnimator audiotape = null;
    // 创建书封面转动的动画
    private ObjectAnimator bookCoverAnimator = null;

    public void setAudioPresenter(FragmentEnWalkmanAudioPresenter audioPresenter) {
        this.mAudioPresenter = audioPresenter;
    }
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity=context;
        // A single Toast, created with empty text, is reused by showToast, which skips empty
        // messages.
        toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_en_walkman_player, container, false);
        initView(view);
        return view;
    }

    private void showToast(String msginfo){
        if(!TextUtils.isEmpty(msginfo)){
            toast.setText(msginfo);
            toast.show();
        }
    }


    /**
     * Redraws the cover from the stored URL and id. A held activity wins over the argument, and
     * without any activity the call returns. Errors, including a null cover string failing to
     * split, are only printed.
     */
    public void invalidate(Activity activity){
        try{

            if(this.activity==null){
                this.activity=activity;
            }
            if(this.activity==null){
                return;
            }
            String imageUrl = bookCover;
            String bookCoverUri = translateUrl2NativeUri(imageUrl,bookId);
            // Before initView there is no bookImage, so isLoadImage stays false and initView loads
            // the cover instead.
            if(bookImage!=null){
                CommonTools.loadAndSaveBookCoverImage(this.activity,350, 350,
                        imageUrl,bookCoverUri,bookId,bookImage);
                isLoadImage = true;
            }else{
                isLoadImage = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * Nothing is stored when no activity is known; otherwise the new cover and id stay for later
     * reloads from initView.
     */
    public void invalidate(Activity activity,String bookCover,int bookId){
        try{

            if(this.activity==null){
                this.activity=activity;
            }
            if(this.activity==null){
                return;
            }
            this.bookCover = bookCover;
            this.bookId = bookId;
            String imageUrl = bookCover;
            String bookCoverUri = translateUrl2NativeUri(imageUrl,bookId);
            if(bookImage!=null){
                CommonTools.loadAndSaveBookCoverImage(this.activity,350, 350,
                        imageUrl,bookCoverUri,bookId,bookImage);
                isLoadImage = true;
            }else{
                isLoadImage = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * Maps a cover URL to a local file: the last path segment under ROOT_FILE_PATH plus the book
     * id folder, e.g. "x/y/c.png" with book 12 gives Constants.ROOT_FILE_PATH + "12/c.png".
     */
    private String translateUrl2NativeUri(String imgUrl,int bookId ){
        String[] imgParts = imgUrl.split("/");
        
        return Constants.ROOT_FILE_PATH + bookId+"/" + imgParts[imgParts.length -1];
    }

    private void initView(View view) {
        ivStylus=view.findViewById(R.id.ivStylus);
        ivStylus.setOnClickListener(onClickListener);
        ivRecordFilm=view.findViewById(R.id.ivRecordFilm);
        bookImage = (RoundImageView) view.findViewById(R.id.bookImage);
        // Places the stylus at its 35-degree rest at once, since the duration is 0.
        locateAnimator();
        if (!isLoadImage) {
            invalidate(activity);
        }
    }

    public void startWalkman() {
        isPlay = true;
        startAllAnimator();
    }

    public void stopWalkman() {
        isPlay = false;
        stopAllAnimator();
    }

    /**
     * A 500 ms stylus swing; the pivot is 15x19 on phones and 30x38 on pads, times density.
     */
    private void stylusAnimator(float valueFrom,float valueTo){
        oaAnimator=ObjectAnimator.ofFloat(ivStylus, "rotation",valueFrom,valueTo);
        
        if(isPad){
            ivStylus.setPivotX(30*density);
            ivStylus.setPivotY(38*density);
        }else{
            ivStylus.setPivotX(15*density);
            ivStylus.setPivotY(19*density);
        }
        oaAnimator.setDuration(500);
        oaAnimator.start();
    }
    private void locateAnimator(){
        float currentRotation= ivStylus.getRotation();
        ObjectAnimator objectAnimator=ObjectAnimator.ofFloat(ivStylus, "rotation",currentRotation,35.0f);
        if(isPad){
            ivStylus.setPivotX(30*density);
            ivStylus.setPivotY(38*density);
        }else{
            ivStylus.setPivotX(15*density);
            ivStylus.setPivotY(19*density);
        }
        objectAnimator.setDuration(0);
        objectAnimator.start();
    }

    /**
     * One full record turn per 5 s, linear and repeating forever; it ends on the current angle, so
     * rotation 90 gives -270 to 90 and there is no visible jump. Both repeat calls set the same
     * endless value.
     */
    private void audiotapeAnimator(){
        int start = (int) ivRecordFilm.getRotation();
        Log.i(TAG,"动画的起始start:"+(start-360)+"end:"+start);
        audiotape = ObjectAnimator.ofFloat(ivRecordFilm, "rotation",start-360, start);
        audiotape.setDuration(5000);
        audiotape.setRepeatCount(-1);
        LinearInterpolator li = new LinearInterpolator();
        audiotape.setRepeatCount(ObjectAnimator.INFINITE);
        audiotape.setInterpolator(li);
        audiotape.start();

    }

    /**
     * Same spin for the cover: 5 s per turn, ending where the cover currently points.
     */
    private void bookCoverAnimator() {
        int start = (int) bookImage.getRotation();
        bookCoverAnimator = ObjectAnimator.ofFloat(bookImage, "rotation",
                start - 360, start);
        bookCoverAnimator.setDuration(5000);
        bookCoverAnimator.setRepeatCount(-1);
        LinearInterpolator li = new LinearInterpolator();
        bookCoverAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        bookCoverAnimator.setInterpolator(li);
        bookCoverAnimator.start();
    }

    /**
     * Runs only when nothing is spinning, so repeated startWalkman calls are harmless; the stylus
     * moves to 0 degrees.
     */
    private void startAllAnimator() {
        if (bookCoverAnimator == null) {
            audiotapeAnimator();
            bookCoverAnimator();
            stylusAnimator(ivStylus.getRotation(),0);
        }
    }
    /**
     * Cancelled animators leave the views where they stopped, and the next start spins on from
     * there. The cleared fields allow a new start, and the stylus goes back to 35 degrees.
     */
    private void stopAllAnimator(){
        if (bookCoverAnimator != null) {
            audiotape.cancel();
            ivRecordFilm.clearAnimation();
            bookCoverAnimator.cancel();
            bookImage.clearAnimation();
            audiotape = null;
            bookCoverAnimator = null;
            stylusAnimator(ivStylus.getRotation(),35.0f);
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
        // The repeating animators are cancelled so they stop with the fragment, and the activity
        // reference is released.
        if (audiotape != null) {
            audiotape.cancel();
            audiotape = null;
        }
        if (bookCoverAnimator != null) {
            bookCoverAnimator.cancel();
            bookCoverAnimator = null;
        }
        activity=null;
    }

}
