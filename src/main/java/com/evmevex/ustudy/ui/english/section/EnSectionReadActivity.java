/*
 * Runs one reading practice over the sentences of a single module: each sentence's audio is
 * played, the user's reading is recorded and scored, and the average is uploaded. The sentences
 * arrive from the intent, are reset, and the same list is shared by the adapter and the controller
 * presenter, and is read by the record presenter, which writes scores back into it. The controller
 * presenter plays audio and, once auto play finishes, asks the record presenter to start
 * evaluation. The record presenter reports back so the controller can update its buttons and the
 * list can show new scores. Submitting either uploads the result and then opens the result screen,
 * or opens it directly, depending on the user type.
 */
package com.evmevex.ustudy.ui.english.section;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.model.english.ResultModel;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.base.result.presenter.BackDialogPresenter;
import com.evmevex.ustudy.ui.english.section.adapter.EnSectionReadAdapter;
import com.evmevex.ustudy.ui.english.section.presenter.EnSectionReadControllerPresenter;
import com.evmevex.ustudy.ui.english.section.presenter.EnSectionReadRecordPresenter;
import com.evmevex.ustudy.ui.english.section.presenter.EnSectionReadTipPresenter;
import com.evmevex.ustudy.ui.record.control.MyRecordTask;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.widget.RoundProgressBar;
import com.evmevex.ustudy.widget.Swipemenulistview.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;

public class EnSectionReadActivity extends BaseActivity {
    private static final String TAG = "EnSectionReadActivity";

    private ImageView translate;
    private ImageView goBack;
    private MyListView listView;
    private View bottomPannel;
    private View rlSubmit;
    private RoundProgressBar roundVolume;
    private RoundProgressBar circleAnim;

    private RoundProgressBar mPbAudio;
    private ImageView mIvAudio;
    private View mBtnAudio;

    private View mBtnRecord;
    private RoundProgressBar mPbRecord;
    private ImageView mIvRecord;

    private View mBtnScore;
    private RoundProgressBar mPbScore;
    private TextView mTvScore;

    /**
     * Shared by reference with the adapter and the controller presenter, so flag and score changes
     * made by any of them show up after notifyDataSetChanged.
     */
    private ArrayList<PracticeSectionInfo.Section> data = new ArrayList<>();
    private EnSectionReadAdapter adapter;
    private int bookId;
    private int unitId;
    private int moduleId;       //用作课文id
    private String moduleName;  //用作课文名
    private int mScore;
    private String unitName;
    private String unitTitle;
    /**
     * Allows one automatic retry of the upload; cleared on the first failure.
     */
    private boolean mTryAgain = true;
    /**
     * Sent as the option type to submitSection, MyRecordTask and the result screen.
     */
    private static final int OPTION_TYPE = 2;

    private EnSectionReadControllerPresenter mControllerPresenter;
    private EnSectionReadRecordPresenter mRecordPresenter;
    private EnSectionReadTipPresenter mTipPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_section_read);
        // initData must come first because the adapter and the presenters are built from data.
        // playAudioAuto(0) runs only after every presenter exists and reads data.get(0), so the
        // sentence list must not be empty.
        initData();
        findViews();
        initViews();
        // The controller's callbacks reference mRecordPresenter, which is created on the next
        // line; they fire only once audio plays, after both exist.
        initControllerPresenter();
        initRecordPresenter();
        initTipPresenter();
        playAudioAuto(0);

        // If any of the recording or storage permissions is denied, the screen closes.
        PermissionUtils.permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        finish();
                    }
                })
                .request();
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        // The book id comes from saved preferences for the current user, not from the intent.
        bookId = SharedPreferencesTools.getCurrBookId(this, UserInfo.getUserId(this) + "");
        moduleId = getIntent().getIntExtra("moduleId", -1);
        moduleName = getIntent().getStringExtra("moduleName");
        unitName = getIntent().getStringExtra("unitName");
        unitTitle = getIntent().getStringExtra("unitTitle");
        unitId = getIntent().getIntExtra("unitId", -1);
        // Reads the sentence group EnSectionModuleActivity put under "info".
        data = (ArrayList<PracticeSectionInfo.Section>) getIntent().getSerializableExtra("info");
        //重置每个句子的成绩、播放和录音状态
        for (PracticeSectionInfo.Section section : data) {
            section.setScores(null);
            section.setPlaying(false);
            section.setRecording(false);
        }
    }

    private void findViews() {
        translate = findViewById(R.id.translate);
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        listView = findViewById(R.id.listview);
        bottomPannel = findViewById(R.id.bottomPannel);
        roundVolume = findViewById(R.id.roundVolume);
        circleAnim = findViewById(R.id.circleAnim);

        mPbAudio = findViewById(R.id.pb_play_audio);
        mIvAudio = findViewById(R.id.iv_play_audio);
        mBtnAudio = findViewById(R.id.btn_play_audio);

        mBtnRecord = findViewById(R.id.btn_play_record);
        mPbRecord = findViewById(R.id.pb_play_record);
        mIvRecord = findViewById(R.id.iv_play_record);

        mBtnScore = findViewById(R.id.btn_score);
        mPbScore = findViewById(R.id.pb_score);
        mTvScore = findViewById(R.id.tv_score);

        // Inflated with the list as parent but not attached, so it gets list layout params and can
        // be added as the footer.
        rlSubmit = LayoutInflater.from(this).inflate(R.layout.layout_en_section_read_submit, listView, false);
    }


    private void initViews() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackDialogPresenter.showBackDialog(EnSectionReadActivity.this);
            }
        });
        translate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translate();
            }
        });
        rlSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // The empty header shifts every adapter row down by one, which is why the click handler
        // and playAudioAuto offset positions by one.
        listView.addHeaderView(new ViewStub(this));
        listView.addFooterView(rlSubmit);
        adapter = new EnSectionReadAdapter(this, data);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mRecordPresenter.isRecording()) {
                    return;
                }
                // Position 0 is the header and data.size() + 1 is the submit footer; only sentence
                // rows start playback. For example, with 5 sentences, position 3 plays sentence
                // index 2.
                if (position > 0 && position < data.size() + 1) {
                    playAudioAuto(position - 1);
                } else {
                    return;
                }
            }
        });

    }

    private void initControllerPresenter() {
        mControllerPresenter = new EnSectionReadControllerPresenter(this);
        mControllerPresenter.setBtnAudio(mBtnAudio);
        mControllerPresenter.setBtnRecord(mBtnRecord);
        mControllerPresenter.setBtnScore(mBtnScore);
        mControllerPresenter.setPbAudio(mPbAudio);
        mControllerPresenter.setPbScore(mPbScore);
        mControllerPresenter.setPbRecord(mPbRecord);
        mControllerPresenter.setIvAudio(mIvAudio);
        mControllerPresenter.setIvRecord(mIvRecord);
        mControllerPresenter.setTvScore(mTvScore);
        mControllerPresenter.setSentenceList(data);
        mControllerPresenter.setAutoPlayOverCallback(new EnSectionReadControllerPresenter.OnAudioPlayCallback() {
            @Override
            public void onPlayStart(int index, int duration) {

                // Before each sentence plays, the record presenter is given the sentence, an
                // output file name built from its index and the module, and the audio length.
                mRecordPresenter.setCurrentSection(data.get(index));

                mRecordPresenter.setCurrentFileName(index, moduleId, moduleName);

                mRecordPresenter.setCurrentAudioTime(duration);
            }


            @Override
            public void onAutoPlayOver() {
                // Evaluation starts only after auto play finishes.
                mRecordPresenter.start2Eval();
            }
        });
        mControllerPresenter.init();


    }

    private void initRecordPresenter() {
        mRecordPresenter = new EnSectionReadRecordPresenter(this);
        mRecordPresenter.setBtnRecord(bottomPannel);
        mRecordPresenter.setPbRecord(roundVolume);
        mRecordPresenter.setPbCircle(circleAnim);
        mRecordPresenter.setRecordStatusCallback(new EnSectionReadRecordPresenter.OnRecordStatusCallback() {
            @Override
            public void onRecording() {
                // Switches the controller's buttons into the recording state while the record
                // presenter is capturing.
                mControllerPresenter.setRecording();
            }

            @Override
            public void onRecordOver() {
                // 录音结束
                mControllerPresenter.resetStatus();
                // Refreshes the rows so the new score written into the current sentence is shown.
                adapter.notifyDataSetChanged();
                mTipPresenter.showTipWhenFirst();
            }
        });
        mRecordPresenter.init();

    }

    private void initTipPresenter() {
        mTipPresenter = new EnSectionReadTipPresenter(this);
        mTipPresenter.setClickedView(mBtnScore);
    }

    /**
     * Starts the controller's playback for the sentence and marks it as the only playing row. The
     * selection is position + 1 to skip the header.
     */
    private void playAudioAuto(final int position) {
        mControllerPresenter.playAudioAuto(position);

        for (PracticeSectionInfo.Section section : data) {
            section.setPlaying(false);
        }

        data.get(position).setPlaying(true);
        adapter.notifyDataSetChanged();
        listView.setSelection(position + 1);
    }

    private void translate() {
        // The icon shows the action the next tap will take: close_chinese while Chinese is shown,
        // show_chinese while it is hidden.
        if (adapter.isShowChinese() == false) {
            adapter.setShowChinese(true);
            translate.setImageResource(R.drawable.close_chinese);
        } else {
            adapter.setShowChinese(false);
            translate.setImageResource(R.drawable.show_chinese);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * allScored ends true only when every sentence has scores. Then the result is uploaded directly;
     * otherwise the user is asked to confirm. Playing flags are cleared either way.
     */
    private void submit() {
        boolean allScored = true;
        for (PracticeSectionInfo.Section section : data) {
            section.setPlaying(false);
            section.setPlayingRec(false);
            if (section.getScores() == null) {
                allScored = false;
            }
        }
        //提交时停止播放当前的音频
        if (allScored) {
            //全部读过分数
            readyToUploadResult();
        } else {
            //部分没有读分数
            showSubmitDialog();
        }

    }


    /**
     * Reuses the generic dialog layout with its button labels swapped: the view with id ok is
     * labelled as cancel and only dismisses, while the view with id cancel is labelled as confirm
     * and uploads.
     */
    private void showSubmitDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View contentView = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(contentView);

        Button ok = (Button) contentView.findViewById(R.id.ok);
        Button cancel = (Button) contentView.findViewById(R.id.cancel);
        TextView promote = (TextView) contentView.findViewById(R.id.dialog_promote1);
        TextView promoteAppend = (TextView) contentView.findViewById(R.id.dialog_promote2);
        promoteAppend.setVisibility(View.GONE);

        ok.setText("取消");
        cancel.setText("确定");
        promote.setText("还有句子没有读，确定要提交吗？");

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyToUploadResult();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void readyToUploadResult() {
        // The grade is computed before the branch, so both the upload and the result screen get
        // the same score.
        mScore = computeGrade();
        //申明变量，保存录音使用
        if (UserInfo.getUserInfo(getApplicationContext(), "userType", 1) == 1) {
            // Saving recordings is optional, and the score is uploaded whether or not it is on.
            if (SharedPreferencesTools.getSaveRecord(this)) {
                //合成TASKID
                List<String> taskId = new ArrayList<>();
                List<String> duration = new ArrayList<>();
                long durSum = 0;
                for (int i = 0; i < data.size(); i++) {
                    //保存录音如果taskid为两位，则taskid自动补0
                    if (i < 10) {
                        taskId.add(moduleId + "_" + moduleName + "0" + i);
                    } else {
                        taskId.add(moduleId + "_" + moduleName + i);
                    }
                    durSum += data.get(i).getDuration();
                }
                // The summed durations in milliseconds are formatted as total minutes and seconds,
                // "mm:ss". For example, 83000 gives "01:23", which becomes "01-23". Totals of an
                // hour or more are counted in minutes.
                String dur = String.format(Locale.US, "%02d:%02d", durSum / 60000, durSum / 1000 % 60);
                Log.d(TAG, "section read during" + dur);
                //取证分钟和s
                dur = dur.substring(dur.length() - 5, dur.length());
                //用-代替：
                dur = dur.replace(":", "-");
                //同一个文件的不同句子的duration是相同的
                for (int i = 0; i < data.size(); i++) {
                    // The total duration for the whole module is repeated once per sentence,
                    // keeping this list the same length as taskId.
                    duration.add(dur);
                }

                //保存bookname
                String bookName = SharedPreferencesTools.getCurrBookName(this);

                new MyRecordTask().execute(1, "english", bookName, unitName + "_" + unitTitle, OPTION_TYPE + "", 3, taskId, duration);
            }
            upLoadResult();
        } else {
            gotoResult();
        }
    }

    /**
     * Builds the result from the user's stored class, grade and school, the average score and the
     * whole sentence list serialized as a JSON string, then posts that model as a JSON body.
     */
    private void upLoadResult() {
        Gson gson = new Gson();
        ResultModel resultModel = new ResultModel();
        resultModel.setBookId(bookId);
        resultModel.setClassId(UserInfo.getUserInfo(this, "classId", ""));
        resultModel.setGradeId(UserInfo.getUserInfo(this, "grade", ""));
        resultModel.setUnitId(unitId);
        resultModel.setSchoolId(UserInfo.getUserInfo(this, "schoolId", 0));
        resultModel.setUserId(UserInfo.getUserId(this));
        resultModel.setScore(mScore);
        resultModel.setContentJson(gson.toJson(data));

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(resultModel));
        EnglishApi.getInstance().submitSection(this, bookId, unitId, moduleId, OPTION_TYPE, body, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the upload is retried once per screen. A later failure, or a failed
                // retry, shows a message and leaves the user on this screen.
                if (mTryAgain) {
                    mTryAgain = false;
                    upLoadResult();
                } else {
                    Toast.makeText(EnSectionReadActivity.this, "成绩上传失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // A non-200 reply shows the server message and is not retried; only a transport
                // error triggers the retry below.
                if (baseResponse.code == 200) {
                    Log.d(TAG, "成绩上传成功");
                    gotoResult();
                } else {
                    Toast.makeText(EnSectionReadActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Passes the scored sentences and grade to the result screen and finishes this one, so going
     * back from the result does not return here.
     */
    private void gotoResult() {
        Intent intent = new Intent(this, EnSectionResultActivity.class);
        intent.putExtra("info", data);
        intent.putExtra("bookId", bookId);
        intent.putExtra("score", mScore);
        intent.putExtra("moduleName", moduleName);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("unitTitle", unitTitle);
        intent.putExtra("unitId", unitId);
        intent.putExtra("optionType", OPTION_TYPE);
        startActivity(intent);
        finish();
    }

    /**
     * Averages getScore over every sentence and rounds. For example, scores 80, 90 and 75 sum to
     * 245, and 245 / 3 = 81.67 rounds to 82. With an empty list, 0f / 0 is NaN and Math.round
     * returns 0.
     */
    private int computeGrade() {
        double totalGrade = 0;
        for (int i = 0; i < data.size(); i++) {
            totalGrade += data.get(i).getScore();
        }
        return Math.round((float) totalGrade / data.size());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and recording whenever the screen leaves the foreground, so neither
        // continues in the background.
        mRecordPresenter.stop();
        mControllerPresenter.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mRecordPresenter.stop();
        mControllerPresenter.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRecordPresenter.stop();
        // On destruction the controller is destroyed rather than only stopped.
        mControllerPresenter.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the shared dialog instead of closing immediately.
        BackDialogPresenter.showBackDialog(this);
    }
}
