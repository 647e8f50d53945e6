/*
 * Drives the Chinese record-player screen: a spinning record, a spinning round book cover, and a
 * stylus that swings onto and off the record. A stylus tap sends start or stop to the audio
 * presenter injected by setAudioPresenter. onAudioPlay and onAudioStop, called from outside, run
 * or halt the animations. The cover comes from a URL plus a local path built from the book id; if
 * the view does not exist yet, isLoadImage defers the load to initView. A non-null
 * bookCoverAnimator means the spin animations are running.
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
import com.evmevex.ustudy.ui.home.presenter.FragmentCnWalkmanAudioPresenter;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.RoundImageView;

/**
 *      desc   : 中文随身听播放
 */

public class FragmentCnWalkmanCoverFragment extends BaseFragment {
     String TAG = "CnWalkmanCoverFragment";
     RoundImageView bookImage;
     /**
      * Set by the stylus tap and by the play and stop callbacks, so it follows playback started
      * or stopped elsewhere.
      */
     boolean isPlay = false;
     String bookCover="";
     int bookId=-1;
    private Activity activity;
     Toast toast;
     ImageView ivStylus,ivRecordFilm;

     ObjectAnimator oaAnimator;
    private FragmentCnWalkmanAudioPresenter mAudioPresenter;
    private boolean isLoadImage = false;
    /**
     * The tap only talks to the presenter; animations change in onAudioPlay and onAudioStop, not
     * here. Resuming passes the presenter's current position, so playback continues at the current
     * item.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 暂停/启动
            int id = v.getId();
            if (id == R.id.ivStylus) {
                boolean wasPlaying = isPlay;
                if (wasPlaying) {
                    mAudioPresenter.stop();
                } else {
                    mAudioPresenter.start(mAudioPresenter.getCurrentPlayPosition());
                }
                isPlay = !wasPlaying;

            }
        }
    };

    //创建留声机转动的动画
    private ObjectAnimator audiotape = null;
    // 创建书封面转动的动画
    private ObjectAnimator bookCoverAnimator = null;

    public void setAudioPresenter(FragmentCnWalkmanAudioPresenter audioPresenter) {
        this.mAudioPresenter = audioPresenter;
    }
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity=context;
        // Created once with empty text; showToast reuses this one object for every non-empty
        // message.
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
     * Reloads the cover from the stored bookCover and bookId. The argument is used only when no
     * activity is held, and with none at all nothing happens. Exceptions, such as one from a null
     * cover string, are printed and swallowed.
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
            // bookImage is null until initView runs; isLoadImage false then makes initView do the
            // load later.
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
     * The new cover and id are stored only once an activity is known, so a deferred load in
     * initView picks them up.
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
     * Keeps only the file name after the last slash, placed under a per-book folder: cover
     * "x/y/c.png" with book 12 gives Constants.ROOT_FILE_PATH + "12/c.png".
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
        // A zero-length animation snaps the stylus to its 35-degree resting angle before anything
        // plays.
        locateAnimator();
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
     * Swings the stylus over 500 ms around a pivot of 15x19 on phones or 30x38 on pads, scaled by
     * density to pixels.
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
     * Turns the record once every 5 s, linearly and endlessly, ending each turn at its current
     * angle so it resumes without a jump: at rotation 90 it runs from -270 to 90. The int cast
     * drops fractions of a degree.
     */
    private void audiotapeAnimator(){
        try {
            int start = (int) ivRecordFilm.getRotation();
            Log.i(TAG,"动画的起始start:"+(start-360)+"end:"+start);
            audiotape = ObjectAnimator.ofFloat(ivRecordFilm, "rotation",start-360, start);
            audiotape.setDuration(5000);
            audiotape.setRepeatCount(-1);
            LinearInterpolator li = new LinearInterpolator();
            audiotape.setRepeatCount(ObjectAnimator.INFINITE);
            audiotape.setInterpolator(li);
            audiotape.start();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Spins the cover like the record, one turn per 5 s ending at its current angle.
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
     * The null check keeps a repeated play callback from stacking animators. The stylus swings to
     * 0 degrees, onto the record.
     */
    private void startAllAnimator() {
        if (bookCoverAnimator == null) {
            audiotapeAnimator();
            bookCoverAnimator();
            stylusAnimator(ivStylus.getRotation(),0);
        }
    }
    /**
     * Cancelling leaves each view at its current angle, which the next start uses as its end
     * point. Nulling the fields lets startAllAnimator run again, and the stylus returns to 35
     * degrees.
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
        // Ends the endless spins and drops the activity; a later invalidate call can set it again.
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
