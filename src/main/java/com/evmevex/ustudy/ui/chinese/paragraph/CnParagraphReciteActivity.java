/*
 * Runs a recite screen that shows the unit cover and title and records one recitation when the
 * microphone panel is tapped. Afterwards it offers playback, sharing, restart and completion. A
 * first tap runs step1ForRecordReady, which builds the file path, then step2ForRecord, which
 * starts the recorder, the ring animation and the timer. A second tap stops the recorder, and
 * onRecordStop captures the duration and calls step3ForReview to show the result panels. Restart
 * goes back to the step0ForRestart layout. mIsRecording picks the tap action, and mRecordPath and
 * mDuration are shared by playback, sharing and saving.
 */
package com.evmevex.ustudy.ui.chinese.paragraph;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.PermissionUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.model.chinese.CnPracticeParagraphInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.record.control.MyAudioRecorder;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.FileCommonTools;
import com.evmevex.ustudy.utils.RecordUtil;
import com.evmevex.ustudy.utils.WebpUtils;
import com.evmevex.ustudy.widget.CountUpChronometer;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 朗读背诵页
 */
public class CnParagraphReciteActivity extends BaseActivity {

    private final static String TAG = "CnParagraphRecite";

    private ImageView mIvCover;
    private TextView mTvTitle, mTvReciteTips;

    private View mLayoutTimer, mLayoutOver, mBtnRecordPlay, mBtnShare, mLayoutReview, mLayoutTask, mBtnRestart, mBtnComplete;
    private CountUpChronometer mCmTimer;

    // 录音
    private MyAudioRecorder mAudioRecorder;
    /**
     * Decides what a tap on the microphone panel does: true sends the next tap to the stop branch,
     * false starts a new recording. It is set in step1ForRecordReady and cleared in onRecordStop.
     */
    private boolean mIsRecording = false;
    private Animation mCircleAnim;
    private View oralEval_pannel;

    /**
     * Rotating ring shown around the microphone only while recording; it runs mCircleAnim.
     */
    private RoundProgressBar circleShow;

    // 录音播放
    private RoundProgressBar mPbRecordPlay;
    /**
     * Plays back the finished recording and reports progress to mPbRecordPlay.
     */
    private SingleAudioPresenter mAudioRecordPresenter;

    private CnPracticeParagraphInfo mParagraphInfo;
    private File mRecordFile;

    /**
     * Absolute path built in step1ForRecordReady. Playback uses it as is, and sharing copies it to
     * the same path plus .mp3.
     */
    private String mRecordPath;
    /**
     * Elapsed recording time with colons replaced by dashes. It is set in onRecordStop and read by
     * saveRecord.
     */
    private String mDuration;

    /**
     * A missing unitId extra gives 1 and a missing bookId gives -1. bookId and unitName name the
     * local cache folder, and unitName plus title name the recording and its saved record.
     */
    private int unitId = -1;
    private int bookId = -1;
    private String unitName = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_paragraph_recite);

        // initData must run before initViews, because initViews reads mParagraphInfo, bookId,
        // unitName and title.
        initData();
        findViews();
        initViews();

        // Runs after findViews so the presenter can be bound to the playback progress bar.
        initAudioPresenter();

        // All three permissions are requested on each open; if any is denied the screen closes
        // instead of running without them.
        PermissionUtils.permission("android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .callback(new PermissionUtils.FullCallback() {
                    @Override public void onGranted(List<String> permissionsGranted) { }
                    @Override public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) { finish(); }
                })
                .request();
    }

    private void initData() {
        Intent intent = getIntent();
        unitId = intent.getIntExtra("unitId", 1);
        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        title = intent.getStringExtra("title");

        // Must be present, since initViews reads mParagraphInfo.data.unit.pictureUrl without a
        // null check.
        mParagraphInfo = (CnPracticeParagraphInfo) intent.getSerializableExtra("info");
    }

    private void findViews() {
        mIvCover = (ImageView) findViewById(R.id.iv_cover);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mLayoutTimer = findViewById(R.id.layout_timer);
        mCmTimer = (CountUpChronometer) findViewById(R.id.cm_timer);
        mTvReciteTips = (TextView) findViewById(R.id.tv_recite_tips);
        mLayoutOver = findViewById(R.id.layout_over);
        oralEval_pannel = findViewById(R.id.oralEval_pannel);
        circleShow = (RoundProgressBar) findViewById(R.id.circle_anim);
        mLayoutReview = findViewById(R.id.layout_review);
        mBtnRecordPlay = findViewById(R.id.btn_record_play);
        mBtnShare = findViewById(R.id.btn_share);
        mPbRecordPlay = (RoundProgressBar) findViewById(R.id.pb_record_play);
        mLayoutTask = findViewById(R.id.layout_task);
        mBtnRestart = findViewById(R.id.btn_restart);
        mBtnComplete= findViewById(R.id.btn_complete);
    }

    private void initViews() {
        // If the cover already exists at its cache path it is shown from disk; otherwise the url
        // and the target path are handed to CommonTools.loadAndSaveImageIcon.
        final String url = mParagraphInfo.data.unit.pictureUrl;
        String nativeUri = translateUrl2NativeUri(url);
        File file = new File(nativeUri);
        if (!file.exists()) {
            CommonTools.loadAndSaveImageIcon(CnParagraphReciteActivity.this, url, nativeUri, bookId, unitName, mIvCover);
        } else {
            // On SDK 17 and up the cached file is loaded directly. Below that its raw bytes are
            // decoded through WebpUtils, and if the file cannot be opened CommonTools.readBitMap
            // is tried instead.
            if(CommonTools.getAndroidSDKVersion() >= 17) {
                CommonTools.loadLocalImage(CnParagraphReciteActivity.this, nativeUri, mIvCover);
            } else {
                InputStream is = null;
                try {
                    Bitmap bitmap = null;

                    is = new FileInputStream(nativeUri);
                    bitmap = WebpUtils.webpToBitmap(nativeUri, WebpUtils.streamToBytes(is));

                    // A null bitmap leaves the cover image unchanged.
                    if (bitmap != null) {
                        mIvCover.setImageBitmap(bitmap);
                    }

                } catch (FileNotFoundException e) {
                    Bitmap bitmap = CommonTools.readBitMap(CnParagraphReciteActivity.this, nativeUri);
                    if(bitmap != null) {
                        mIvCover.setImageBitmap(bitmap);
                    }

                }

            }
        }

        // Rebases the count-up timer to now so it reads zero before any recording starts.
        mCmTimer.setBase(SystemClock.elapsedRealtime());

        mCircleAnim = AnimationUtils.loadAnimation(this, R.anim.circle_anim);

        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });

        mTvTitle.setText(unitName);
        if(!TextUtils.isEmpty(title)) {
            mTvTitle.append(" " + title);
        }

        oralEval_pannel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Second tap: stop, switch to review, then drop the recorder reference so
                // shareRecord and onDestroy find nothing left to stop.
                if (mIsRecording) {
                    if (mAudioRecorder != null) {
                        mAudioRecorder.stopRecord();
                        onRecordStop();
                        mAudioRecorder = null;
                    }

                } else {
                    step1ForRecordReady();

                }
            }
        });

        // 播放按钮
        mBtnRecordPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the file at mRecordPath; the presenter drives mPbRecordPlay while it
                // plays.
                mAudioRecordPresenter.setMp3PathAndPlay(mRecordPath);
            }
        });

        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareRecord();
            }
        });

        // 重新朗读
        mBtnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step0ForRestart();
            }
        });

        // 完成背诵
        mBtnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reciteComplete();
            }
        });
    }

    /***************************************************************************************************************************************************************/
    private void initAudioPresenter() {
        mAudioRecordPresenter = new SingleAudioPresenter();
        mAudioRecordPresenter.setRoundProgressBar(mPbRecordPlay);
        mAudioRecordPresenter.init(CnParagraphReciteActivity.this);
    }

    /***************************************************************************************************************************************************************/

    private void step0ForRestart() {
        // Restart only resets the layout and timer. The next microphone tap builds the same file
        // path again from unitName and title.
        mCmTimer.setBase(SystemClock.elapsedRealtime());

        mTvReciteTips.setText("点击麦克风开始背诵哦");

        mLayoutOver.setVisibility(View.GONE);

        mLayoutReview.setVisibility(View.GONE);
        mLayoutTask.setVisibility(View.GONE);

        mLayoutTimer.setVisibility(View.VISIBLE);
        oralEval_pannel.setVisibility(View.VISIBLE);
    }

    private void step1ForRecordReady() {
        mIsRecording = true;

        // Creates the cache folder, and then an empty file, when either is missing. Failures are
        // only printed, and the path is still stored.
        File dir = new File(Constants.RECORD_PRACTICE_CACHE_FILE_PATH);
        if ( ! dir.exists()) {
            try { dir.mkdirs(); } catch (Exception e) { e.printStackTrace(); }
        }
        // The name depends only on unitName and title, so each pair maps to one fixed file; for
        // example, unit U1 and title T give read_U1 T.
        mRecordFile = new File(dir, "read_"+unitName+ " " + title);
        if ( ! mRecordFile.exists()) {
            try { mRecordFile.createNewFile(); } catch (Exception e) { e.printStackTrace(); }
        }
        mRecordPath = mRecordFile.getAbsolutePath();

        step2ForRecord();
    }

    private void step2ForRecord() {
        try {
            // new Handler() binds to the looper of the calling thread, which here is the main
            // thread because this runs from a click.
            mAudioRecorder = new MyAudioRecorder(this, unitName+ " " + title, new Handler());
            mAudioRecorder.startRecord();

            oralEval_pannel.setVisibility(View.VISIBLE);

            circleShow.setVisibility(View.VISIBLE);

            circleShow.startAnimation(mCircleAnim);
            // The timer is rebased at the moment recording starts, so the duration read in
            // onRecordStop covers only the recorded span.
            mCmTimer.setBase(SystemClock.elapsedRealtime());
            mCmTimer.start();

            mTvReciteTips.setText("点击麦克风结束背诵哦");

        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "activity is null");
        }
    }

    private void onRecordStop() {
        // Read before step3ForReview stops the timer; for example, a reading of 01:23 is stored as
        // 01-23.
        mDuration = mCmTimer.getDuration().replaceAll(":", "-");
        mIsRecording = false;
        // runOnUiThread runs the block at once when called on the main thread and posts it
        // otherwise, so the view changes always happen on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                oralEval_pannel.setVisibility(View.GONE);
                circleShow.setVisibility(View.GONE);
                circleShow.clearAnimation();
                step3ForReview();
            }
        });
    }

    private void step3ForReview() {
        // Freezes the timer display and swaps the timer area for the three result panels.
        mCmTimer.stop();
        mLayoutTimer.setVisibility(View.GONE);

        mLayoutOver.setVisibility(View.VISIBLE);
        mLayoutTask.setVisibility(View.VISIBLE);
        mLayoutReview.setVisibility(View.VISIBLE);
    }

    private void shareRecord() {
        // Stops a recorder that is still held; after a normal stop the reference is already null.
        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecord();
        }
        // Clears the playback progress before the share sheet opens.
        mPbRecordPlay.setProgress(0);

        // Shares a copy with an .mp3 suffix, so read_U1 T becomes read_U1 T.mp3, and mRecordPath
        // itself stays as it is for playback.
        FileCommonTools.copyFile(mRecordPath, mRecordPath+".mp3");

        Intent intent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加权限标记
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(CnParagraphReciteActivity.this, getPackageName() + ".fileProvider", new File(mRecordPath+".mp3")));
            //赋予读写权限
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            //这里加入你要分享的文件
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mRecordPath+".mp3")));
        }
        intent.setType("video/*"); // 此处可发送多种格式 任意格式均为"*/*"
        intent.putExtra(Intent.EXTRA_SUBJECT, "文件分享");
        intent.putExtra(Intent.EXTRA_TEXT, "我想分享给你我的文件。");
        // This is addFlags, not setFlags, so the URI grant flags added above are kept.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "分享"));
    }

    private void reciteComplete() {
        // Only user type 1, which is also the default when none is stored, gets a saved record;
        // every user still sees the toast and the screen closes.
        int userType = UserInfo.getUserInfo(getApplicationContext(), "userType", 1);
        if (userType == 1) {
            saveRecord();
        }

        Toast.makeText(CnParagraphReciteActivity.this, "完成", Toast.LENGTH_SHORT).show();

        finish();
    }

    /**
     * 保存朗读背诵记录
     */
    private void saveRecord() {
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> times = new ArrayList<String>();

        // Parallel one-entry lists: the combined name at index 0 matches the duration at index 0.
        titles.add(unitName+ " " + title);
        times.add(mDuration);

        RecordUtil.saveChineseParagraphReciteRecord(this, unitName, title, titles, times);
    }

    /***************************************************************************************************************************************************************/

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the playback presenter, then stops any recording still running so the recorder
        // does not outlive the screen.
        mAudioRecordPresenter.destroy();

        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecord();
            onRecordStop();
            mAudioRecorder = null;
        }

        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirm dialog as the on-screen back button instead of
        // closing at once.
        exitDialog();
    }

    /****************************  推出对话框 ******************************************************/

    private void exitDialog () {
        // Reuses the dialog_none_wifi layout and relabels all its texts for the exit prompt.
        final Dialog dialog = new Dialog(CnParagraphReciteActivity.this, R.style.dialog);
        View view = View.inflate(CnParagraphReciteActivity.this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(view);

        Button ok; // 取消
        Button cancel; // 退出
        TextView text1; // 提示文本1
        TextView text2; // 提示文本2

        text1 = (TextView) view.findViewById(R.id.dialog_promote1);
        text2 = (TextView) view.findViewById(R.id.dialog_promote2);

        ok = (Button) view.findViewById(R.id.ok);
        cancel = (Button) view.findViewById(R.id.cancel);

        ok.setText("取消");
        cancel.setText("退出");
        text1.setText("你确定要退出吗?");
        text2.setText("本练习的所有进度将会丢失。");

        // The button with id ok only closes the dialog, while the one with id cancel also finishes
        // the activity.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * 转为本地图片路径
     * @param url
     * @return
     */
    private String translateUrl2NativeUri(String url) {
        // Keeps the last path segment as the file name; for example, a/b/c.png with bookId 5 and
        // unit U1 gives ROOT_FILE_PATH + 5/U1/c.png. split drops trailing empty strings, so a/b/
        // yields b.
        String[] urls = url.split("/");
        String fileName = urls[urls.length-1];
        String nativeUri = Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + fileName;
        return  nativeUri;
    }
}
